package com.gartaro.mobileappkit.utils

import android.os.Bundle
import android.os.Message
import com.gartaro.mobileappkit.extensions.clampInUnitInterval

/**
 * Packs booleans, proportions and 64-bit values into the Int arg1/arg2 fields of a Message. Each
 * encoder must be paired with its matching decoder.
 */
object MessageUtils {

    const val LOG_TAG = "MessageUtils"

    /** Define an integer constant to represent the boolean value false */
    const val FALSE_AS_INT = 0

    /** Define an integer constant to represent the boolean value true */
    const val TRUE_AS_INT = 1

    /** Define an integer being the [Float] value 1024.0 to represent the proportion value 1.0 */
    const val IPROPORTION_ONE = 1024.0f

    /** Converts a message argument to a boolean, using [defaultValue] when the argument is null */
    fun booleanFromArg(arg: Int?, defaultValue : Boolean) : Boolean {
        // A null argument falls back to the integer form of defaultValue.
        val asInt = arg ?: if (defaultValue) TRUE_AS_INT else FALSE_AS_INT
        // Any nonzero value reads as true, not only TRUE_AS_INT.
        return ! (asInt == FALSE_AS_INT)
    }

    /** Converts a floating point value to an integer to be transferred through the 'arg1' or 'arg2' integers in a Message */
    fun argFromProportion(proportion: Float) : Int = (IPROPORTION_ONE * proportion).toInt()
    private fun toArg(value: Float) : Int = argFromProportion(value)

    /**
     * This is fixed point with 1024 steps per unit, so 0.5 becomes 512 and decodes back to 0.5.
     * Encoding truncates: 0.3 becomes 307 and decodes to about 0.2998.
     */
    fun proportionFromArg(arg: Int) : Float = arg.toFloat() / IPROPORTION_ONE
    /**
     * Negative arguments mean "no value". Values above 1024 are returned unclamped.
     */
    fun fractionOrNullFromArg(arg: Int) : Float? = if (arg >= 0) (proportionFromArg(arg)) else null
    fun fractionFromArg(arg: Int) : Float = (proportionFromArg(arg)).clampInUnitInterval()

    fun argFromBoolean(value: Boolean) : Int = if (value) TRUE_AS_INT else FALSE_AS_INT
    private fun toArg(value: Boolean) : Int = argFromBoolean(value)


    /**
     * Nonzero is true, which matches the nullable overload.
     */
    fun booleanFromArg(arg: Int) : Boolean = arg != FALSE_AS_INT

    /** Converts a 64-bit value to a pair of integers to be transferred through the 'arg1' and 'arg2' integers in a Message */
    private const val BIT_MASK_32 = 0xffffffffL
    /**
     * The infix calls apply left to right, so the value is shifted before masking. For example,
     * 0x0000000100000002 gives a high arg of 1 and a low arg of 2.
     */
    fun argFromHighInt(value: Long) : Int = ( value shr 32 and BIT_MASK_32).toInt()
    private fun toHighArg(value: Long) : Int = argFromHighInt(value)

    fun argFromLowInt(value: Long) : Int = ( value and BIT_MASK_32).toInt()
    private fun toLowArg(value: Long) : Int = argFromLowInt(value)

    /**
     * Masking each arg to 32 bits stops a negative arg2 from sign-extending into the high half.
     * For example, longFromArgs(1, -1) is 0x1FFFFFFFF.
     */
    fun longFromArgs(arg1: Int, arg2: Int) : Long {
        val bigArg1 = arg1.toLong() and BIT_MASK_32
        val bigArg2 = arg2.toLong() and BIT_MASK_32
        return (bigArg1 shl 32) and BIT_MASK_32.inv() or bigArg2
    }

    /** Encapsulates the construction and optional initialisation of a message object */
    fun buildMessage(what: Int, arg1: Int? = null, arg2: Int? = null, data: Bundle? = null): Message {
        // Message.obtain may return a recycled instance. Only the non-null arguments are written,
        // and the others keep the values obtain gives them.
        val message = Message.obtain(null, what)
        arg1?.let { message.arg1 = it }
        arg2?.let { message.arg2 = it }
        data?.let { message.data = it }
        return message
    }

    /** Encapsulates the construction and optional initialisation of a message object */
    fun buildMessage(what: Int, arg1: Boolean, arg2: Float? = null, data: Bundle? = null): Message
                                = buildMessage(what   = what,
                                               arg1   = toArg(arg1),
                                               arg2   = arg2?.let {x -> toArg(x)},
                                               data   = data)

    /** Encapsulates the construction and optional initialisation of a message object */
    fun buildMessage(what: Int, arg1: Boolean, arg2: Int, data: Bundle? = null): Message
                                = buildMessage(what = what,
                                               arg1 = toArg(arg1),
                                               arg2 = arg2,
                                               data = data)

    /** Encapsulates the construction and optional initialisation of a message object */
    fun buildMessage(what: Int, arg1: Float, arg2: Float? = null, data: Bundle? = null): Message
                                = buildMessage(what = what,
                                               arg1 = toArg(arg1),
                                               arg2 = arg2?.let {x -> toArg(x)},
                                               data = data)

    /** Encapsulates the construction and optional initialisation of a message object */
    fun buildMessage(what: Int, arg1: Int, arg2: Boolean, data: Bundle? = null): Message
                                = buildMessage(what = what,
                                               arg1 = arg1,
                                               arg2 = toArg(arg2),
                                               data = data)

    /** Encapsulates the construction and optional initialisation of a message object */
    fun buildMessage(what: Int, arg1: Int, arg2: Float, data: Bundle? = null): Message
            = buildMessage(what = what,
        arg1 = arg1,
        arg2 = toArg(arg2),
        data = data)

    /** Encapsulates the construction and optional initialisation of a message object */
    fun buildMessage(what: Int, args: Long, data: Bundle? = null): Message
                                = buildMessage(what = what,
                                               arg1 = toHighArg(args),
                                               arg2 = toLowArg(args),
                                               data = data)
}

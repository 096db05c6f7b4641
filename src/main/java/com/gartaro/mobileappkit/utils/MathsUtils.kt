package com.gartaro.mobileappkit.utils

import android.graphics.Point
import android.graphics.PointF
import com.gartaro.mobileappkit.extensions.clampInUnitInterval

/**
 * A general collection of mathematical utility operations.
 *
 */
object MathsUtils {

    /** Returns 0.999999 and is close to 1 without being exactly 1 */
    const val ALMOST_ONE_FLOAT = 0.999999f

    /** Returns 0.000001 and is close to 0 without being exactly 0 */
    const val ALMOST_ZERO_FLOAT = 0.000001f

    /** Returns 360 degrees */
    const val FULL_CIRCLE_DEGREES_INT = 360

    /** Returns 360.0 degrees */
    const val FULL_CIRCLE_DEGREES_FLOAT = 360.0f

    /** Returns 180.0 degrees */
    const val HALF_CIRCLE_DEGREES_FLOAT = 180.0f

    /** Returns 90.0 degrees */
    const val QUARTER_CIRCLE_DEGREES_FLOAT = 90.0f

    /** Returns the ratio of radians to degrees */
    const val DEGREES_TO_RADIANS_MULTIPLIER = 0.017453292f

    /** Returns the ratio of degrees to radians */
    const val RADIANS_TO_DEGREES_MULTIPLIER = 57.295776f

    /** Returns Pi as a float */
    const val PI_FLOAT = 3.1415927f

    /** Returns Pi/2 as a float */
    const val PI_2_FLOAT = 1.5707964f

    /** Returns Pi/4 as a float */
    const val PI_4_FLOAT = 0.7853982f

    /** Returns Pi/8 as a float */
    const val PI_8_FLOAT = 0.3926991f

    /** Returns 2*Pi as a float */
    const val _2_PI_FLOAT = 6.2831855f

    /** Returns 2*Pi as a float */
    const val FULL_CIRCLE_RADIANS_FLOAT = 6.2831855f

    /** Returns the cos of 45 degrees */
    val COS_PI_4_FLOAT = Math.cos((PI_4_FLOAT).toDouble()).toFloat()

    /** Returns the cos of 22.5 degrees */
    val COS_PI_8_FLOAT = Math.cos((PI_8_FLOAT).toDouble()).toFloat()

    /** Returns the sin of 22.5 degrees */
    val SIN_PI_8_FLOAT = Math.sin((PI_8_FLOAT).toDouble()).toFloat()

    /**
     * Provide a general called mathematical functions
     */

    fun swap (value1 : Int, value2: Int) : Pair<Int, Int>
        = Pair(value2, value1)

    /**
     * Integer division truncates toward zero, so average(3, 4) is 3 and average(-3, -4) is -3.
     */
    fun average(value1: Int, value2: Int) : Int
        = (value1 + value2) / 2

    /**
     * The argument order does not matter: diff(2, 7) and diff(7, 2) are both 5.
     */
    fun diff (value1 : Int, value2: Int) : Int
        = Math.abs (value1 - value2)

    fun swap (value1 : Float, value2: Float) : Pair<Float, Float>
        = Pair(value2, value1)

    fun diff (value1 : Float, value2: Float) : Float
        = Math.abs (value1 - value2)

    /**
     * Calculate the distance between two points in Cartesian coordinates
     */

    fun distanceBetween(point1X : Int, point1Y : Int, point2X : Int, point2Y : Int) : Float {
        val diffX = (point1X - point2X)
        val diffY = (point1Y - point2Y)
        // The differences are squared in Int before any conversion. For example, (0,0) to (3,4)
        // gives 9 + 16 = 25, so the distance is 5.0.
        val diffSquared = (diffX * diffX) + (diffY * diffY)
        return Math.sqrt(diffSquared.toFloat().toDouble()).toFloat()
    }

    /**
     * Delegates to the Int overload, so the same integer arithmetic applies.
     */
    fun distanceBetween(point1: Point, point2: Point) : Float
            = distanceBetween(point1.x, point1.y, point2.x, point2.y)

    fun distanceBetween(point1X: Float, point1Y: Float,
                        point2X: Float, point2Y : Float): Float {
        val diffX = (point1X - point2X)
        val diffY = (point1Y - point2Y)
        val diffSquared = (diffX * diffX) + (diffY * diffY)
        // Squaring happens in Float, and the value is widened to Double only because Math.sqrt
        // takes a Double.
        return Math.sqrt(diffSquared.toDouble()).toFloat()
    }

    fun distanceBetween(point1: PointF, point2: PointF) : Float
            = distanceBetween (point1.x, point1.y,
        point2.x, point2.y)

    /**
     * Calculate what fraction of a range has been achieved.
     *
     * The resulting fraction is 0.0 when the [currentValue] matches the [rangeStart]
     * and the fraction is 1.0 when the [currentValue] matches the [rangeEnd].
     *
     * The result is 0.0 when rangeEnd == rangeStart.
     *
     * @param rangeStart the starting value of the range
     * @param rangeEnd the ending value of the range
     * @param currentValue the value for which a fraction of the range is being determined

     * @return the unclamped fraction of the range as a float
     * */

    fun calculateProportionUnclamped(rangeStart: Int, rangeEnd: Int, currentValue: Int): Float
            = if (rangeEnd != rangeStart)
        /**
         * Equal ends return 0.0 here rather than dividing by zero. The Float overload repeats the
         * same check.
         */
        calculateProportionUnclamped(rangeStart.toFloat(), rangeEnd.toFloat(), currentValue.toFloat())
    else 0.0f

    /**
     * For example, the range 10..20 with a value of 25 gives 1.5. A reversed range 20..10 with 15
     * gives 0.5.
     */
    fun calculateProportionUnclamped (rangeStart : Float, rangeEnd: Float,
                                             currentValue : Float) : Float
            = if (rangeEnd != rangeStart)
                (currentValue - rangeStart) / (rangeEnd - rangeStart)
            else 0.0f

    /**
     * Equal ends still give 0.0, because the Float unclamped overload performs the check before
     * clampInUnitInterval is applied.
     */
    fun calculateProportionClamped(rangeStart: Int, rangeEnd: Int, currentValue: Int): Float
            = (calculateProportionUnclamped(
            rangeStart.toFloat(),
            rangeEnd.toFloat(),
            currentValue.toFloat())).clampInUnitInterval()

    /**
     * Only the fraction is clamped. The range order is kept, so a reversed range still maps its
     * start to 0.0.
     */
    fun calculateProportionClamped (rangeStart: Float, rangeEnd: Float, currentValue: Float) : Float
            = (calculateProportionUnclamped(rangeStart, rangeEnd, currentValue)).clampInUnitInterval()

    /**
     * Interpolate the result within a range at a fractional point
     *
     * @param inputProportion a value between 0.0 and 1.0 representing a fractional point within the range
     * @param outputRangeStart the bounding value at the input (start) of the range
     * @param outputRangeEnd the bounding value at the output (end) of the range
     *
     * @return an interpolated value between the parameters [outputRangeStart] and [outputRangeEnd]
     */

    fun interpolateUnclamped(inputProportion: Float, outputRangeStart: Float, outputRangeEnd: Float) : Float
            = (        inputProportion)  * outputRangeEnd +
                (1.0f - inputProportion) * outputRangeStart

    /**
     * The sum is computed in Float and then truncated by toInt(). For example, 0.5 between 0 and 3
     * gives 1.5, which becomes 1. With a valueAdjustment of 0.5 it gives 2.0, which becomes 2.
     */
    fun interpolateUnclamped(inputProportion: Float, outputRangeStart: Int, outputRangeEnd: Int, valueAdjustment : Float = 0.0f) : Int
            = ((        inputProportion)  * outputRangeEnd +
                (1.0f - inputProportion) * outputRangeStart +
                valueAdjustment).toInt()

    /**
     * The fraction is clamped, so the result stays between outputRangeStart and outputRangeEnd.
     * Equal input ends give outputRangeStart.
     */
    fun interpolateClamped(inputRangeStart: Float, inputRangeEnd: Float, inputValue: Float,
                           outputRangeStart: Float, outputRangeEnd: Float) : Float
            = interpolateUnclamped(
        (
            calculateProportionUnclamped(inputRangeStart, inputRangeEnd, inputValue)).clampInUnitInterval(),
        outputRangeStart, outputRangeEnd)

    /**
     * Values outside the input range extrapolate. For example, input 0..10 with a value of 20 and
     * output 0..100 gives 200.
     */
    fun interpolateUnclamped(inputRangeStart: Float, inputRangeEnd: Float, inputValue: Float,
                             outputRangeStart: Float, outputRangeEnd: Float) : Float
            = interpolateUnclamped(
        calculateProportionUnclamped(inputRangeStart, inputRangeEnd, inputValue),
        outputRangeStart, outputRangeEnd)

    /**
     * A proportion of 0.0 yields outputRangeStart and 1.0 yields outputRangeEnd. For example, 0.25
     * between 100 and 200 gives 125.
     */
    fun interpolateClamped(inputProportion: Float, outputRangeStart: Float, outputRangeEnd: Float) : Float
            = interpolateUnclamped((inputProportion).clampInUnitInterval(), outputRangeStart, outputRangeEnd)

    /**
     * With no adjustment the result truncates, so 0.5 between 0 and 3 gives 1.
     */
    fun interpolateClamped(inputFraction: Float, outputRangeStart: Int, outputRangeEnd: Int) : Int
            = interpolateUnclamped((inputFraction).clampInUnitInterval(), outputRangeStart, outputRangeEnd, valueAdjustment = 0.0f)

}

/*
 * Control change message carrying a controller index and a value. They are decoded from two 7-bit
 * data bytes after the status byte and written back in the same order. An Android Parcel can also
 * carry the message, storing the three fields as ints in constructor order.
 */
package com.gartaro.mobileappkit.midi.messages

import android.os.Parcel
import android.os.Parcelable
import com.gartaro.mobileappkit.midi.MIDI
import com.gartaro.mobileappkit.utils.ByteDataBuffer
import java.io.ByteArrayOutputStream

class ControlChangeMessage(
    val channelIndex: Int,
    val controllerIndex: Int,
    val value: Int
) : AMIDIMessage(MIDI.MessageType.CONTROL_CHANGE), Parcelable {

    companion object {
        const val LOG_TAG = "ControlChangeMessage"
    
        /**
         * Scales the 0 to 127 range to 0 to 1. For example, a value of 127 gives about 1.0, and 64
         * gives about 0.504.
         */
        const val VALUE_TO_FRACTION_MULTIPLIER = 0.007874016f

    
        fun parse(subIdentifier: Int, byteDataBuffer: ByteDataBuffer): ControlChangeMessage {
            val channelIndex = subIdentifier
            val controllerIndex = byteDataBuffer.take7BitIntOrThrow()
            val value = byteDataBuffer.take7BitIntOrThrow()
            return ControlChangeMessage(channelIndex, controllerIndex, value)
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<ControlChangeMessage> {
            // Reads the ints in the order writeToParcel writes them: channel, controller, then
            // value. Changing the order on one side alone would swap fields.
            override fun createFromParcel(parcel: Parcel): ControlChangeMessage =
                ControlChangeMessage(
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt()
                )

            override fun newArray(size: Int): Array<ControlChangeMessage?> =
                arrayOfNulls(size)
        }
    }

    /**
     * Computed once at construction, so it stays in step with the value that cannot change
     * afterwards.
     */
    val valueAsFraction: Float = value * VALUE_TO_FRACTION_MULTIPLIER

    override fun writeMessageBytes(byteArrayOutputStream: ByteArrayOutputStream) {
        byteArrayOutputStream.writeMessageIdentifier(messageType, channelIndex)
        byteArrayOutputStream.write(controllerIndex)
        byteArrayOutputStream.write(value)
    }


    override fun toFriendlyString(): String =
        buildFriendlyString(
            "  Channel index    : $channelIndex\n" +
                    "  Controller index : $controllerIndex\n" +
                    "  Value            : $value\n"
        )

    override fun describeContents(): Int = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(channelIndex)
        parcel.writeInt(controllerIndex)
        parcel.writeInt(value)
    }

}

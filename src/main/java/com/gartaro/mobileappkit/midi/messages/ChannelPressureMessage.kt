/*
 * Channel pressure message with one data byte. parse takes the channel from the status byte's
 * sub-identifier and the pressure from the next 7-bit value, and writeMessageBytes writes the same
 * two bytes back in that order.
 */
package com.gartaro.mobileappkit.midi.messages

import com.gartaro.mobileappkit.midi.MIDI
import com.gartaro.mobileappkit.utils.ByteDataBuffer
import java.io.ByteArrayOutputStream

class ChannelPressureMessage(
    val channelIndex: Int = 0,
    val pressureValue: Int = 127
) : AMIDIMessage(MIDI.MessageType.CHANNEL_PRESSURE) {

    companion object {
        const val LOG_TAG = "ChannelPressureMessage"

        fun parse(subIdentifier: Int, byteDataBuffer: ByteDataBuffer): ChannelPressureMessage {
            val channelIndex = subIdentifier
            // A throw here reaches MessageDecoder, which rolls back on InsufficientDataException
            // so that the status byte is read again once more data arrives.
            val pressureValue = byteDataBuffer.take7BitIntOrThrow()
            return ChannelPressureMessage(channelIndex, pressureValue)
        }
    }

    override fun writeMessageBytes(byteArrayOutputStream: ByteArrayOutputStream) {
        byteArrayOutputStream.writeMessageIdentifier(messageType, channelIndex)
        byteArrayOutputStream.write(pressureValue)
    }

    override fun toFriendlyString(): String =
        buildFriendlyString(
            "  Channel index : $channelIndex\n" +
                    "  Pressure      : $pressureValue\n"
        )

}

/*
 * Models a pitch bend message for one channel as one 14-bit value. parse rebuilds the value from
 * two 7-bit data bytes, LSB first, and writeMessageBytes writes the status byte and then splits
 * the value back in the same order, so a value that is read and then written keeps its bytes.
 */
package com.gartaro.mobileappkit.midi.messages

import com.gartaro.mobileappkit.midi.MIDI
import com.gartaro.mobileappkit.utils.ByteDataBuffer
import java.io.ByteArrayOutputStream

/**
 * The default 8192 is the middle of the 0..16383 range and goes out as LSB 0 and MSB 64.
 */
internal class PitchBendChangeMessage(
    val channelIndex: MIDI.ChannelIndex = 0,
    val pitchValue: MIDI.PitchValue = 8192
) : AMIDIMessage(messageType = MIDI.MessageType.PITCH_BEND_CHANGE) {

    companion object {
        internal const val LOG_TAG = "PitchBendChangeMessage"

        fun parse(channelIndex: MIDI.ChannelIndex, byteDataBuffer: ByteDataBuffer): PitchBendChangeMessage {
            val pitchLSB = byteDataBuffer.take7BitIntOrThrow()
            val pitchMSB = byteDataBuffer.take7BitIntOrThrow()

            // 14-bit value: MSB in bits 7..13, LSB in bits 0..6
            val pitchValue = (pitchMSB shl 7 and 0x3F80) or (pitchLSB and 0x7F)

            return PitchBendChangeMessage(channelIndex = channelIndex, pitchValue = pitchValue)
        }
    }

    override fun writeMessageBytes(byteArrayOutputStream: ByteArrayOutputStream) {
        byteArrayOutputStream.writeMessageIdentifier(messageType, channelIndex)

        val pitchLSB = pitchValue and 0x7F
        // The masks keep only bits 0..13, so a value of 16384 would be written as LSB 0 and MSB 0.
        val pitchMSB: MIDI.PitchValue = (pitchValue shr 7) and 0x7F

        byteArrayOutputStream.write(pitchLSB)
        byteArrayOutputStream.write(pitchMSB)
    }

    override fun toFriendlyString(): String {
        val extraInfoString = "  Pitch         : $pitchValue\n"
        return buildFriendlyString(extraInfoString)
    }
}

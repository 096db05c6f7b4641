/*
 * Models a program change message, which carries only a channel and a patch index. parse reads one
 * data byte as the patch index, and writeMessageBytes writes the status byte and then that single
 * byte.
 */
package com.gartaro.mobileappkit.midi.messages

import com.gartaro.mobileappkit.midi.MIDI
import com.gartaro.mobileappkit.utils.ByteDataBuffer
import java.io.ByteArrayOutputStream

internal class ProgramChangeMessage(
    val channelIndex: MIDI.ChannelIndex = 0,
    val patchIndex: MIDI.PatchIndex
) : AMIDIMessage(messageType = MIDI.MessageType.PROGRAM_CHANGE) {

    companion object {
        internal const val LOG_TAG = "ProgramChangeMessage"

        fun parse(channelIndex: MIDI.ChannelIndex, byteDataBuffer: ByteDataBuffer): ProgramChangeMessage {
            val patchIndex = byteDataBuffer.take7BitIntOrThrow()

            return ProgramChangeMessage(channelIndex, patchIndex)
        }
    }

    override fun writeMessageBytes(byteArrayOutputStream: ByteArrayOutputStream) {
        byteArrayOutputStream.writeMessageIdentifier(messageType, channelIndex)

        // ByteArrayOutputStream.write keeps only the low eight bits, so a patch index above 255
        // loses its upper bits here.
        byteArrayOutputStream.write(patchIndex)
    }

    override fun toFriendlyString(): String {
        val extraInfoString = "  Channel index : $channelIndex\n  Patch index   : $patchIndex\n"
        return buildFriendlyString(extraInfoString)
    }
}

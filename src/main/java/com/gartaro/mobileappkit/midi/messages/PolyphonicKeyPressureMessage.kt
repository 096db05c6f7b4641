/*
 * Models a polyphonic key pressure message: a channel, a key and a pressure value. parse reads the
 * key byte and then the pressure byte, and writeMessageBytes writes them back in that order after
 * the status byte. The key is held as a MIDI.CommonKey, so a raw index is turned into one either
 * in the secondary constructor or in parse.
 */
package com.gartaro.mobileappkit.midi.messages

import com.gartaro.mobileappkit.midi.MIDI
import com.gartaro.mobileappkit.utils.ByteDataBuffer
import java.io.ByteArrayOutputStream

internal class PolyphonicKeyPressureMessage(
    val channelIndex: MIDI.ChannelIndex = 0,
    val key: MIDI.CommonKey,
    val pressureValue: MIDI.PressureValue = 127
) : AMIDIMessage(messageType = MIDI.MessageType.POLYPHONIC_KEY_PRESSURE) {

    /**
     * Accepts a raw key index and converts it through MIDI.CommonKey.safeFrom, not through the
     * null-returning from that parse uses.
     */
    constructor(
        channelIndex: MIDI.ChannelIndex = 0,
        keyIndex: MIDI.KeyIndex,
        pressureValue: MIDI.PressureValue = 127
    ) : this(
        channelIndex = channelIndex,
        key = MIDI.CommonKey.safeFrom(keyIndex),
        pressureValue = pressureValue
    )

    companion object {
        internal const val LOG_TAG = "PolyphonicKeyPressureMessage"

        fun parse(
            channelIndex: MIDI.ChannelIndex,
            byteDataBuffer: ByteDataBuffer
        ): PolyphonicKeyPressureMessage {
            val keyIndex = byteDataBuffer.take7BitIntOrThrow()
            val pressureValue = byteDataBuffer.take7BitIntOrThrow()

            return PolyphonicKeyPressureMessage(
                channelIndex = channelIndex,
                key = MIDI.CommonKey.from(keyIndex) ?: error("Invalid key: $keyIndex"),
                pressureValue = pressureValue
            )
        }
    }

    override fun writeMessageBytes(byteArrayOutputStream: ByteArrayOutputStream) {
        byteArrayOutputStream.writeMessageIdentifier(messageType, channelIndex)

        byteArrayOutputStream.write(key.index)
        // ByteArrayOutputStream.write keeps only the low eight bits of each Int it is given.
        byteArrayOutputStream.write(pressureValue)
    }

    override fun toFriendlyString(): String {
        val extraInfoString =
            "  Channel index : $channelIndex\n  Key index     : ${key.index} (${key.name})\n  Pressure      : $pressureValue\n"
        return buildFriendlyString(extraInfoString)
    }
}

/*
 * Checks the MIDI layer: how MessageType and CommonKey map numbers, and how
 * MessageDecoder.onNewData pulls whole messages out of a ByteDataBuffer. Incomplete bytes stay in
 * the buffer until more arrive through addData, and bytes the decoder can't use are skipped.
 */
package com.gartaro.mobileappkit.midi

import com.gartaro.mobileappkit.midi.messages.ControlChangeMessage
import com.gartaro.mobileappkit.midi.messages.NoteOnMessage
import com.gartaro.mobileappkit.utils.ByteDataBuffer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class MIDIDecodeTest {

    /**
     * Each Int is cut to its low byte, so values from 0x80 up become negative bytes.
     */
    private fun bytes(vararg values: Int) = ByteArray(values.size) { values[it].toByte() }

    @Test
    fun statusBytesAndKeys() {
        // The high nibble picks the type, so 0x9F is note on whatever the channel. 0x7F is below
        // 0x80, a data byte, and so has no type.
        assertEquals(MIDI.MessageType.NOTE_ON, MIDI.MessageType.from(0x9F))
        assertEquals(MIDI.MessageType.SYSTEM, MIDI.MessageType.from(0xF7))
        assertNull(MIDI.MessageType.from(0x7F))
        assertEquals(128, MIDI.CommonKey.values().size)
        // Keys cover 0..127: 60 is C3 and 98 is D6, while 128 has no key.
        assertEquals(MIDI.CommonKey.C3, MIDI.CommonKey.from(60))
        assertEquals(98, MIDI.CommonKey.D6.index)
        assertNull(MIDI.CommonKey.from(128))
    }

    @Test
    fun decodesChannelMessagesAroundSysEx() {
        // SysEx whose data holds 0x07 is read to its 0xF7 end, then a note on and a control change
        val buffer = ByteDataBuffer(bytes(0xF0, 0x07, 0x01, 0xF7, 0x91, 60, 100, 0xB2, 7, 64))
        val messages = MessageDecoder.onNewData(buffer)
        // The SysEx counts as one message, so the note on and the control change are messages 1
        // and 2.
        assertEquals(3, messages.size)
        val noteOn = messages[1] as NoteOnMessage
        // 0x91 is note on for channel 1, and 0xB2 is control change for channel 2.
        assertEquals(1, noteOn.channelIndex)
        assertEquals(MIDI.CommonKey.C3, noteOn.key)
        assertEquals(100, noteOn.velocity)
        val controlChange = messages[2] as ControlChangeMessage
        assertEquals(2, controlChange.channelIndex)
        assertEquals(7, controlChange.controllerIndex)
        assertEquals(64, controlChange.value)
        // Encoding gives back the same three bytes.
        assertArrayEquals(bytes(0x91, 60, 100), noteOn.toByteArray())
    }

    @Test
    fun incompleteMessageWaitsForItsBytes() {
        val buffer = ByteDataBuffer(bytes(0x90, 62))
        // Two of the three note-on bytes give no message. The buffer keeps them until velocity 127
        // arrives, completing key 62, D3.
        assertEquals(0, MessageDecoder.onNewData(buffer).size)
        buffer.addData(bytes(127))
        assertEquals(MIDI.CommonKey.D3, (MessageDecoder.onNewData(buffer).single() as NoteOnMessage).key)
    }

    @Test
    fun unknownStatusByteIsSkipped() {
        val buffer = ByteDataBuffer(bytes(0x7F, 0x90, 60, 100))
        assertEquals(MIDI.CommonKey.C3, (MessageDecoder.onNewData(buffer).single() as NoteOnMessage).key)
    }
}

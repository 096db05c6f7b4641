/*
 * Models MIDI system messages by their kind alone. parse maps a code to a SystemMessageType and
 * then reads past the data bytes that kind carries, discarding them so that the buffer position
 * moves beyond this message. Nothing is written back when serializing, and the friendly string
 * adds no extra lines.
 */
package com.gartaro.mobileappkit.midi.messages

import com.gartaro.mobileappkit.midi.MIDI
import com.gartaro.mobileappkit.utils.ByteDataBuffer
import java.io.ByteArrayOutputStream

internal class SystemMessage(
    val systemMessageType: SystemMessageType
) : AMIDIMessage(messageType = MIDI.MessageType.SYSTEM) {
    /**
     * Each code equals the constant's position in the declaration, from 0 to 15, and from depends
     * on that match.
     */
    enum class SystemMessageType(val code: Int) {
        COMMON_EXCLUSIVE(0),
        COMMON_MIDI_TIME_CODE_QUARTER_FRAME(1),
        COMMON_SONG_POSITION_POINTER(2),
        COMMON_SONG_SELECT(3),
        COMMON_UNDEFINED_1(4),
        COMMON_UNDEFINED_2(5),
        COMMON_TUNE_REQUEST(6),
        COMMON_END_OF_EXCLUSIVE(7),
        REALTIME_TIMING_CLOCK(8),
        REALTIME_UNDEFINED_1(9),
        REALTIME_START(10),
        REALTIME_CONTINUE(11),
        REALTIME_STOP(12),
        REALTIME_UNDEFINED_2(13),
        REALTIME_ACTIVE_SENSING(14),
        REALTIME_RESET(15);

        companion object {
            /**
             * Looks the code up by ordinal, so any code outside 0..15, including a negative one,
             * gives null.
             */
            fun from(soughtCode: Int): SystemMessageType? =
                values().getOrNull(soughtCode)
        }
    }

    companion object {
        internal const val LOG_TAG = "SystemMessage"

        /**
         * An unknown code raises IllegalArgumentException before any byte is read from the buffer.
         */
        fun parse(messageTypeCode: Int, byteDataBuffer: ByteDataBuffer): SystemMessage {
            return SystemMessage(
                systemMessageType = SystemMessageType.from(messageTypeCode)
                    ?: throw IllegalArgumentException("Invalid system message type: $messageTypeCode"),
            ).also {
                // All sixteen kinds are listed. Only the four common kinds with data consume
                // bytes: quarter frame one, song position pointer two, song select one, and
                // exclusive everything up to its terminator.
                when (it.systemMessageType) {
                    SystemMessageType.COMMON_EXCLUSIVE -> {
                        // Payload bytes are dropped one by one. The loop ends on the end-of-exclusive
                        // status byte (0xF7), and that terminator is consumed too.
                        do {
                            // The terminator byte is the loop's only exit; otherwise reading stops
                            // only if take8BitIntOrThrow throws.
                            val value = byteDataBuffer.take8BitIntOrThrow()
                        } while (value != (MIDI.MessageType.SYSTEM.code or SystemMessageType.COMMON_END_OF_EXCLUSIVE.code))
                    }
                    SystemMessageType.COMMON_MIDI_TIME_CODE_QUARTER_FRAME -> {
                        byteDataBuffer.take7BitIntOrThrow()
                    }
                    SystemMessageType.COMMON_SONG_POSITION_POINTER -> {
                        byteDataBuffer.take7BitIntOrThrow()
                        byteDataBuffer.take7BitIntOrThrow()
                    }
                    SystemMessageType.COMMON_SONG_SELECT -> {
                        byteDataBuffer.take7BitIntOrThrow()
                    }
                    // Tune request, end of exclusive, the real-time kinds and the undefined kinds
                    // carry no data bytes, so nothing is read for them.
                    SystemMessageType.COMMON_UNDEFINED_1 -> Unit
                    SystemMessageType.COMMON_UNDEFINED_2 -> Unit
                    SystemMessageType.COMMON_TUNE_REQUEST -> Unit
                    SystemMessageType.COMMON_END_OF_EXCLUSIVE -> Unit
                    SystemMessageType.REALTIME_TIMING_CLOCK -> Unit
                    SystemMessageType.REALTIME_UNDEFINED_1 -> Unit
                    SystemMessageType.REALTIME_START -> Unit
                    SystemMessageType.REALTIME_CONTINUE -> Unit
                    SystemMessageType.REALTIME_STOP -> Unit
                    SystemMessageType.REALTIME_UNDEFINED_2 -> Unit
                    SystemMessageType.REALTIME_ACTIVE_SENSING -> Unit
                    SystemMessageType.REALTIME_RESET -> Unit
                }
            }
        }
    }

    override fun writeMessageBytes(byteArrayOutputStream: ByteArrayOutputStream) {
        // System messages are not serialized; nothing is written.
    }

    override fun toFriendlyString(): String {
        val extraInfoString = ""
        return buildFriendlyString(extraInfoString)
    }
}

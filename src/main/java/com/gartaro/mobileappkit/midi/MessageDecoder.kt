package com.gartaro.mobileappkit.midi

import com.gartaro.mobileappkit.midi.messages.AMIDIMessage
import com.gartaro.mobileappkit.midi.messages.ChannelPressureMessage
import com.gartaro.mobileappkit.midi.messages.ControlChangeMessage
import com.gartaro.mobileappkit.midi.messages.NoteOffMessage
import com.gartaro.mobileappkit.midi.messages.NoteOnMessage
import com.gartaro.mobileappkit.midi.messages.PitchBendChangeMessage
import com.gartaro.mobileappkit.midi.messages.PolyphonicKeyPressureMessage
import com.gartaro.mobileappkit.midi.messages.ProgramChangeMessage
import com.gartaro.mobileappkit.midi.messages.SystemMessage
import com.gartaro.mobileappkit.utils.ByteDataBuffer
import com.gartaro.mobileappkit.utils.InsufficientDataException
import com.gartaro.mobileappkit.utils.Logger

object MessageDecoder {
    const val LOG_TAG = "MessageDecoder"
    private const val DEBUGGING_ENABLED = false

    /**
     * Decodes all complete MIDI messages available in the given buffer. An incomplete message at the
     * end of the buffer is left in it, so that it can be decoded once the missing data has been received.
     * @return a list of all fully decoded MIDIMessage objects found in the buffer.
     */
    fun onNewData(byteDataBuffer: ByteDataBuffer,
                  onErrorListener: ((String, Throwable?) -> Unit)? = null
    ): List<AMIDIMessage> {
        val midiMessages = mutableListOf<AMIDIMessage>()

        var message: AMIDIMessage?
        do {
            // The position is saved before each attempt so that a message cut short at the end of
            // the data can be rolled back to its first byte and retried once more bytes arrive.
            byteDataBuffer.save()

            message = parseData(byteDataBuffer, onErrorListener)

            if (message != null) {
                midiMessages.add(message)
                byteDataBuffer.commit()
            } else {
                // Decoding stops at the first attempt that yields no message. The failed attempt's
                // bytes and everything after them stay in the buffer for the next call.
                byteDataBuffer.rollback()
            }

        } while (message != null)

        return midiMessages
    }


    private fun parseData(
        byteDataBuffer: ByteDataBuffer,
        onErrorListener: ((String, Throwable?) -> Unit)?
    ): AMIDIMessage? {
        // An empty buffer yields null at once, which ends the loop in onNewData.
        if (byteDataBuffer.availableNumberOfBytes > 0) {
            try {
                byteDataBuffer.resetTripCounter()
                // When a take…OrThrow call runs out of bytes it throws InsufficientDataException.
                // That exception is swallowed below, so the result is null and the caller rolls
                // back.
                val int8Bits = byteDataBuffer.take8BitIntOrThrow()

                val messageType = MIDI.MessageType.from(int8Bits)
                if (messageType != null) {
                    // The channel parsers use the bits kept by SUB_IDENTIFIER_MASK as the channel
                    // index.
                    val subIdentifier = int8Bits and MIDI.MessageType.SUB_IDENTIFIER_MASK
                    parseMessageData(messageType, subIdentifier, byteDataBuffer)?.let { message ->
                        return message
                    }
                } else {
                    val messageTypeCode = int8Bits and MIDI.MessageType.CODE_MASK
                    val messageSubIndex = int8Bits and MIDI.MessageType.SUB_IDENTIFIER_MASK

                    generateError(
                        "Unknown message type: $messageTypeCode / $messageSubIndex",
                        onErrorListener = onErrorListener
                    )
                    // The unknown byte is dropped and decoding goes on with the byte after it.
                    byteDataBuffer.commit()
                    byteDataBuffer.save()
                    return parseData(byteDataBuffer, onErrorListener)
                }

            } catch (e: InsufficientDataException) {
                // Do nothing
            } catch (e: Throwable) {
                Logger.logE(LOG_TAG, "Unable to parse message data", e)
                // Any other failure, such as an invalid key from a note parser, is reported and the
                // bytes read so far are dropped, so decoding goes on after them.
                onErrorListener?.invoke("Unable to parse message data", e)
                byteDataBuffer.commit()
                byteDataBuffer.save()
                return parseData(byteDataBuffer, onErrorListener)
            }
        }
        // Null covers two cases: no data or an incomplete message.
        return null
    }


    private fun generateError(
        errorMessage: String,
        cause: Throwable? = null,
        onErrorListener: ((String, Throwable?) -> Unit)?
    ) {
        when (cause) {
            null -> Logger.logE(LOG_TAG, errorMessage)
            else -> Logger.logE(LOG_TAG, errorMessage, cause)
        }
        onErrorListener?.invoke(errorMessage, cause)
    }


    private fun parseMessageData(
        messageType: MIDI.MessageType,
        subIdentifier: Int,
        byteDataBuffer: ByteDataBuffer
    ): AMIDIMessage? {
        // This when is exhaustive over MIDI.MessageType, so any new type needs a branch here.
        return when (messageType) {
            MIDI.MessageType.NOTE_OFF -> {
                NoteOffMessage.parse(subIdentifier, byteDataBuffer)
            }

            MIDI.MessageType.NOTE_ON -> {
                NoteOnMessage.parse(subIdentifier, byteDataBuffer)
            }

            MIDI.MessageType.POLYPHONIC_KEY_PRESSURE -> {
                PolyphonicKeyPressureMessage.parse(subIdentifier, byteDataBuffer)
            }

            MIDI.MessageType.CONTROL_CHANGE -> {
                ControlChangeMessage.parse(subIdentifier, byteDataBuffer)
            }

            MIDI.MessageType.PROGRAM_CHANGE -> {
                ProgramChangeMessage.parse(subIdentifier, byteDataBuffer)
            }

            MIDI.MessageType.CHANNEL_PRESSURE -> {
                ChannelPressureMessage.parse(subIdentifier, byteDataBuffer)
            }

            MIDI.MessageType.PITCH_BEND_CHANGE -> {
                PitchBendChangeMessage.parse(subIdentifier, byteDataBuffer)
            }

            MIDI.MessageType.SYSTEM -> {
                SystemMessage.parse(subIdentifier, byteDataBuffer)
            }
        }
    }


}

package com.gartaro.mobileappkit.artnet.messages

import com.gartaro.mobileappkit.utils.ByteDataBuffer
import com.gartaro.mobileappkit.utils.InsufficientDataException
import com.gartaro.mobileappkit.utils.Logger
import java.net.InetAddress

/**
 * Provides controlled access to class decoding functionality.
 *
 */
object MessageDecoder {

    const val LOG_TAG = "MessageDecoder"

    // #Debugging.
    private const val DEBUGGING_ENABLED = false

    private const val DROP_POLL_REQUEST_MESSAGES = false

    /**
     * Wraps the raw datagram and parses it. Returns null for empty or short packets, a wrong ID,
     * and unknown or unhandled op codes.
     */
    fun onNewPacket(
        byteArray: ByteArray, sourceAddress: InetAddress?
    ): AMessage? {

        return ByteDataBuffer(byteArray).let { byteDataBuffer ->

            parseData(byteDataBuffer, sourceAddress)

        }

    }

    /**
     * This returns the <code>AMessage</code> parsed from the contents of
     * <code>byteDataBuffer</code>, <code>null</code> or it throws/raises
     * an exception.
     *
     * @param byteDataBuffer
     * @return
     */
    private fun parseData(
        byteDataBuffer: ByteDataBuffer,
        sourceAddress: InetAddress? = null,
    ): AMessage? {

        // An empty buffer skips parsing entirely and yields null.
        if (byteDataBuffer.availableNumberOfBytes > 0) {

            try {

                // Check the correct ID is at the start of the packet.
                byteDataBuffer.resetTripCounter()
                val protocolID = byteDataBuffer.takeStringOrThrow(AMessage.LENGTH_ID)

                // Check the OpCode is valid. Note: OpCodes are actually sent
                // with low byte first, not very "network byte order".
                val opCodeValue = byteDataBuffer.takeLEUIntOrThrow(AMessage.LENGTH_OP_CODE)

                // Both the ID and the op code are read before the ID is checked, so a packet too
                // short for either ends in the InsufficientDataException branch. The op code is
                // little-endian: bytes 0x00 0x20 give 0x2000, which is OpPoll.
                if (protocolID == "Art-Net") {

                    when (val opCode = OpCode.fromCode(opCodeValue)) {

                        null -> {

                            // With no throwable this only logs, so control falls through to the
                            // final return null.
                            throwException(message = "Unknown op code: $opCodeValue")

                        }

                        else -> {

                            // Attempt to parse the form data.
                            parseMessageData(sourceAddress, opCode, byteDataBuffer)?.let { return it }

                            // Reached when the op code has no parser or its parser returned null.
                            // It logs and falls through to null.
                            throwException(
                                message = "Could not parse message data: $opCode"
                            )

                        }
                    }

                } else {

                    throwException(message = "Invalid ID : $protocolID")

                }

            } catch (insufficientDataException: InsufficientDataException) {

                /** Do nothing: this is fine. This happens far too often. */

            } catch (throwable: Throwable) {

                // Any other failure is logged and rethrown to the caller of onNewPacket.
                throwException(message = "Unable to parse message data", throwable = throwable)

            }

        }

        return null

    }

    /**
     * Always logs. It throws only when a throwable is passed, and rethrows that same object; calls
     * with only a message return normally.
     */
    private fun throwException(message: String, throwable: Throwable? = null) {

        if (throwable != null) {

            Logger.logE(LOG_TAG, message, throwable)

        } else {

            Logger.logE(LOG_TAG, message)

        }

        if (throwable != null) {

            throw (throwable)

        }

    }

    private fun parseMessageData(
        replyAddress: InetAddress?,
        opCode: OpCode,
        byteDataBuffer: ByteDataBuffer
    ): AMessage? = when {

        // Only OpPoll and OpPollReply are parsed here. Every other known op code is logged and
        // yields null.
        opCode == OpCode.OpPoll -> ArtPollMessage.parse(byteDataBuffer)
        opCode == OpCode.OpPollReply -> ArtPollReplyMessage.parse(byteDataBuffer)

        else -> {

            Logger.logE(
                LOG_TAG, message = "Could not find matching message for $opCode"
            )

            null

        }

    }

}

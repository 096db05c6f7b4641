/*
 * Turns raw bytes from remote devices into typed received-message objects. Each message starts
 * with a device identifier and an op code. parseData reads that header, reports an unknown
 * identifier or code through generateError, and hands the rest to parseMessageData, which picks
 * the message class from the op code and sometimes from the device. onNewPacket decodes one
 * message from a standalone byte array, while onNewData drains a shared ByteDataBuffer message by
 * message, using its save, commit and rollback calls so that a partly received message waits for
 * more bytes. Errors reach callers as a string resource id through the optional listener, and
 * unexpected exceptions are rethrown wrapped in a RuntimeException.
 */
package com.gartaro.mobileappkit.remote

import com.gartaro.mobileappkit.R
import com.gartaro.mobileappkit.remote.devices.DeviceIdentifier
import com.gartaro.mobileappkit.remote.messages.AMessage
import com.gartaro.mobileappkit.remote.messages.ARXMessage
import com.gartaro.mobileappkit.remote.messages.AuthenticationRXMessage
import com.gartaro.mobileappkit.remote.messages.FileRXMessage
import com.gartaro.mobileappkit.remote.messages.GetSceneNamesRXMessage
import com.gartaro.mobileappkit.remote.messages.MasterVersionRXMessage
import com.gartaro.mobileappkit.remote.messages.OpCode
import com.gartaro.mobileappkit.remote.messages.PollRXMessage
import com.gartaro.mobileappkit.remote.messages.SceneStatusRXMessage
import com.gartaro.mobileappkit.remote.messages.ShortScreenStatusRXMessage
import com.gartaro.mobileappkit.remote.messages.Stick1AllLedOffRXMessage
import com.gartaro.mobileappkit.remote.messages.Stick1LedModeStateRXMessage
import com.gartaro.mobileappkit.remote.messages.Stick1LedPowerStateRXMessage
import com.gartaro.mobileappkit.remote.messages.Stick1LedScenesStateRXMessage
import com.gartaro.mobileappkit.remote.messages.Stick1LedSliderStateRXMessage
import com.gartaro.mobileappkit.remote.messages.Stick1LedZoneStateRXMessage
import com.gartaro.mobileappkit.remote.messages.Stick1PollRXMessage
import com.gartaro.mobileappkit.remote.messages.Stick3ScreenStatusRXMessage
import com.gartaro.mobileappkit.remote.messages.Stick5ScreenStatusRXMessage
import com.gartaro.mobileappkit.remote.messages.TcpAliveRXMessage
import com.gartaro.mobileappkit.remote.messages.TcpGetSaltRXMessage
import com.gartaro.mobileappkit.remote.messages.VariableFileRXMessage
import com.gartaro.mobileappkit.remote.messages.ZoneStatusRXMessage
import com.gartaro.mobileappkit.utils.ByteDataBuffer
import com.gartaro.mobileappkit.utils.InsufficientDataException
import com.gartaro.mobileappkit.utils.Logger

import java.net.InetAddress

/**
 * Holds no mutable state of its own; the read position and its bookkeeping live in the
 * ByteDataBuffer passed to each call.
 */
object MessageDecoder {
    /**
     * Tag for every log line written here, including the error reports made through generateError.
     */
    const val LOG_TAG = "MessageDecoder"
    private const val DEBUGGING_ENABLED = false

    /**
     * Decodes at most one message from a self-contained packet, and any bytes after that message
     * are ignored. A packet that is too short yields null rather than an exception, because
     * throwInsufficientData keeps its default of false.
     */
    fun onNewPacket(byteArray: ByteArray, sourceAddress: InetAddress?, onErrorListener: ((Int, Throwable?) -> Unit)? = null): ARXMessage? =
        parseData(ByteDataBuffer(byteArray), sourceAddress, onErrorListener)

    /**
     * Returns every complete message found in the buffer, in arrival order; an empty buffer, or
     * one holding only a partial message, gives an empty list. A message that ends in an error
     * callback is left out of the list, but the bytes read for it are still committed.
     */
    fun onNewData(byteDataBuffer: ByteDataBuffer, onErrorListener: ((Int, Throwable?) -> Unit)? = null): List<ARXMessage> =
        mutableListOf<ARXMessage>().apply {
            // Each message is parsed from a saved position and committed once it decodes or is
            // skipped (a null result), so only a message still missing bytes leaves the buffer at
            // its start.
            do {
                byteDataBuffer.save()
                // Checked after save, so the final rollback returns to this same position and
                // discards nothing when the buffer is simply exhausted.
                if (byteDataBuffer.availableNumberOfBytes == 0) break
                try {
                    // Passing true turns a short read into the exception caught below instead of a
                    // null, which would look the same as a skipped message. A RuntimeException
                    // from parseData is not caught here and leaves this function without the final
                    // rollback.
                    parseData(byteDataBuffer = byteDataBuffer, sourceAddress = null, onErrorListener = onErrorListener, throwInsufficientData = true)?.let {
                        this += it
                    }
                } catch (insufficientDataException: InsufficientDataException) {
                    break
                }
                byteDataBuffer.commit()
            } while (true)

            // Drop the bytes of the incomplete trailing message so they are read again with the next data
            byteDataBuffer.rollback()
        }

    private fun parseData(byteDataBuffer: ByteDataBuffer, sourceAddress: InetAddress? = null, onErrorListener: ((Int, Throwable?) -> Unit)? = null, throwInsufficientData: Boolean = false): ARXMessage? {
        if (byteDataBuffer.availableNumberOfBytes > 0) {
            try {
                byteDataBuffer.resetTripCounter()

                // Header: 8-byte device identifier followed by a 2-byte little-endian op code
                val deviceIdString = byteDataBuffer.takeStringOrThrow(AMessage.LENGTH_DEVICE_IDENTIFIER)
                val opCodeValue = byteDataBuffer.takeLEUIntOrThrow(AMessage.LENGTH_OP_CODE)
                // The op code is read before the identifier is checked, so both header fields are
                // consumed in every case; fromIdString returns null for an identifier it does not
                // know, and that case is reported below.
                val deviceIdentifier = DeviceIdentifier.fromIdString(deviceIdString)

                if (deviceIdentifier != null) {
                    val opCode = OpCode.fromCode(opCodeValue)

                    if (opCode != null) {
                        // A POLL message is neither decoded nor reported: control falls through to
                        // the final return null, and onNewData skips its header.
                        if (opCode != OpCode.POLL)
                            // A null from parseMessageData, including the one from its else
                            // branch, becomes an error callback here, so an unmatched op code is
                            // logged twice.
                            return parseMessageData(sourceAddress, deviceIdentifier, opCode, byteDataBuffer) ?: run {
                                val errorMessage = "Could not parse message data: $deviceIdentifier / $opCode"
                                val errorResId = R.string.mobileappkit_remote_unable_parse_message_data
                                generateError(errorMessage, errorResId, null, onErrorListener)
                                return null
                            }
                    } else {
                        val errorMessage = "Unknown op code: $opCodeValue"
                        val errorResId = R.string.mobileappkit_remote_unknown_op_code
                        generateError(errorMessage, errorResId, null, onErrorListener)
                        return null
                    }
                } else {
                    val errorMessage = "Unknown device identifier: $deviceIdString"
                    val errorResId = R.string.mobileappkit_remote_unknown_device_identifier
                    generateError(errorMessage, errorResId, null, onErrorListener)
                    return null
                }
            } catch (insufficientDataException: InsufficientDataException) {
                // Only onNewData asks for the rethrow; onNewPacket gets null for a truncated
                // packet. This catch comes first so that InsufficientDataException is never
                // wrapped by the generic handler below.
                if (throwInsufficientData) throw insufficientDataException
                return null
            } catch (throwable: Throwable) {
                Logger.logE(LOG_TAG, "Unable to parse message data", throwable)
                // Any other failure, including one thrown by a message parser or by
                // onErrorListener itself, since generateError runs inside the try, is logged and
                // rethrown wrapped, so it reaches the caller instead of becoming a null result.
                throw RuntimeException("Unable to parse message data", throwable)
            }
        }

        // Reached for an empty buffer and for POLL messages.
        return null
    }

    private fun generateError(message: String, messageResourceId: Int, throwable: Throwable? = null, onErrorListener: ((Int, Throwable?) -> Unit)? = null) {
        throwable?.let {
            Logger.logE(LOG_TAG, message, it)
        } ?: Logger.logE(LOG_TAG, message)

        // Every call in this object passes a null throwable, so listeners receive the resource id
        // together with null.
        onErrorListener?.invoke(messageResourceId, throwable)
    }

    private fun parseMessageData(sourceAddress: InetAddress?, deviceIdentifier: DeviceIdentifier, opCode: OpCode, byteDataBuffer: ByteDataBuffer): ARXMessage? {
        // Branches are tried in order and the first match wins, which matters for UI_STATUS_V2,
        // where the STICK_5A branch must stay before the general one.
        return when {
            opCode == OpCode.STICK1_POLL_REPLY -> Stick1PollRXMessage.parse(sourceAddress, deviceIdentifier, byteDataBuffer)
            opCode == OpCode.POLL_REPLY -> PollRXMessage.parse(sourceAddress, deviceIdentifier, byteDataBuffer)
            opCode == OpCode.TCP_GET_SALT -> TcpGetSaltRXMessage.parse(sourceAddress, deviceIdentifier, byteDataBuffer)
            opCode == OpCode.TCP_AUTHENTICATE -> AuthenticationRXMessage.parse(sourceAddress, deviceIdentifier, byteDataBuffer)
            opCode == OpCode.FILE_DATA -> {
                // File data is built through constructors rather than a parse function, and the
                // device decides between VariableFileRXMessage and FileRXMessage.
                if (deviceIdentifier.supportsVariableFileResponseMessages)
                    VariableFileRXMessage(sourceAddress, deviceIdentifier, byteDataBuffer)
                else
                    FileRXMessage(sourceAddress, deviceIdentifier, byteDataBuffer)
            }
            opCode == OpCode.SCENE_NAMES -> GetSceneNamesRXMessage.parse(sourceAddress, deviceIdentifier, byteDataBuffer)
            opCode == OpCode.SCENE_STATE -> SceneStatusRXMessage.parse(sourceAddress, deviceIdentifier, byteDataBuffer)
            opCode == OpCode.TCP_ALIVE -> TcpAliveRXMessage.parse(sourceAddress, deviceIdentifier, byteDataBuffer)
            opCode == OpCode.ZONE_STATUS -> ZoneStatusRXMessage.parse(sourceAddress, deviceIdentifier, byteDataBuffer)
            // SCENE_STATUS decodes to the same class as SCENE_STATE.
            opCode == OpCode.SCENE_STATUS -> SceneStatusRXMessage.parse(sourceAddress, deviceIdentifier, byteDataBuffer)
            opCode == OpCode.STICK1_LED_SCENES_STATE -> Stick1LedScenesStateRXMessage.parse(sourceAddress, deviceIdentifier, byteDataBuffer)
            opCode == OpCode.STICK1_LED_SLIDER_STATE -> Stick1LedSliderStateRXMessage.parse(sourceAddress, deviceIdentifier, byteDataBuffer)
            opCode == OpCode.STICK1_LED_MODE_STATE -> Stick1LedModeStateRXMessage.parse(sourceAddress, deviceIdentifier, byteDataBuffer)
            opCode == OpCode.STICK1_LED_ZONE_STATE -> Stick1LedZoneStateRXMessage.parse(sourceAddress, deviceIdentifier, byteDataBuffer)
            opCode == OpCode.STICK1_ALL_LED_OFF -> Stick1AllLedOffRXMessage.parse(sourceAddress, deviceIdentifier, byteDataBuffer)
            opCode == OpCode.STICK1_LED_POWER_STATE -> Stick1LedPowerStateRXMessage.parse(sourceAddress, deviceIdentifier, byteDataBuffer)
            opCode == OpCode.MASTER_VERSION -> MasterVersionRXMessage.parse(sourceAddress, deviceIdentifier, byteDataBuffer)
            opCode == OpCode.UI_STATUS_V2 && deviceIdentifier == DeviceIdentifier.STICK_5A -> Stick5ScreenStatusRXMessage.parse(sourceAddress, deviceIdentifier, byteDataBuffer)
            opCode == OpCode.UI_STATUS_V2 -> {
                // A short status has 27 bytes after the 10-byte header (37 in all) or is followed
                // by another message header after 27 bytes
                if ((byteDataBuffer.availableNumberOfBytes != 27) && DeviceIdentifier.fromIdString(String(byteDataBuffer.peekAvailableBytes(27, 8) ?: byteArrayOf())) == null)
                    Stick3ScreenStatusRXMessage.parse(sourceAddress, deviceIdentifier, byteDataBuffer)
                else
                    ShortScreenStatusRXMessage.parse(sourceAddress, deviceIdentifier, byteDataBuffer)
            }
            else -> {
                // An op code with no branch here ends as null, which parseData then reports to the
                // listener as unparseable message data.
                Logger.logE(LOG_TAG, "Could not find matching message for $deviceIdentifier / $opCode")
                null
            }
        }
    }
}

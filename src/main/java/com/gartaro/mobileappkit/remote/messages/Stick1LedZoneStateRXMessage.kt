package com.gartaro.mobileappkit.remote.messages

import com.gartaro.mobileappkit.remote.devices.DeviceIdentifier
import com.gartaro.mobileappkit.utils.ByteDataBuffer
import java.net.InetAddress

/**
 * A message sent by a stick U1 reporting the state of its LED zone.
 *
 * @see MessageType
 * @see OpCode
 *
 * @property [state] The current state of the zone
 *
 * @constructor Creates a message with the provided data.
 *
 * @param [sourceAddress] The address the message was received from.
 * @param [deviceIdentifier] The sender's device identifier.
 * @param [mode] The mode reported with the state.
 * @param [state] The current state of the zone.
 */
class Stick1LedZoneStateRXMessage(
    sourceAddress: InetAddress?,
    deviceIdentifier: DeviceIdentifier,
    mode: Mode,
    val state: Int
)
    : AStick1StatusRXMessage(MessageType.STICK1_LED_ZONE_STATUS_RESPONSE, sourceAddress, deviceIdentifier, mode)
{
    /** Constants for this class*/
    companion object
    {
        internal const val LOG_TAG = "Stick1LedZoneStateRXMessage"

        /**
         * Parses the given suffix data into a [Stick1LedZoneStateRXMessage] object.
         *
         * @param [sourceAddress] The source address of the message.
         * @param [deviceIdentifier] The identifier of the sending device.
         * @param [byteDataBuffer] The remaining bytes.
         *
         * @return A [Stick1LedZoneStateRXMessage] containing the parsed suffix data.
         */
        fun parse(
            sourceAddress: InetAddress?,
            deviceIdentifier: DeviceIdentifier,
            byteDataBuffer: ByteDataBuffer
        ): Stick1LedZoneStateRXMessage
        {
            // The mode and state are read with the same helper as the slider status reply, so the
            // two payloads are parsed identically. The message type and op code below are what
            // mark this one as a zone reply.
            val (mode, state) = getModeState(byteDataBuffer)
            return Stick1LedZoneStateRXMessage(sourceAddress, deviceIdentifier, mode, state)
        }
    }

    /**
     * This op code and the STICK1_LED_ZONE_STATUS_RESPONSE type given to the base class must both
     * refer to the zone, kept in step with each other.
     */
    override val opCode = OpCode.STICK1_LED_ZONE_STATE


    /**
     * Returns a user-friendly, multiline, string describing this message.
     */
    override fun toFriendlyString() = buildFriendlyString(
        "${friendlyModeString}" +
            "  State             : $state\n")
}

package com.gartaro.mobileappkit.remote.messages

import com.gartaro.mobileappkit.remote.devices.DeviceIdentifier
import com.gartaro.mobileappkit.utils.ByteDataBuffer
import java.net.InetAddress

/**
 * A message sent by a stick U1 reporting the state of its LED slider.
 *
 * @see MessageType
 * @see OpCode
 *
 * @property [state] The current state of the slider
 *
 * @constructor Creates a message with the provided data.
 *
 * @param [sourceAddress] The address the message was received from.
 * @param [deviceIdentifier] The sender's device identifier.
 * @param [mode] The mode reported with the state.
 * @param [state] The current state of the slider.
 */
class Stick1LedSliderStateRXMessage(
    sourceAddress: InetAddress?,
    deviceIdentifier: DeviceIdentifier,
    mode: Mode,
    val state: Int
)
    : AStick1StatusRXMessage(MessageType.STICK1_LED_SLIDER_STATUS_RESPONSE, sourceAddress, deviceIdentifier, mode)
{
    /** Constants for this class*/
    companion object
    {
        internal const val LOG_TAG = "Stick1LedSliderStateRXMessage"

        /**
         * Parses the given suffix data into a [Stick1LedSliderStateRXMessage] object.
         *
         * @param [sourceAddress] The source address of the message.
         * @param [deviceIdentifier] The identifier of the sending device.
         * @param [byteDataBuffer] The remaining bytes.
         *
         * @return A [Stick1LedSliderStateRXMessage] containing the parsed suffix data.
         */
        fun parse(
            sourceAddress: InetAddress?,
            deviceIdentifier: DeviceIdentifier,
            byteDataBuffer: ByteDataBuffer
        ): Stick1LedSliderStateRXMessage
        {
            // The mode and state are read through the same shared helper as the zone status reply,
            // so both replies share one payload layout. Only the message type and op code tell
            // them apart.
            val (mode, state) = getModeState(byteDataBuffer)
            return Stick1LedSliderStateRXMessage(sourceAddress, deviceIdentifier, mode, state)
        }
    }

    /**
     * This op code and the STICK1_LED_SLIDER_STATUS_RESPONSE type passed to the base class must
     * both name the slider. Mixing in the zone values would mislabel the message.
     */
    override val opCode = OpCode.STICK1_LED_SLIDER_STATE


    /**
     * Returns a user-friendly, multiline, string describing this message.
     */
    override fun toFriendlyString() = buildFriendlyString(
        "${friendlyModeString}" +
            "  State             : $state\n")
}

/*
 * Represents the reply to the Stick1 all-LED-off command, tagged with OpCode.STICK1_ALL_LED_OFF
 * and MessageType.STICK1_ALL_LED_OFF_RESPONSE. Its parse reads mode and state through the
 * base-class helper getModeState and wraps them with the device identifier.
 */
package com.gartaro.mobileappkit.remote.messages

import com.gartaro.mobileappkit.remote.ByteDataBuffer
import com.gartaro.mobileappkit.remote.OpCode
import com.gartaro.mobileappkit.remote.devices.DeviceIdentifier

class Stick1AllLedOffResponseMessage(
    deviceIdentifier: DeviceIdentifier,
    mode: Int,
    state: Int
) : AStick1StatusResponseMessage(
    deviceIdentifier,
    MessageType.STICK1_ALL_LED_OFF_RESPONSE
) {
    override val opCode = OpCode.STICK1_ALL_LED_OFF

    /**
     * mode and state are overriding vars seeded from the constructor, so they can be reassigned
     * later.
     */
    override var mode = mode

    override var state = state

    /**
     * The body text comes from the base class's getFriendlyString.
     */
    override fun toFriendlyString(): String {
        return buildFriendlyString(getFriendlyString())
    }

    companion object {
        const val LOG_TAG = "Stick1LedPowerStateResponseMessage"

        fun parse(
            deviceIdentifier: DeviceIdentifier,
            byteDataBuffer: ByteDataBuffer
        ): Stick1AllLedOffResponseMessage {
            val (mode, state) = getModeState(byteDataBuffer)
            return Stick1AllLedOffResponseMessage(
                deviceIdentifier,
                mode,
                state
            )
        }
    }
}

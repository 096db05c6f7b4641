/*
 * Holds the reply to a Stick1 LED power-state query. parse takes the mode and integer state from
 * AStick1StatusRXMessage.getModeState and maps the state through PowerButtonState.fromValue.
 * toFriendlyString prints the resulting code, which is -1 whenever the received value matched no
 * button.
 */
package com.gartaro.mobileappkit.remote.messages

import com.gartaro.mobileappkit.remote.devices.DeviceIdentifier
import com.gartaro.mobileappkit.utils.ByteDataBuffer
import java.net.InetAddress

class Stick1LedPowerStateRXMessage(sourceAddress : InetAddress?, deviceIdentifier: DeviceIdentifier, mode: AStick1StatusRXMessage.Mode, val state: PowerButtonState)
    : AStick1StatusRXMessage(MessageType.STICK1_LED_POWER_STATUS_RESPONSE, sourceAddress, deviceIdentifier, mode) {

        override val opCode = OpCode.STICK1_LED_POWER_STATE

        override fun toFriendlyString() = buildFriendlyString(friendlyModeString + "  State             : ${state.code}\n")

        companion object {
                const val LOG_TAG = "Stick1LedPowerStateRXMessage"
                fun parse(sourceAddress : InetAddress?, deviceIdentifier: DeviceIdentifier, byteDataBuffer: ByteDataBuffer)
                        : Stick1LedPowerStateRXMessage {

                        val (mode, state) = AStick1StatusRXMessage.getModeState(byteDataBuffer)
                        return Stick1LedPowerStateRXMessage(sourceAddress, deviceIdentifier, mode, PowerButtonState.fromValue(state))
                }
        }

        /**
         * Each button owns one bit (8, 4, 2, 1), but fromValue accepts only an exact match. A
         * value with two bits set, such as 12 for power plus select, becomes BUTTON_UNKNOWN, and
         * so does 0.
         */
        enum class PowerButtonState(val code: Int) {

                BUTTON_UNKNOWN(-1),
                BUTTON_POWER(8),
                BUTTON_SELECT(4),
                BUTTON_NEXT(2),
                BUTTON_PREVIOUS(1)
                ;

                companion object {
                        const val LOG_TAG = "PowerButtonState"
                        fun fromValue(searchState: Int): PowerButtonState = values().find {
                                it.code == searchState
                        } ?: BUTTON_UNKNOWN
                }
        }
}

/*
 * Holds the reply to a Stick1 LED-mode query. parse gets the mode and state from
 * AStick1StatusRXMessage.getModeState, and LedState.fromValue turns the integer state into the LED
 * that is lit. toFriendlyString prints that state's numeric code after the base mode text.
 */
package com.gartaro.mobileappkit.remote.messages

import com.gartaro.mobileappkit.remote.devices.DeviceIdentifier
import com.gartaro.mobileappkit.utils.ByteDataBuffer
import java.net.InetAddress

class Stick1LedModeStateRXMessage(sourceAddress: InetAddress?, deviceIdentifier: DeviceIdentifier, mode: AStick1StatusRXMessage.Mode, val state: LedState) :
        AStick1StatusRXMessage(MessageType.STICK1_LED_MODE_STATUS_RESPONSE, sourceAddress, deviceIdentifier, mode) {

    override val opCode: OpCode = OpCode.STICK1_LED_MODE_STATE

    override fun toFriendlyString(): String = buildFriendlyString(friendlyModeString + "  State             : ${state.code}\n")

    enum class LedState(val code: Int) {

        LED_UNKNOWN(-1),
        DIMMER_LED_ON(0),
        SPEED_LED_ON(1),
        COLOR_LED_ON(2)
    ;

        companion object {
            /**
             * Linear search over all constants. Any unmatched code, such as 3, falls back to
             * LED_UNKNOWN, whose own code is -1, so afterwards a received -1 and an unmatched code
             * look the same.
             */
            fun fromValue(searchLedState: Int): LedState = values().find { it.code == searchLedState } ?: LED_UNKNOWN
            const val LOG_TAG = "LedState"

        }
    }


    companion object {
        const val LOG_TAG = "Stick1LedModeStateRXMessage"

        fun parse(sourceAddress: InetAddress?, deviceIdentifier: DeviceIdentifier, byteDataBuffer: ByteDataBuffer): Stick1LedModeStateRXMessage {
            val (mode, state) = AStick1StatusRXMessage.getModeState(byteDataBuffer)
            return Stick1LedModeStateRXMessage(sourceAddress, deviceIdentifier, mode,  LedState.fromValue(state))
        }
    }

}

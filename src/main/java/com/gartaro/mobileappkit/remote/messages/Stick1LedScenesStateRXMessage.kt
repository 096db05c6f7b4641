/*
 * Holds the reply to a Stick1 scene-LED query. parse takes the mode and integer state from
 * AStick1StatusRXMessage.getModeState and maps the state to a SceneButtonState. toFriendlyString
 * prints that constant's code, so an unmatched value shows as -1 rather than the number received.
 */
package com.gartaro.mobileappkit.remote.messages

import com.gartaro.mobileappkit.remote.devices.DeviceIdentifier
import com.gartaro.mobileappkit.utils.ByteDataBuffer
import java.net.InetAddress

class Stick1LedScenesStateRXMessage(sourceAddress: InetAddress?, deviceIdentifier: DeviceIdentifier, mode: AStick1StatusRXMessage.Mode, val state: SceneButtonState)
    : AStick1StatusRXMessage(MessageType.STICK1_LED_SCENES_STATUS_RESPONSE, sourceAddress, deviceIdentifier, mode) {

        override val opCode = OpCode.STICK1_LED_SCENES_STATE

        override fun toFriendlyString() = buildFriendlyString(friendlyModeString + "  State             : ${state.code}\n")

        companion object {
                const val LOG_TAG = "Stick1LedScenesStateRXMessage"
                fun parse(sourceAddress : InetAddress?, deviceIdentifier: DeviceIdentifier, byteDataBuffer: ByteDataBuffer)
                        : Stick1LedScenesStateRXMessage {

                        val (mode, state) = AStick1StatusRXMessage.getModeState(byteDataBuffer)
                        return Stick1LedScenesStateRXMessage(sourceAddress, deviceIdentifier, mode, SceneButtonState.fromValue(state))
                }
        }

        /**
         * Buttons are bit flags with one power of two each, so the number in a name is not its
         * code: BUTTON_3 is 4 and BUTTON_8 is 128.
         */
        enum class SceneButtonState(val code: Int) {

                BUTTON_UNKNOWN(-1),
                BUTTON_1(1),
                BUTTON_2(2),
                BUTTON_3(4),
                BUTTON_4(8),
                BUTTON_5(16),
                BUTTON_6(32),
                BUTTON_7(64),
                BUTTON_8(128)
                ;

                companion object {
                        const val LOG_TAG = "SceneButtonState"
                        /**
                         * Exact match only: combined flags such as 3 (buttons 1 and 2), 0, or
                         * anything above 128 fall back to BUTTON_UNKNOWN.
                         */
                        fun fromValue(searchMode: Int): SceneButtonState = values().find {
                                it.code == searchMode
                        } ?: BUTTON_UNKNOWN
                }
        }
}

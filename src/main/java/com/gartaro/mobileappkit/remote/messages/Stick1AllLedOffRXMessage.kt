/*
 * Holds the reply to an all-LEDs-off command on a Stick1 device. parse reads the mode and state
 * through the shared AStick1StatusRXMessage.getModeState helper and, unlike the other Stick1
 * replies, keeps the state as a plain Int instead of mapping it to an enum.
 */
package com.gartaro.mobileappkit.remote.messages

import com.gartaro.mobileappkit.remote.devices.DeviceIdentifier
import com.gartaro.mobileappkit.utils.ByteDataBuffer
import java.net.InetAddress

class Stick1AllLedOffRXMessage(sourceAddress: InetAddress?, deviceIdentifier: DeviceIdentifier, mode: AStick1StatusRXMessage.Mode, val state: Int) :
        AStick1StatusRXMessage(MessageType.STICK1_ALL_LED_OFF_RESPONSE, sourceAddress, deviceIdentifier, mode) {

    override val opCode: OpCode = OpCode.STICK1_ALL_LED_OFF

    /**
     * The base class's mode lines come first, followed by the raw state.
     */
    override fun toFriendlyString(): String = buildFriendlyString(friendlyModeString + "  State              : $state\n")

    companion object {
        const val LOG_TAG = "Stick1AllLedOffRXMessage"

        fun parse(sourceAddress: InetAddress?, deviceIdentifier: DeviceIdentifier, byteDataBuffer: ByteDataBuffer): Stick1AllLedOffRXMessage {
            val (mode, state) = AStick1StatusRXMessage.getModeState(byteDataBuffer)
            return Stick1AllLedOffRXMessage(sourceAddress, deviceIdentifier, mode, state)
        }
    }
}

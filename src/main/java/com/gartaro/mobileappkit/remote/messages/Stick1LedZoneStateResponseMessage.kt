/*
 * Models a Stick1 LED zone status response. `parse` reads mode and state through the inherited
 * `getModeState` and wraps them with the device identifier, under `OpCode.STICK1_LED_ZONE_STATE`
 * and the zone status message type.
 */
package com.gartaro.mobileappkit.remote.messages

import com.gartaro.mobileappkit.remote.ByteDataBuffer
import com.gartaro.mobileappkit.remote.OpCode
import com.gartaro.mobileappkit.remote.devices.DeviceIdentifier

class Stick1LedZoneStateResponseMessage(
    deviceIdentifier: DeviceIdentifier,
    override var mode: Int,
    override var state: Int
) : AStick1StatusResponseMessage(deviceIdentifier, MessageType.STICK1_LED_ZONE_STATUS_RESPONSE) {

    override val opCode: OpCode = OpCode.STICK1_LED_ZONE_STATE

    override fun toFriendlyString(): String =
        buildFriendlyString(
            getFriendlyString()
        )

    companion object {
        const val LOG_TAG = "Stick1LedZoneStateResponseMessage"

        fun parse(
            deviceIdentifier: DeviceIdentifier,
            byteDataBuffer: ByteDataBuffer
        ): Stick1LedZoneStateResponseMessage {
            // The first component of the pair is stored as mode and the second as state; keep this
            // order in step with the helper's return value.
            val (mode, state) = getModeState(byteDataBuffer)

            return Stick1LedZoneStateResponseMessage(deviceIdentifier, mode, state)
        }
    }
}

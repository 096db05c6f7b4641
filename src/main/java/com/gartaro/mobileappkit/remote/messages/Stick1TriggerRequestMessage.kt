/*
 * Sends a Stick1 button trigger under `OpCode.STICK_BUTTON`. Unlike the state request, it has no
 * defaults, so callers must pass both masks and the slider value, which go unchanged to
 * `AStick1RequestMessage`.
 */
package com.gartaro.mobileappkit.remote.messages

import com.gartaro.mobileappkit.remote.OpCode
import com.gartaro.mobileappkit.remote.devices.DeviceIdentifier

class Stick1TriggerRequestMessage(
    deviceIdentifier: DeviceIdentifier,
    sceneButtonMask: Int,
    otherButtonMask: Int,
    sliderValue: Int
) : AStick1RequestMessage(
    deviceIdentifier,
    sceneButtonMask,
    otherButtonMask,
    sliderValue
) {

    override val opCode: OpCode =
        OpCode.STICK_BUTTON

    companion object {
        const val LOG_TAG = "Stick1TriggerRequestMessage"
    }
}

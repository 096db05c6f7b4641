/*
 * Requests the Stick1 LED states under `OpCode.STICK1_LED_STATES`. It passes its masks and slider
 * value on to `AStick1RequestMessage`, so callers can omit all three and get the defaults below.
 */
package com.gartaro.mobileappkit.remote.messages

import com.gartaro.mobileappkit.remote.OpCode
import com.gartaro.mobileappkit.remote.devices.DeviceIdentifier

class Stick1StateRequestMessage(
    deviceIdentifier: DeviceIdentifier,
    sceneButtonMask: Int = DEFAULT_SCENE_BUTTON_MASK_VALUE,
    otherButtonMask: Int = DEFAULT_OTHER_BUTTON_MASK_VALUE,
    sliderValue: Int = DEFAULT_SLIDER_VALUE
) : AStick1RequestMessage(deviceIdentifier, sceneButtonMask, otherButtonMask, sliderValue) {

    override val opCode: OpCode = OpCode.STICK1_LED_STATES

    companion object {
        const val LOG_TAG = "Stick1StateRequestMessage"

        private const val DEFAULT_SCENE_BUTTON_MASK_VALUE = 0
        private const val DEFAULT_OTHER_BUTTON_MASK_VALUE = 0
        /**
         * A default of 255 matches the slider default used by `Stick1PollRequestMessage`.
         */
        private const val DEFAULT_SLIDER_VALUE = 255
    }
}

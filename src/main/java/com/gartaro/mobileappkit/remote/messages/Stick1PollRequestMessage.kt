/*
 * Builds the outgoing `POLL` request. The constructor holds a scene button mask, an other-button
 * mask and a slider value, and `toByteArray` writes them through `buildByteArray` as four
 * single-byte fields.
 */
package com.gartaro.mobileappkit.remote.messages

import com.gartaro.mobileappkit.remote.OpCode
import com.gartaro.mobileappkit.remote.devices.DeviceIdentifier

class Stick1PollRequestMessage(
    deviceIdentifier: DeviceIdentifier,
    val sceneButtonMask: Int = 0,
    val otherButtonMask: Int = 0,
    val sliderValue: Int = 255
) : ATXMessage(deviceIdentifier) {

    override val opCode: OpCode =
        OpCode.POLL

    // One unused byte, then the scene mask, the other mask and the slider value, one byte each
    override fun toByteArray(): ByteArray =
        buildByteArray {
            // This leading pad byte places the three values at payload offsets 1, 2 and 3, so
            // removing it would shift every field.
            writePadding(it, size = 1)
            writeLEInt(it, sceneButtonMask, size = 1)
            writeLEInt(it, otherButtonMask, size = 1)
            writeLEInt(it, sliderValue, size = 1)
        }

    companion object {
        const val LOG_TAG = "Stick1PollRequestMessage"

        private const val LENGTH_UNUSED = 1

        private const val DEFAULT_SCENE_BUTTON_MASK = 0
        private const val LENGTH_SCENE_BUTTON_MASK = 1

        private const val DEFAULT_OTHER_BUTTON_MASK = 0
        private const val LENGTH_OTHER_BUTTON_MASK = 1

        /**
         * Matches the constructor's default of 255, which is the largest value a one-byte field
         * holds.
         */
        private const val DEFAULT_SLIDER_VALUE = 255
        private const val LENGTH_SLIDER_VALUE = 1
    }
}

/*
 * Serializes the three AStick1 control values into the outgoing payload, writing the scene button
 * mask, the other button mask and the slider value in that order, one little-endian byte each. For
 * example, masks 5 and 0 with slider 128 give the three bytes 05 00 80.
 */
package com.gartaro.mobileappkit.remote.messages

import com.gartaro.mobileappkit.remote.devices.DeviceIdentifier

/**
 * A Class that represents an AStick1 Request Message.
 */
abstract class AStick1RequestMessage(
        deviceIdentifier: DeviceIdentifier,
        val sceneButtonMask: Int,
        val otherButtonMask: Int,
        val sliderValue: Int
) : ATXMessage(deviceIdentifier) {

    /**
     * Returns AStick1 data to be sent as byte array
     */
    override fun toByteArray() = buildByteArray {
        writeLEInt(sceneButtonMask, LENGTH_SCENE_BUTTON_MASK)
        writeLEInt(otherButtonMask, LENGTH_OTHER_BUTTON_MASK)
        writeLEInt(sliderValue, LENGTH_SLIDER_VALUE)
    }

    companion object {
        const val LOG_TAG = "AStick1StatusResponseMessage"

        private const val LENGTH_SCENE_BUTTON_MASK = 1
        private const val LENGTH_OTHER_BUTTON_MASK = 1
        private const val LENGTH_SLIDER_VALUE = 1
    }
}

/*
 * Serializes control input for sending: after the shared header from buildByteArray it appends a
 * scene button mask, a second button mask and a slider value, each one byte wide.
 */
package com.gartaro.mobileappkit.remote.messages

import com.gartaro.mobileappkit.extensions.writeLEInt
import com.gartaro.mobileappkit.remote.devices.DeviceIdentifier

abstract class AStick1TXMessage(val sceneButtonMask: Int, val otherButtonMask: Int,
                                val sliderValue: Int) : AConnectedTXMessage() {
	
	override fun toByteArray(deviceIdentifier: DeviceIdentifier): ByteArray {
		return buildByteArray(deviceIdentifier) {
			// These three fields follow the header in this fixed order, so the payload adds
			// exactly three bytes after the header.
			writeLEInt(sceneButtonMask, LENGTH_SCENE_BUTTON_MASK)
			writeLEInt(otherButtonMask, LENGTH_OTHER_BUTTON_MASK)
			writeLEInt(sliderValue, LENGTH_SLIDER_VALUE)
		}
	}
	
	companion object {
		private const val LENGTH_SCENE_BUTTON_MASK = 1
		private const val LENGTH_OTHER_BUTTON_MASK = 1
		private const val LENGTH_SLIDER_VALUE = 1
		
		const val LOG_TAG = "AStick1TXMessage"
	}
}

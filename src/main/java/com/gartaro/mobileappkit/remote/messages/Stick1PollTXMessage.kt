package com.gartaro.mobileappkit.remote.messages

import com.gartaro.mobileappkit.extensions.writeLEInt
import com.gartaro.mobileappkit.extensions.writePadding
import com.gartaro.mobileappkit.remote.devices.DeviceIdentifier

/**
 * A poll message to be sent to a stick U1.
 *
 * @see MessageType
 * @see OpCode
 *
 * @constructor Creates a message with the provided data.
 *
 * @param [sceneButtonMask] The scene button mask.
 * @param [otherButtonMask] The other button mask.
 * @param [sliderValue] The slider value.
 */
class Stick1PollTXMessage(
    val sceneButtonMask: Int = DEFAULT_SCENE_BUTTON_MASK,
    val otherButtonMask: Int = DEFAULT_OTHER_BUTTON_MASK,
    val sliderValue: Int = DEFAULT_SLIDER_VALUE
)
    : AUnconnectedTXMessage(DeviceIdentifier.STICK_U1)
{
    /** Constants for this class*/
    companion object
    {
        /** The default slider value*/
        private const val DEFAULT_SLIDER_VALUE = 255

        /** The default scene button mask */
        private const val DEFAULT_SCENE_BUTTON_MASK = 0

        /** The default other button mask */
        private const val DEFAULT_OTHER_BUTTON_MASK = 0

        /** The size in bytes of the unused field in the poll message. */
        private const val LENGTH_UNUSED = 1

        /** The size in bytes of the sceneButtonMask field in the poll message. */
        private const val LENGTH_SCENE_BUTTON_MASK = 1

        /** The size in bytes of the otherButtonMask field in the poll message. */
        private const val LENGTH_OTHER_BUTTON_MASK = 1

        /** The size in bytes of the sliderValue field in the poll message. */
        private const val LENGTH_SLIDER_VALUE = 1

        /** The log tag for this class*/
        internal const val LOG_TAG = "Stick1PollTXMessage"
    }


    /* ------------------------------------------------------------------------------------------ *
     * Overrides
     * ------------------------------------------------------------------------------------------ */

    override val opCode = OpCode.POLL

    /* ------------------------------------------------------------------------------------------ *
     * Protected / Overrides
     * ------------------------------------------------------------------------------------------ */

    override fun toByteArray() = buildByteArray {
        // The payload is four bytes: one padding byte, then the scene mask, the other mask and the
        // slider value, one byte each in that order. Dropping the padding or reordering the writes
        // would shift every field.
        writePadding(LENGTH_UNUSED)
        // Each field is written as a single byte, so only 0..255 fits. The defaults are 0 for both
        // masks and 255 for the slider.
        writeLEInt(sceneButtonMask, LENGTH_SCENE_BUTTON_MASK)
        writeLEInt(otherButtonMask, LENGTH_OTHER_BUTTON_MASK)
        writeLEInt(sliderValue, LENGTH_SLIDER_VALUE)
    }
}

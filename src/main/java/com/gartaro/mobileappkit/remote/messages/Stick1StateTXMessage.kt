package com.gartaro.mobileappkit.remote.messages

/**
 * A message to be sent to a stick U1 that sets the state (LED indicators)
 * of a stick's elements.
 *
 * @see MessageType
 * @see OpCode
 *
 * @constructor Creates a message with the provided data.
 *
 */
class Stick1StateTXMessage(
    sceneButtonMask: Int = DEFAULT_SCENE_BUTTON_MASK_VALUE,
    otherButtonMask: Int = DEFAULT_OTHER_BUTTON_MASK_VALUE,
    sliderValue: Int = DEFAULT_SLIDER_VALUE
)
    : AStick1TXMessage(sceneButtonMask, otherButtonMask, sliderValue)
{
    /* ------------------------------------------------------------------------------------------ *
     * Overrides
     * ------------------------------------------------------------------------------------------ */

    override val opCode = OpCode.STICK1_LED_STATES


    /* ------------------------------------------------------------------------------------------ *
     * Constants
     * ------------------------------------------------------------------------------------------ */
    /**
     * Companion object for statics
     */
    companion object
    {
        /** The default slider value*/
        private const val DEFAULT_SLIDER_VALUE = 255

        /** The default other button mask value if no buttons are set to indicate being toggled*/
        private const val DEFAULT_OTHER_BUTTON_MASK_VALUE = 0

        /** The default scene button mask value if no buttons are set to indicate being toggled*/
        private const val DEFAULT_SCENE_BUTTON_MASK_VALUE = 0

        /** The log tag for this class*/
        const val LOG_TAG = "Stick1StateTXMessage"
    }
}

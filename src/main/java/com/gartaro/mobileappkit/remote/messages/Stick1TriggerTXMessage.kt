package com.gartaro.mobileappkit.remote.messages

/**
 * A stick U1 button message carrying the scene button mask, the other button mask
 * and the slider value.
 *
 * @see MessageType
 * @see OpCode
 *
 * @constructor Creates a message with the provided data.
 *
 */
class Stick1TriggerTXMessage(
    sceneButtonMask: Int, otherButtonMask: Int, sliderValue: Int
) : AStick1TXMessage(sceneButtonMask, otherButtonMask, sliderValue)
{
    /* ------------------------------------------------------------------------------------------ *
     * Overrides
     * ------------------------------------------------------------------------------------------ */

    override val opCode = OpCode.STICK_BUTTON


    /* ------------------------------------------------------------------------------------------ *
     * Constants
     * ------------------------------------------------------------------------------------------ */
    /**
     * Companion object for statics
     */
    companion object
    {
        /** The log tag for this class*/
        const val LOG_TAG = "Stick1TriggerTXMessage"
    }
}

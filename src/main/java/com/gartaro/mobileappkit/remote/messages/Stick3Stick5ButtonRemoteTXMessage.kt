package com.gartaro.mobileappkit.remote.messages

import com.gartaro.mobileappkit.extensions.writeLEInt
import com.gartaro.mobileappkit.remote.devices.DeviceIdentifier

/**
 * Simulation of Stick3 and Stick5 button or slider
 * Command: STICK_BUTTON.
 *
 * @property buttonId The button code of the clicked button
 * @property buttonEvent The event that occurred on the button
 * @property simulationValue Used to simulate the value of a slider. Otherwise Set to 0.
 */
class Stick3Stick5ButtonRemoteTXMessage(
    val buttonId: Int,
    val buttonEvent: ButtonEvent,
    val simulationValue: Int
) : AConnectedTXMessage() {

    override val opCode: OpCode = OpCode.STICK_BUTTON

    /**
     * This block writes 4 bytes: the button id, the event code, then the simulation value on 2
     * little-endian bytes. For example, 300 is written as 0x2C 0x01.
     */
    override fun toByteArray(deviceIdentifier: DeviceIdentifier): ByteArray =
        buildByteArray(deviceIdentifier = deviceIdentifier) {
            // buttonId is a raw code. Stick3Button and Stick5Button reuse the same numbers for
            // different buttons: 0x01 is ON_OFF on a Stick3 but SCENE_1 on a Stick5. The code must
            // come from the enum of the targeted device.
            writeLEInt(value = buttonId, numberOfBytes = LENGTH_BUTTON_ID)
            writeLEInt(value = buttonEvent.buttonEventCode, numberOfBytes = LENGTH_BUTTON_EVENT)
            writeLEInt(value = simulationValue, numberOfBytes = LENGTH_SIMULATION_VALUE)
        }

    companion object {
        const val LOG_TAG = "Stick3Stick5ButtonRemoteTXMessage"

        private const val LENGTH_BUTTON_ID = 1
        private const val LENGTH_BUTTON_EVENT = 1
        private const val LENGTH_SIMULATION_VALUE = 2

    }

    /**
     * The list of stick 5 buttons
     */
    enum class Stick5Button(
        var buttonCode: Int
    ) {
        /** ON/OFF */
        ON_OFF(0x00),
        /** Scene 1 */
        SCENE_1(0x01),
        /** Scene 2 */
        SCENE_2(0x02),
        /** Scene 3 */
        SCENE_3(0x03),
        /** Scene 4 */
        SCENE_4(0x04),
        /** Scene 5 */
        SCENE_5(0x05),
        /** Scene 6 */
        SCENE_6(0x06),
        /** Hand */
        HAND(0x07),
        /** Sat- */
        SAT_MINUS(0x08),
        /** Sat+ */
        SAT_PLUS(0x09),
        /** Dim- */
        DIM_MINUS(0x0A),
        /** Dim+ */
        DIM_PLUS(0x0B),
        /** Slider */
        SLIDER(0x0C),
    }

    /**
     * The list of stick 3 buttons
     */
    enum class Stick3Button(
        var buttonCode: Int
    ) {
        /** ON/OFF */
        ON_OFF(0x01),
        /** Right */
        RIGHT(0x02),
        /** Scene */
        SCENE(0x03),
        /** Speed */
        SPEED(0x04),
        /** UNDO */
        UNDO(0x05),
        /** CANCEL */
        CANCEL(0x06),
        /** Left */
        LEFT(0x07),
        /** Dimmer Conf */
        DIMMER_CONF(0x08),
        /** Color Conf */
        COLOR_CONF(0x09),
        /** Slider Wheel */
        SLIDER_WHEEL(0x0A),
        /** OK*/
        OK(0x00),
    }

    /**
     * The list of available button events
     */
    enum class ButtonEvent(
        var buttonEventCode: Int
    ) {
        /** A click */
        EV_SINGLE_CLICK(0x01),

        /** Key was touched */
        EV_TOUCHED(0x02),

        /** Key was released */
        EV_RELEASED(0x03),

        /** Long touch */
        EV_LONG_TOUCH(0x05),

        /** Ultra long touch */
        EV_ULTRA_LONG(0x06),

        /** Move */
        EV_MOVE(0x07);

        companion object {
            /**
             * Get a ButtonEvent object from its value
             *
             * @param searchState The value to search for
             *
             * @return The ButtonEvent object or null if not found
             */
            fun fromValue(searchState: Int): ButtonEvent? {
                // Linear scan over the six events. 0x04 and any other unlisted code return null,
                // so callers must handle a missing event.
                for (state in ButtonEvent.values()) {
                    if (state.buttonEventCode == searchState) {
                        return state
                    }
                }
                return null
            }
        }
    }

}

/*
 * Builds the outgoing request for a Stick3 or Stick5 button action, sent under the STICK_BUTTON
 * opcode. The message holds a button id, an event code and a simulation value. toByteArray packs
 * them into a four-byte payload in constructor order. The nested enums list the numeric codes
 * callers may pass, though the constructor itself takes plain Ints.
 */
package com.gartaro.mobileappkit.remote.messages

import com.gartaro.mobileappkit.remote.OpCode
import com.gartaro.mobileappkit.remote.devices.DeviceIdentifier

class Stick3Stick5ButtonRemoteRequestMessage internal constructor(deviceIdentifier: com.gartaro.mobileappkit.remote.devices.DeviceIdentifier,
                                                                  val buttonId: Int,
                                                                  val buttonEvent: Int,
                                                                  val simulationValue: Int) : ATXMessage(deviceIdentifier) {
    override val opCode: OpCode = com.gartaro.mobileappkit.remote.OpCode.STICK_BUTTON

    override fun toByteArray(): ByteArray {
        // The order and widths fix the payload layout: one byte of button id, one byte of event,
        // then two bytes of simulation value, for 1 + 1 + 2 = 4 bytes.
        return buildByteArray {
            writeLEInt(buttonId, LENGTH_BUTTON_ID)
            writeLEInt(buttonEvent, LENGTH_BUTTON_EVENT)
            writeLEInt(simulationValue, LENGTH_SIMULATION_VALUE)
        }
    }

    companion object {

        const val LOG_TAG = "Stick3Stick5ButtonRemoteRequestMessage"

        private const val LENGTH_BUTTON_ID = 1
        private const val LENGTH_BUTTON_EVENT = 1
        private const val LENGTH_SIMULATION_VALUE = 2

    }

    /**
     * Codes run from 0 to 10, and OK carries 0 even though it is declared last, so send buttonCode
     * rather than the ordinal.
     */
    enum class Stick3Buttons constructor(var buttonCode: Int) {
        ON_OFF(1),
        RIGHT(2),
        SCENE(3),
        SPEED(4),
        UNDO(5),
        CANCEL(6),
        LEFT(7),
        DIMMER_CONF(8),
        COLOR_CONF(9),
        SLIDER_WHEEL(10),
        OK(0)
    }

    enum class ButtonEvents constructor(var buttonEventCode: Int) {
        EV_SINGLE_CLICK(1),
        EV_TOUCHED(2),
        EV_RELEASED(3),
        EV_LONG_TOUCH(5),
        EV_ULTRA_LONG(6),
        EV_MOVE(7)

    }

    enum class Stick5Buttons constructor(var buttonCode: Int) {
        ON_OFF(0),
        SCENE_1(1),
        SCENE_2(2),
        SCENE_3(3),
        SCENE_4(4),
        SCENE_5(5),
        SCENE_6(6),
        HAND(7),
        SAT_MINUS(8),
        SAT_PLUS(9),
        DIM_MINUS(10),
        DIM_PLUS(11),
        SLIDER(12);
    }

}

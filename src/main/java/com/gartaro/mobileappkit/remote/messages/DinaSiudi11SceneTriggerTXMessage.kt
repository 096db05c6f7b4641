/*
 * Serializes a scene trigger command as stamp, version, packet size, a one-byte command code and a
 * one-byte parameter size, followed by up to five optional parameters. Each parameter has a fixed
 * width, and a null parameter is left out with no placeholder, so every later byte moves forward.
 * The Trigger enum supplies the command code and a default paramSize that matches the widths of
 * the parameters that command uses. For SCENE_COLOR_SET, 2+1+2+2+2 = 9; for SCENE_HUE_SET, 2+1+3 =
 * 6.
 */
package com.gartaro.mobileappkit.remote.messages

import com.gartaro.mobileappkit.extensions.writeLEInt
import com.gartaro.mobileappkit.extensions.writeLELong
import com.gartaro.mobileappkit.remote.devices.DeviceIdentifier

class DinaSiudi11SceneTriggerTXMessage(

    val stamp: Long = STAMP,

    val version: Int,
    val sizeOfPacket: Int,
    val triggeringCommand: Trigger,
    val paramSize: Int = triggeringCommand.paramSize,

    val param1: Int? = null,
    val param2: Int? = null,
    val param3: Int? = null,
    val param4: Int? = null,
    val param5: Int? = null

) : AConnectedTXMessage() {

    companion object {
        const val LOG_TAG = "DinaSiudi11SceneTriggerTXMessage"
        private const val LENGTH_COMMAND = 1
        private const val LENGTH_PARAM_SIZE = 1
        const val STAMP = 12345678910L
    }

    /**
     * paramSize is the byte total of the leading parameters this command uses: 3 is param1 and
     * param2 (2+1), 5 adds a two-byte param3, and 0 means no parameters.
     */
    enum class Trigger(val cmdValue: Int, val paramSize: Int) {

        SCENE_STOP(0, 3),
        SCENE_START(1, 3),
        SCENE_RESUME(2, 3),
        SCENE_PAUSE(3, 3),
        SCENE_RESET(4, 3),

        SCENE_DIMMER_SET(5, 5),
        SCENE_SPEED_SET(6, 5),
        SCENE_COLOR_SET(7, 9),

        BLACK_OUT_OFF(8, 0),
        BLACK_OUT_ON(9, 0),

        SCENE_SATURATION_SET(10, 5),
        SCENE_HUE_SET(11, 6),
        SCENE_EXTRA_COLOR_SET(12, 7);

        companion object {

            const val LOG_TAG = "Triggers"

            fun param1Length(): Int = 2

            fun param2Length(): Int = 1

            /**
             * Only SCENE_HUE_SET widens param3 to three bytes; every other command uses the
             * two-byte param4Length. The match is on cmdValue.
             */
            fun param3Length( command: Trigger) : Int = when(command.cmdValue) {

                    SCENE_HUE_SET.cmdValue -> 3 // 24bit length.

                    else -> param4Length()

            }

            fun param4Length(): Int = 2

            fun param5Length(): Int = 2

        }

    }

    override val opCode: OpCode
        get() = OpCode.SCENE_TRIGGER

    override fun toByteArray(deviceIdentifier: DeviceIdentifier): ByteArray {

        return buildByteArray(deviceIdentifier) {

            writeLELong(stamp, LENGTH_STAMP)

            writeLEInt(version, LENGTH_VERSION)

            writeLEInt(sizeOfPacket, LENGTH_PACKET_SIZE)

            writeLEInt(triggeringCommand.cmdValue, LENGTH_COMMAND)

            writeLEInt(paramSize, LENGTH_PARAM_SIZE)

            // Parameters are written in order and any null is skipped, so passing param3 without
            // param2 would put param3 where param2 belongs.
            param1?.let{ writeLEInt(it, Trigger.param1Length()) }
            param2?.let{ writeLEInt(it, Trigger.param2Length()) }
            param3?.let{ writeLEInt(it, Trigger.param3Length(triggeringCommand)) }
            param4?.let{ writeLEInt(it, Trigger.param4Length()) }
            param5?.let{ writeLEInt(it, Trigger.param5Length()) }

        }

    }

}

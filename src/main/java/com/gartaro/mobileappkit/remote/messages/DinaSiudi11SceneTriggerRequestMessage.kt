/*
 * Builds the payload for a scene trigger command sent under the SCENE_TRIGGER op code. toByteArray
 * first writes a fixed header: an 8-byte stamp, a 2-byte version, a 2-byte packet size, then one
 * byte each for the command value and the parameter size. After the header it writes whichever of
 * the five optional parameters are non-null, in order. The nested Trigger enum maps each command
 * to its wire value and default parameter size, and its companion gives the width of each
 * parameter slot.
 */
package com.gartaro.mobileappkit.remote.messages

import com.gartaro.mobileappkit.remote.OpCode
import com.gartaro.mobileappkit.remote.devices.DeviceIdentifier

/**
 * A class to represent a Trigger Message of DinaSiudi11 to be sent to the server.
 */
class DinaSiudi11SceneTriggerRequestMessage(
        deviceIdentifier: DeviceIdentifier,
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
) : ATXMessage(deviceIdentifier) {
    override val opCode = OpCode.SCENE_TRIGGER

    /**
     * Converts the <c>Message</c> object to byte array; parameters that are null are not written
     */
    override fun toByteArray() = buildByteArray {
        // NOTE: Order of elements is important below. Please do not reorder them.
        writeLELong(stamp, 8)
        writeLEInt(version, 2)
        writeLEInt(sizeOfPacket , 2)
        writeLEInt(triggeringCommand.cmdValue, LENGTH_COMMAND)
        writeLEInt(paramSize, LENGTH_PARAM_SIZE)
        // Null parameters are skipped rather than written as zeros. The default paramSize matches
        // the summed widths of the slots a trigger uses, so SCENE_COLOR_SET with all five set
        // gives 2+1+2+2+2 = 9 bytes.
        param1?.let {
            writeLEInt(it, Trigger.param1Length())
        }
        param2?.let {
            writeLEInt(it, Trigger.param2Length())
        }
        param3?.let {
            writeLEInt(it, Trigger.param3Length(triggeringCommand))
        }
        param4?.let {
            writeLEInt(it, Trigger.param4Length())
        }
        param5?.let {
            writeLEInt(it, Trigger.param5Length())
        }
    }

    companion object {
        const val LOG_TAG = "DinaSiudi11SceneTriggerRequestMessage"
        const val STAMP = 12345678910L      // 64-bit

        private const val LENGTH_COMMAND = 1
        private const val LENGTH_PARAM_SIZE = 1
    }

    enum class Trigger(val cmdValue: Int, val paramSize: Int) {

        SCENE_STOP(0, 3),

        SCENE_START(1, 3),

        SCENE_RESUME(2, 3),

        SCENE_PAUSE(3, 3),

        SCENE_RESET(4, 3),

        SCENE_DIMMER_SET(5, 5),

        SCENE_SPEED_SET(6, 5),

        SCENE_COLOR_SET(7, 9),

        BLACK_OUT_OFF(8, 0 ),

        BLACK_OUT_ON(9, 0),

        SCENE_SATURATION_SET(10, 5),

        SCENE_HUE_SET(11, 6),

        SCENE_EXTRA_COLOR_SET(12, 7);

        companion object {
            const val LOG_TAG = "Triggers"

            /**
             * Only SCENE_HUE_SET widens the third parameter to 3 bytes, which is why its paramSize
             * is 6 (2 + 1 + 3) rather than 5.
             */
            fun param3Length(command: Trigger) = if(command.cmdValue == SCENE_HUE_SET.cmdValue) {
                3
            }
            else {
                2
            }

            fun param1Length() = 2
            fun param2Length() = 1
            fun param4Length() = 2
            fun param5Length() = 2
        }
    }

}

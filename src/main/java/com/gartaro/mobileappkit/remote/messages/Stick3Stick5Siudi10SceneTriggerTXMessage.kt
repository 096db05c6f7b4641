/*
 * Builds the outgoing scene-trigger frame. The constructor fixes the values, and toByteArray hands
 * them to buildByteArray along with the device identifier and a block that appends the payload
 * fields in wire order. Every numeric field is written little-endian with the width from the
 * companion constants, and the Triggers enum supplies the command byte.
 */
package com.gartaro.mobileappkit.remote.messages

import com.gartaro.mobileappkit.extensions.writeLEInt
import com.gartaro.mobileappkit.extensions.writePadding
import com.gartaro.mobileappkit.remote.devices.DeviceIdentifier

class Stick3Stick5Siudi10SceneTriggerTXMessage(
    val sceneId : Int,
    val zoneId : Int,
    val triggeringCommand : Triggers,
    val dimSatHueValue : Int,
    val speedValue : Int,
    val colorValue : Int
) : AConnectedTXMessage(
) {
    companion object {
        const val LOG_TAG = "Stick3Stick5Siudi10SceneTriggerTXMessage"

        /**
         * Byte widths of the payload fields; LENGTH_UNUSED is the run of padding written between
         * the speed and color values.
         */
        private const val LENGTH_UNUSED = 2
        private const val LENGTH_ZONE_ID = 1
        private const val LENGTH_TRIGGERING_COMMAND = 1
        private const val LENGTH_DIM_SAT_HUE_VALUE = 2
        private const val LENGTH_SPEED_VALUE = 2
        private const val LENGTH_COLOR_VALUE = 4
    }

    override val opCode = OpCode.SCENE_STATE

    override fun toByteArray(
        deviceIdentifier : DeviceIdentifier
    ): ByteArray {
        return buildByteArray(
            deviceIdentifier
        ) {
            // The order of these calls is the wire layout: scene id, zone (1 byte), command (1),
            // dim/sat/hue (2), speed (2), two padding bytes, then color (4). Moving one call
            // shifts every later field.
            writeLEInt(
                value = sceneId,
                numberOfBytes = LENGTH_SCENE_ID
            )
            writeLEInt(
                value = zoneId,
                numberOfBytes = LENGTH_ZONE_ID
            )
            writeLEInt(
                value = triggeringCommand.cmdValue,
                numberOfBytes = LENGTH_TRIGGERING_COMMAND
            )
            writeLEInt(
                value = dimSatHueValue,
                numberOfBytes = LENGTH_DIM_SAT_HUE_VALUE
            )
            writeLEInt(
                value = speedValue,
                numberOfBytes = LENGTH_SPEED_VALUE
            )
            writePadding(
                numberOfBytes = LENGTH_UNUSED
            )
            writeLEInt(
                value = colorValue,
                numberOfBytes = LENGTH_COLOR_VALUE
            )
        }
    }

    /**
     * The command byte sent is cmdValue, not the ordinal; the values run 0 to 11 in declaration
     * order.
     */
    enum class Triggers(val cmdValue : Int) {
        SCENE_OFF(
            cmdValue = 0
        ),
        SCENE_ON(
            cmdValue = 1
        ),
        SCENE_PAUSE_OFF(
            cmdValue = 2
        ),
        SCENE_PAUSE_ON(
            cmdValue = 3
        ),
        SCENE_RESET(
            cmdValue = 4
        ),
        SCENE_DIMMER_SET(
            cmdValue = 5
        ),
        SCENE_SPEED_SET(
            cmdValue = 6
        ),
        SCENE_COLOR_SET(
            cmdValue = 7
        ),
        BLACK_OUT_OFF(
            cmdValue = 8
        ),
        BLACK_OUT_ON(
            cmdValue = 9
        ),
        SCENE_SATURATION_SET(
            cmdValue = 10
        ),
        SCENE_HUE_SET(
            cmdValue = 11
        )
    }
}

/*
 * Builds the request that drives a scene on a Stick3, Stick5 or Siudi10 device, sent under the
 * SCENE_STATE opcode. All values are fixed at construction, and toByteArray lays them out as a
 * 14-byte payload. The Triggers enum lists command codes that fit the triggeringCommand byte.
 */
package com.gartaro.mobileappkit.remote.messages

import com.gartaro.mobileappkit.remote.OpCode
import com.gartaro.mobileappkit.remote.devices.DeviceIdentifier

class Stick3Stick5Siudi10SceneTriggerRequestMessage internal constructor(deviceIdentifier: com.gartaro.mobileappkit.remote.devices.DeviceIdentifier,
                                                                         val sceneId: Int,
                                                                         val zoneId: Int,
                                                                         val triggeringCommand: Int,
                                                                         val dimSatHueValue: Int,
                                                                         val speedValue: Int,
                                                                         val colorValue: Int) : ATXMessage(deviceIdentifier) {
    override val opCode: OpCode = com.gartaro.mobileappkit.remote.OpCode.SCENE_STATE

    override fun toByteArray(): ByteArray {
        // Layout: sceneId takes 2 bytes, zoneId 1, command 1, dim/sat/hue 2 and speed 2, then come
        // 2 padding bytes and color 4, so 2+1+1+2+2+2+4 = 14. Moving or resizing any write shifts
        // every later field.
        return buildByteArray {
            // scene id takes two bytes
            writeLEInt(sceneId, 2)
            writeLEInt(zoneId, LENGTH_ZONE_ID)
            writeLEInt(triggeringCommand, LENGTH_TRIGGERING_COMMAND)
            writeLEInt(dimSatHueValue, LENGTH_DIM_SAT_HUE_VALUE)
            writeLEInt(speedValue, LENGTH_SPEED_VALUE)
            // These two reserved bytes keep colorValue at offset 10 of the payload (2+1+1+2+2 = 8,
            // plus 2). Dropping them would move the color forward by two bytes.
            writePadding(LENGTH_UNUSED)
            writeLEInt(colorValue, LENGTH_COLOR_VALUE)
        }
    }

    companion object {

        const val LOG_TAG = "Stick3Stick5Siudi10SceneTriggerRequestMessage"

        private val LENGTH_ZONE_ID = 1
        private val LENGTH_TRIGGERING_COMMAND = 1
        private val LENGTH_DIM_SAT_HUE_VALUE = 2
        private val LENGTH_SPEED_VALUE = 2
        private val LENGTH_UNUSED = 2
        private val LENGTH_COLOR_VALUE = 4

    }

    /**
     * Codes run in sequence from 0x00 to 0x0B, and each fits in the single command byte.
     */
    enum class Triggers constructor(val cmdValue: Int) {
        SCENE_OFF(0x00),
        SCENE_ON(0x01),
        SCENE_PAUSE_OFF(0x02),
        SCENE_PAUSE_ON(0x03),
        SCENE_RESET(0x04),
        SCENE_DIMMER_SET(0x05),
        SCENE_SPEED_SET(0x06),
        SCENE_COLOR_SET(0x07),
        BLACK_OUT_OFF(0x08),
        BLACK_OUT_ON(0x09),
        SCENE_SATURATION_SET(0x0A),
        SCENE_HUE_SET(0x0B),
    }

}

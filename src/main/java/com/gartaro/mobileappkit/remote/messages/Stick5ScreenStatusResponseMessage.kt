/*
 * Represents a screen status report received from a Stick5 device under the UI_STATUS_V2 opcode.
 * The companion parse reads six fields in a fixed order from a ByteDataBuffer. It wraps them,
 * together with the device identifier, in a message whose fields are read-only. toFriendlyString
 * renders the same fields as labelled text lines. LedScenes lists scene codes that are each a
 * single bit.
 */
package com.gartaro.mobileappkit.remote.messages

import com.gartaro.mobileappkit.remote.ByteDataBuffer
import com.gartaro.mobileappkit.remote.OpCode
import com.gartaro.mobileappkit.remote.devices.DeviceIdentifier

class Stick5ScreenStatusResponseMessage(deviceIdentifier: com.gartaro.mobileappkit.remote.devices.DeviceIdentifier,
                                        val structureVersion: Int,
                                        val authenticationStatus: Int,
                                        val ledSceneState: Int,
                                        val red: Int,
                                        val green: Int,
                                        val blue: Int) :
        ARXMessage(MessageType.STICK5_SCREEN_STATUS, deviceIdentifier) {

    override val opCode: OpCode = com.gartaro.mobileappkit.remote.OpCode.UI_STATUS_V2


    override fun toFriendlyString(): String {
        return buildFriendlyString("  Structure version      : $structureVersion\n" +
                "  Authentication status  : " + authenticationStatus + "\n" +
                "  Led scene state        : " + ledSceneState + "\n" +
                "  Red                    : " + red + "\n" +
                "  Green                  : " + green + "\n" +
                "  Blue                   : " + blue + "\n")
    }

    companion object {

        const val LOG_TAG = "Stick5ScreenStatusResponseMessage"

        private const val LENGTH_STRUCTURE_VERSION = 2
        private const val LENGTH_AUTHENTICATION_STATUS = 1
        private const val LENGTH_LED_STATE = 1
        private const val LENGTH_RED = 1
        private const val LENGTH_GREEN = 1
        private const val LENGTH_BLUE = 1


        /**
         * Consumes 7 bytes in total: 2 for the structure version, then one each for authentication
         * status, LED scene state, red, green and blue. The return type is nullable, but this
         * method never returns null itself; a buffer that is too short is left to the
         * takeLEIntOrThrow calls.
         */
        fun parse(
            deviceIdentifier: DeviceIdentifier,
                  byteDataBuffer: ByteDataBuffer): Stick5ScreenStatusResponseMessage? {
            val structureVersion = byteDataBuffer.takeLEIntOrThrow(LENGTH_STRUCTURE_VERSION)
            val authenticationStatus = byteDataBuffer.takeLEIntOrThrow(LENGTH_AUTHENTICATION_STATUS)
            val ledSceneState = byteDataBuffer.takeLEIntOrThrow(LENGTH_LED_STATE)
            val red = byteDataBuffer.takeLEIntOrThrow(LENGTH_RED)
            val green = byteDataBuffer.takeLEIntOrThrow(LENGTH_GREEN)
            val blue = byteDataBuffer.takeLEIntOrThrow(LENGTH_BLUE)

            return Stick5ScreenStatusResponseMessage(deviceIdentifier, structureVersion, authenticationStatus, ledSceneState, red, green, blue)
        }

    }

    /**
     * The codes are the powers of two from 1 through 32, so each scene has its own bit within one
     * byte.
     */
    enum class LedScenes constructor(var code: Int) {
        LED_SCENE_1(1),
        LED_SCENE_2(2),
        LED_SCENE_3(4),
        LED_SCENE_4(8),
        LED_SCENE_5(16),
        LED_SCENE_6(32)


    }
}

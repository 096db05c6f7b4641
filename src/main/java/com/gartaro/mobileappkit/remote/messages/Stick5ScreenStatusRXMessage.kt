/*
 * Decodes a screen status frame into a message object. parse pulls six little-endian unsigned
 * fields off the ByteDataBuffer in fixed order, maps two of them to enums, and passes all values
 * to the constructor with the sender address and device identifier. The read order in parse is the
 * wire layout, so changing one width moves every later field. toFriendlyString turns the parsed
 * fields back into text for logs.
 */
package com.gartaro.mobileappkit.remote.messages

import com.gartaro.mobileappkit.remote.devices.DeviceIdentifier
import com.gartaro.mobileappkit.utils.ByteDataBuffer
import java.net.InetAddress

class Stick5ScreenStatusRXMessage(
    sourceAddress : InetAddress?,
    deviceIdentifier : DeviceIdentifier,
    val structureVersion : Int,
    val authenticationStatus : AuthenticationStatus,
    val ledSceneState : LedScene,
    val red : Int,
    val green : Int,
    val blue : Int
) : ARXMessage(
    MessageType.STICK5_SCREEN_STATUS,
    sourceAddress,
    deviceIdentifier
) {
    companion object {
        const val LOG_TAG = "Stick5ScreenStatusRXMessage"

        private const val LENGTH_STRUCTURE_VERSION = 2
        private const val LENGTH_AUTHENTICATION_STATUS = 1
        private const val LENGTH_LED_STATE = 1
        private const val LENGTH_RED = 1
        private const val LENGTH_GREEN = 1
        private const val LENGTH_BLUE = 1

        fun parse(
            sourceAddress : InetAddress?,
            deviceIdentifier : DeviceIdentifier,
            byteDataBuffer : ByteDataBuffer
        ) : Stick5ScreenStatusRXMessage {
            // The layout read here is 7 bytes: version (2), authentication status (1), LED scene
            // (1), then red, green and blue at one byte each.
            val structureVersion = byteDataBuffer.takeLEUIntOrThrow(
                LENGTH_STRUCTURE_VERSION
            )

            val authStatusValue = byteDataBuffer.takeLEUIntOrThrow(
                LENGTH_AUTHENTICATION_STATUS
            )
            // Mapping is left to AuthenticationStatus.fromValue; the raw byte is not kept on the
            // message.
            val authenticationStatus = AuthenticationStatus.fromValue(
                authStatusValue
            )

            val ledSceneValue = byteDataBuffer.takeLEUIntOrThrow(
                LENGTH_LED_STATE
            )
            val ledSceneState = LedScene.fromValue(
                ledSceneValue
            )

            val red = byteDataBuffer.takeLEUIntOrThrow(
                LENGTH_RED
            )
            val green = byteDataBuffer.takeLEUIntOrThrow(
                LENGTH_GREEN
            )
            val blue = byteDataBuffer.takeLEUIntOrThrow(
                LENGTH_BLUE
            )

            return Stick5ScreenStatusRXMessage(
                sourceAddress = sourceAddress,
                deviceIdentifier = deviceIdentifier,
                structureVersion = structureVersion,
                authenticationStatus = authenticationStatus,
                ledSceneState = ledSceneState,
                red = red,
                green = green,
                blue = blue
            )
        }
    }

    /**
     * Each scene code is a single bit, from 1 through 32. fromValue looks for an exact match, so a
     * byte with one bit set maps to that scene (4 gives LED_SCENE_3). A byte of 0, or a
     * combination such as 3, gives LED_SCENE_UNKNOWN.
     */
    enum class LedScene(
        var code : Int
    ) {
        LED_SCENE_UNKNOWN(
            code = -1
        ),
        LED_SCENE_1(
            code = 1 shl 0
        ),
        LED_SCENE_2(
            code = 1 shl 1
        ),
        LED_SCENE_3(
            code = 1 shl 2
        ),
        LED_SCENE_4(
            code = 1 shl 3
        ),
        LED_SCENE_5(
            code = 1 shl 4
        ),
        LED_SCENE_6(
            code = 1 shl 5
        );

        companion object {
            fun fromValue(
                searchState : Int
            ) = values().firstOrNull {
                    value -> return@firstOrNull value.code == searchState
            } ?: LED_SCENE_UNKNOWN
        }
    }

    override val opCode = OpCode.UI_STATUS_V2

    /**
     * Prints the numeric codes of the two enums rather than their names, so an unmatched LED scene
     * shows as -1.
     */
    override fun toFriendlyString(
    ) = super.buildFriendlyString(
        customString = "  Structure version      : $structureVersion\n"
            + "  Authentication status  : ${authenticationStatus.code}\n"
            + "  Led scene state        : ${ledSceneState.code}\n"
            + "  Red                    : $red\n"
            + "  Green                  : $green\n"
            + "  Blue                   : $blue\n"
    )
}

/*
 * Holds a short screen-status report received from a device and decodes it from a ByteDataBuffer.
 * The companion parse reads the version, scene id, scene name, zone id and zone name in that
 * order. It passes them to the constructor, which forwards the source address and device
 * identifier to ARXMessage with the SHORT_SCREEN_STATUS type. The nested enums name numeric
 * screen, mode and scene-state codes.
 */
package com.gartaro.mobileappkit.remote.messages

import com.gartaro.mobileappkit.remote.devices.DeviceIdentifier
import com.gartaro.mobileappkit.utils.ByteDataBuffer
import java.net.InetAddress

class ShortScreenStatusRXMessage(sourceAddress: InetAddress?,
                                 deviceIdentifier: DeviceIdentifier,
                                 val versionProtocol: Int,
                                 val currentSceneId: Int,
                                 val currentSceneName: String,
                                 var currentZoneId: Int,
                                 val currentZoneName: String)
    : ARXMessage(MessageType.SHORT_SCREEN_STATUS, sourceAddress, deviceIdentifier) {

    override val opCode: OpCode = OpCode.UI_STATUS_V2

    override fun toFriendlyString(): String = buildFriendlyString("  Version protocol      : $versionProtocol\n" +
            "  Current scene id      : $currentSceneId\n" +
            "  Current scene name    : $currentSceneName\n" +
            "  Current zone id       : $currentZoneId\n" +
            "  Current zone name     : $currentZoneName\n")


    companion object {

        const val LENGTH_MESSAGE = 37
        private const val LENGTH_VERSION_PROTOCOL = 1
        private const val LENGTH_SCENE_NAME = 11
        private const val LENGTH_ZONE_ID = 1
        private const val LENGTH_ZONE_NAME = 12

        const val LOG_TAG = "ShortScreenStatusRXMessage"

        // Constructor arguments are evaluated left to right, so the order of arguments here is the
        // field order in the payload. Each take call reads the next field at the stated width,
        // with numbers read as unsigned little-endian and names read as fixed-width strings.
        fun parse(sourceAddress: InetAddress?, deviceIdentifier: DeviceIdentifier, byteDataBuffer: ByteDataBuffer)
                : ShortScreenStatusRXMessage {

            return ShortScreenStatusRXMessage(sourceAddress,
                    deviceIdentifier,
                    byteDataBuffer.takeLEUIntOrThrow(LENGTH_VERSION_PROTOCOL),
                    byteDataBuffer.takeLEUIntOrThrow(LENGTH_SCENE_ID),
                    byteDataBuffer.takeStringOrThrow(LENGTH_SCENE_NAME),
                    byteDataBuffer.takeLEUIntOrThrow(LENGTH_ZONE_ID),
                    byteDataBuffer.takeStringOrThrow(LENGTH_ZONE_NAME))


        }


    }

    /**
     * Codes skip 7 and 8, so map a code through value rather than ordinal.
     */
    enum class ScreenCodes(val value : Int) {
        WELCOM(0),
        ZONE(1),
        SCENE(2),
        DIMMER(3),
        COLOR(4),
        SPEED(5),
        OFF_BLACKOUT(6),
        SHOW_LOADING(9),
        ERROR(10),
        SYSTEM(11),
        LIVE(12),
        RESTORE(13),
        CMY(14),
        EXTRA_COLOR(15)
    }

    /**
     * Above 6 these numbers do not line up with ScreenCodes: 9 is ERROR_MODE here but SHOW_LOADING
     * there, so the two enums are not interchangeable.
     */
    enum class ScreenCodesModes(val value: Int) {
        SCENE_STATUS(2),
        DIMMER_MODE(3),
        COLOR_MODE(4),
        SPEED_MODE(5),
        SCREEN_OFF(6),
        ERROR_MODE(9),
        LIVE_MODE(10),
        PC_MODE(11),
        EXTRA_COLOR_MODE(12)
    }

    enum class SceneState(val value : Int) {
        PLAY(0),
        PAUSE(1),
        OFF(2)
    }
}

package com.gartaro.mobileappkit.remote.messages

import com.gartaro.mobileappkit.remote.devices.DeviceIdentifier
import com.gartaro.mobileappkit.utils.ByteDataBuffer

import java.net.InetAddress

/**
 * Stick3 status screen frame
 * Command: UI_STATUS_V2
 *
 * @property versionProtocol Version for protocol check
 * @property currentSceneId Code of the current scene
 * @property currentSceneName Scene name that corresponds to the current scene
 * @property currentZoneId Identification code of the active zone on the Stick3.
 * @property currentZoneName Zone name that corresponds to the current zone
 * @property dimmerValue Dimmer value on Stick3
 * @property red Red value on Stick3
 * @property green Green value on Stick3
 * @property blue Blue value on Stick3
 * @property speedValue Speed value on Stick3
 * @property speedOn Speed knob state
 * @property colorOn Color knob state
 * @property dimmerOn Dimmer knob state
 * @property clientNumber Stick3 number
 * @property liveMode Current status of Live mode
 * @property screenCode Current displayed screen on the Stick3
 * @property ledStatus ON/OFF status of the LEDs
 * @property zoneNumber Number of active zones
 * @property sceneStatus Current scene status
 * @property imageDisplayed Image currently displayed on the Stick3 screen
 * @property imageFull Full scene image currently loaded on the Stick3 screen
 * @property extraColorId1 Identifier of first extra color effect
 * @property extraColorValue1 Value of first extra color effect
 * @property extraColorId2 Identifier of second effect
 * @property extraColorValue2 Value of second effect
 * @property extraColorId3 Identifier of third effect
 * @property extraColorValue3 Value of third effect
 * @property authenticationStatus Authentication status of the connection
 */
class Stick3ScreenStatusRXMessage(
    sourceAddress: InetAddress?,
    deviceIdentifier: DeviceIdentifier,
    val versionProtocol: Int,
    val currentSceneId: Int,
    val currentSceneName: String,
    val currentZoneId: Int,
    val currentZoneName: String,
    val dimmerValue: Int,
    val red: Int,
    val green: Int,
    val blue: Int,
    val speedValue: Int,
    val speedOn: Int,
    val colorOn: Int,
    val dimmerOn: Int,
    val clientNumber: Int,
    val liveMode: Int,
    val screenCode: Int,
    val ledStatus: Int,
    val zoneNumber: Int,
    val sceneStatus: Int,
    val imageDisplayed: Int,
    val imageFull: Int,
    val extraColorId1: Int,
    val extraColorValue1: Int,
    val extraColorId2: Int,
    val extraColorValue2: Int,
    val extraColorId3: Int,
    val extraColorValue3: Int,
    val authenticationStatus: AuthenticationStatus
) :
    ARXMessage(
        type = MessageType.STICK3_SCREEN_STATUS,
        sourceAddress = sourceAddress,
        deviceIdentifier = deviceIdentifier
    ) {

    override fun toFriendlyString(): String =
        buildFriendlyString(
            "  Version protocol      : $versionProtocol\n" +
                    "  Current scene id      : $currentSceneId\n" +
                    "  Current scene name    : $currentSceneName\n" +
                    "  Current zone id       : $currentZoneId\n" +
                    "  Current zone name     : $currentZoneName\n" +
                    "  Dimmer value          : $dimmerValue\n" +
                    "  Red                   : $red\n" +
                    "  Green                 : $green\n" +
                    "  Blue                  : $blue\n" +
                    "  Speed value           : $speedValue\n" +
                    "  Speed on              : $speedOn\n" +
                    "  Color on              : $colorOn\n" +
                    "  Dimmer on             : $dimmerOn\n" +
                    "  Client number         : $clientNumber\n" +
                    "  Live mode             : $liveMode\n" +
                    "  Screen code           : $screenCode\n" +
                    "  Led status            : $ledStatus\n" +
                    "  Zone number           : $zoneNumber\n" +
                    "  Scene status          : $sceneStatus\n" +
                    "  Image displayed       : $imageDisplayed\n" +
                    "  Image full            : $imageFull\n" +
                    "  Extra color id 1      : $extraColorId1\n" +
                    "  Extra color value 1   : $extraColorValue1\n" +
                    "  Extra color id 2      : $extraColorId2\n" +
                    "  Extra color value 2   : $extraColorValue2\n" +
                    "  Extra color id 3      : $extraColorId3\n" +
                    "  Extra color value 3   : $extraColorValue3\n" +
                    "  Authentication status : ${authenticationStatus.code}\n"
        )

    /**
     * The field layout read in parse belongs to this op code.
     */
    override val opCode: OpCode = OpCode.UI_STATUS_V2

    companion object {
        const val LOG_TAG = "Stick3ScreenStatusRXMessage"

        /**
         * Width in bytes of each field as read in parse. The 2-byte scene id has no constant here.
         */
        private const val LENGTH_VERSION_PROTOCOL = 1
        private const val LENGTH_ZONE_ID = 1
        private const val LENGTH_ZONE_NAME = 12
        private const val LENGTH_SCENE_NAME = 12
        private const val LENGTH_DIMMER_VALUE = 2
        private const val LENGTH_RED = 1
        private const val LENGTH_GREEN = 1
        private const val LENGTH_BLUE = 1
        private const val LENGTH_SPEED_VALUE = 2
        private const val LENGTH_SPEED_ON = 1
        private const val LENGTH_COLOR_ON = 1
        private const val LENGTH_DIMMER_ON = 1
        private const val LENGTH_CLIENT_NUMBER = 1
        private const val LENGTH_LIVE_MODE = 1
        private const val LENGTH_SCREEN_CODE = 1
        private const val LENGTH_LED_STATUS = 1
        private const val LENGTH_ZONE_NUMBER = 1
        private const val LENGTH_SCENE_STATUS = 1
        private const val LENGTH_IMAGE_DISPLAYED = 1
        private const val LENGTH_IMAGE_FULL = 1
        private const val LENGTH_EXTRA_COLOR_ID_1 = 2
        private const val LENGTH_EXTRA_COLOR_VALUE_1 = 1
        private const val LENGTH_EXTRA_COLOR_ID_2 = 2
        private const val LENGTH_EXTRA_COLOR_VALUE_2 = 1
        private const val LENGTH_EXTRA_COLOR_ID_3 = 2
        private const val LENGTH_EXTRA_COLOR_VALUE_3 = 1
        private const val LENGTH_AUTHENTICATION_STATUS = 1

        fun parse(
            sourceAddress: InetAddress?,
            deviceIdentifier: DeviceIdentifier,
            byteDataBuffer: ByteDataBuffer
        ): Stick3ScreenStatusRXMessage {
            // Fields are read back to back in this exact order with no padding, so moving or
            // resizing one read shifts every later field. The reads here take 56 bytes in all: the
            // scene name starts at offset 3, the zone name at offset 16, and the authentication
            // status is the last byte, at offset 55.
            val versionProtocol = byteDataBuffer.takeLEUIntOrThrow(LENGTH_VERSION_PROTOCOL)
            // The scene id is sent on 2 bytes
            val currentSceneId = byteDataBuffer.takeLEUIntOrThrow(LENGTH_SCENE_ID)
            // Fixed 12-byte field. The scene name always takes the whole width whatever its text
            // length, so the zone id always starts 12 bytes later.
            val currentSceneName = byteDataBuffer.takeStringOrThrow(LENGTH_SCENE_NAME)
            val currentZoneId = byteDataBuffer.takeLEUIntOrThrow(LENGTH_ZONE_ID)
            val currentZoneName = byteDataBuffer.takeStringOrThrow(LENGTH_ZONE_NAME)
            // Multi-byte values are little-endian: dimmer bytes 0x10 0x02 give 0x0210 = 528. The
            // speed value and the three extra color ids are read the same way.
            val dimmerValue = byteDataBuffer.takeLEUIntOrThrow(LENGTH_DIMMER_VALUE)
            val red = byteDataBuffer.takeLEUIntOrThrow(LENGTH_RED)
            val green = byteDataBuffer.takeLEUIntOrThrow(LENGTH_GREEN)
            val blue = byteDataBuffer.takeLEUIntOrThrow(LENGTH_BLUE)
            val speedValue = byteDataBuffer.takeLEUIntOrThrow(LENGTH_SPEED_VALUE)
            val speedOn = byteDataBuffer.takeLEUIntOrThrow(LENGTH_SPEED_ON)
            val colorOn = byteDataBuffer.takeLEUIntOrThrow(LENGTH_COLOR_ON)
            val dimmerOn = byteDataBuffer.takeLEUIntOrThrow(LENGTH_DIMMER_ON)
            val clientNumber = byteDataBuffer.takeLEUIntOrThrow(LENGTH_CLIENT_NUMBER)
            val liveMode = byteDataBuffer.takeLEUIntOrThrow(LENGTH_LIVE_MODE)
            val screenCode = byteDataBuffer.takeLEUIntOrThrow(LENGTH_SCREEN_CODE)
            val ledStatus = byteDataBuffer.takeLEUIntOrThrow(LENGTH_LED_STATUS)
            val zoneNumber = byteDataBuffer.takeLEUIntOrThrow(LENGTH_ZONE_NUMBER)
            val sceneStatus = byteDataBuffer.takeLEUIntOrThrow(LENGTH_SCENE_STATUS)
            val imageDisplayed = byteDataBuffer.takeLEUIntOrThrow(LENGTH_IMAGE_DISPLAYED)
            val imageFull = byteDataBuffer.takeLEUIntOrThrow(LENGTH_IMAGE_FULL)
            // Each extra color entry is a 2-byte id followed by a 1-byte value. That makes 3 bytes
            // per entry and 9 bytes for the three entries.
            val extraColorId1 = byteDataBuffer.takeLEUIntOrThrow(LENGTH_EXTRA_COLOR_ID_1)
            val extraColorValue1 = byteDataBuffer.takeLEUIntOrThrow(LENGTH_EXTRA_COLOR_VALUE_1)
            val extraColorId2 = byteDataBuffer.takeLEUIntOrThrow(LENGTH_EXTRA_COLOR_ID_2)
            val extraColorValue2 = byteDataBuffer.takeLEUIntOrThrow(LENGTH_EXTRA_COLOR_VALUE_2)
            val extraColorId3 = byteDataBuffer.takeLEUIntOrThrow(LENGTH_EXTRA_COLOR_ID_3)
            val extraColorValue3 = byteDataBuffer.takeLEUIntOrThrow(LENGTH_EXTRA_COLOR_VALUE_3)
            // Only this field is turned into a type. Every other status field, screenCode and
            // sceneStatus included, keeps its raw number, so values missing from the enums below
            // are still passed on as read.
            val authenticationStatusValue = byteDataBuffer.takeLEUIntOrThrow(LENGTH_AUTHENTICATION_STATUS)
            val authenticationStatus = AuthenticationStatus.fromValue(authenticationStatusValue)

            return Stick3ScreenStatusRXMessage(
                sourceAddress = sourceAddress,
                deviceIdentifier = deviceIdentifier,
                versionProtocol = versionProtocol,
                currentSceneId = currentSceneId,
                currentSceneName = currentSceneName,
                currentZoneId = currentZoneId,
                currentZoneName = currentZoneName,
                dimmerValue = dimmerValue,
                red = red,
                green = green,
                blue = blue,
                speedValue = speedValue,
                speedOn = speedOn,
                colorOn = colorOn,
                dimmerOn = dimmerOn,
                clientNumber = clientNumber,
                liveMode = liveMode,
                screenCode = screenCode,
                ledStatus = ledStatus,
                zoneNumber = zoneNumber,
                sceneStatus = sceneStatus,
                imageDisplayed = imageDisplayed,
                imageFull = imageFull,
                extraColorId1 = extraColorId1,
                extraColorValue1 = extraColorValue1,
                extraColorId2 = extraColorId2,
                extraColorValue2 = extraColorValue2,
                extraColorId3 = extraColorId3,
                extraColorValue3 = extraColorValue3,
                authenticationStatus = authenticationStatus
            )
        }
    }

    /**
     * @property value The screen code value
     */
    enum class ScreenCode(val value: Int) {
        /**
         * Codes 0x07 and 0x08 have no entry here, so a screenCode of either value matches no
         * constant.
         */
        WELCOM(0x00),
        ZONE(0x01),
        SCENE(0x02),
        DIMMER(0x03),
        COLOR(0x04),
        SPEED(0x05),
        OFF_BLACKOUT(0x06),
        SHOW_LOADING(0x09),
        ERROR(0x0A),
        SYSTEM(0x0B),
        LIVE(0x0C),
        RESTORE(0x0D),
        CMY(0x0E),
        EXTRA_COLOR(0x0F)
    }

    /**
     * @property value The screen codes mode value
     */
    enum class ScreenCodesMode(val value: Int) {
        /**
         * The same number means a different thing here than in ScreenCode: 0x09 is ERROR_MODE here
         * but SHOW_LOADING there, and 0x0A is LIVE_MODE here but ERROR there. Match a raw value
         * against the table that belongs to its field.
         */
        SCENE_STATUS(0x02),
        DIMMER_MODE(0x03),
        COLOR_MODE(0x04),
        SPEED_MODE(0x05),
        SCREEN_OFF(0x06),
        ERROR_MODE(0x09),
        LIVE_MODE(0x0A),
        PC_MODE(0x0B),
        EXTRA_COLOR_MODE(0x0C)
    }

    /**
     * @property value The scene state value
     */
    enum class SceneState(val value: Int) {
        /**
         * sceneStatus is kept as a raw Int. parse does not map it to this enum.
         */
        PLAY(0x00),
        PAUSE(0x01),
        OFF(0x02)
    }
}

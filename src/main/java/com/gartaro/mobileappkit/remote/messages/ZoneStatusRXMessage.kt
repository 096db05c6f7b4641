/*
 * Decodes a zone status reply from a device into a message with fixed fields. The companion parse
 * reads each field from a ByteDataBuffer in turn, each with its own byte width. It then passes the
 * values, with the source address and device identifier, to the constructor, which tags the
 * message as ZONE_STATUS_RESPONSE. SceneState turns the raw state number into an enum.
 * toFriendlyString lists every field for logs or display.
 */
package com.gartaro.mobileappkit.remote.messages

import com.gartaro.mobileappkit.remote.devices.DeviceIdentifier
import com.gartaro.mobileappkit.utils.ByteDataBuffer

import java.net.InetAddress

class ZoneStatusRXMessage(
        sourceAddress: InetAddress?,
        deviceIdentifier: DeviceIdentifier,
        val stamp: Long,
        val zoneID: Int,
        val runningScene: Int,
        val sceneState: SceneState,
        val dimmer: Int,
        val speed: Int,
        val colorRGB: Int,
        val colorSaturation: Int,
        val extraColor1: Int,
        val extraColor2: Int,
        val extraColor3: Int
) : ARXMessage(MessageType.ZONE_STATUS_RESPONSE, sourceAddress, deviceIdentifier) {

    companion object {
        const val LOG_TAG = "ZoneStatusRXMessage"
        /**
         * Each take call continues where the previous one stopped, so the reads must stay in this
         * order. After the stamp, the fields use 22 bytes in all: nine 2-byte fields plus the
         * 4-byte color.
         */
        fun parse(
                sourceAddress: InetAddress?,
                deviceIdentifier: DeviceIdentifier,
                byteDataBuffer: ByteDataBuffer
        ): ZoneStatusRXMessage {

            val stamp = byteDataBuffer.takeLELongOrThrow(LENGTH_STAMP)
            val zoneID = byteDataBuffer.takeLEUIntOrThrow(LENGTH_ZONE_ID)
            val runningScene = byteDataBuffer.takeLEUIntOrThrow(LENGTH_RUNNING_SCENE)
            // The raw state is mapped at once and only the enum is kept. A value outside 0 to 2,
            // such as 7, is stored as UNKNOWN and its number is lost.
            val sceneState = SceneState.fromValue(byteDataBuffer.takeLEUIntOrThrow(LENGTH_SCENE_STATE))
            val dimmer = byteDataBuffer.takeLEUIntOrThrow(LENGTH_DIMMER)
            val speed = byteDataBuffer.takeLEUIntOrThrow(LENGTH_SPEED)
            // Color is the only 4-byte field. All other fields after the stamp take 2 bytes.
            val colorRGB = byteDataBuffer.takeLEUIntOrThrow(LENGTH_COLOR_RGB)
            val colorSaturation = byteDataBuffer.takeLEUIntOrThrow(LENGTH_COLOR_SATURATION)
            val extraColor1 = byteDataBuffer.takeLEUIntOrThrow(LENGTH_EXTRA_COLOR_1)
            val extraColor2 = byteDataBuffer.takeLEUIntOrThrow(LENGTH_EXTRA_COLOR_2)
            val extraColor3 = byteDataBuffer.takeLEUIntOrThrow(LENGTH_EXTRA_COLOR_3)

            return ZoneStatusRXMessage(
                    sourceAddress, deviceIdentifier, stamp, zoneID,
                    runningScene, sceneState, dimmer, speed, colorRGB,
                    colorSaturation, extraColor1, extraColor2, extraColor3
            )
        }

        /**
         * These widths must match the order and sizes the sender writes. Changing one shifts every
         * later field.
         */
        private const val LENGTH_ZONE_ID = 2
        private const val LENGTH_RUNNING_SCENE = 2
        private const val LENGTH_SCENE_STATE = 2
        private const val LENGTH_DIMMER = 2
        private const val LENGTH_SPEED = 2
        private const val LENGTH_COLOR_RGB = 4
        private const val LENGTH_COLOR_SATURATION = 2
        private const val LENGTH_EXTRA_COLOR_1 = 2
        private const val LENGTH_EXTRA_COLOR_2 = 2
        private const val LENGTH_EXTRA_COLOR_3 = 2
    }

    override val opCode: OpCode = OpCode.ZONE_STATUS

    /**
     * Scene state is printed as its stateInt, not the number that was read, so an unmatched state
     * shows as -1.
     */
    override fun toFriendlyString(): String =
        buildFriendlyString(
                "  Stamp             : $stamp\n" +
                        "  Zone id           : $zoneID\n" +
                        "  Running scene     : $runningScene\n" +
                        "  Scene state       : ${sceneState.stateInt}\n" +
                        "  Dimmer            : $dimmer\n" +
                        "  Speed             : $speed\n" +
                        "  Color rgb         : $colorRGB\n" +
                        "  Color saturation  : $colorSaturation\n" +
                        "  Extra color 1     : $extraColor1\n" +
                        "  Extra color 2     : $extraColor2\n" +
                        "  Extra color 3     : $extraColor3\n"
        )

    /**
     * Represents scenes state: UNKNOWN, RUNNING, PAUSED, STOPPED
     */
    enum class SceneState(val stateInt: Int) {
        // UNKNOWN is both the fallback for unmatched input and the result for -1 itself, so the
        // two cases cannot be told apart.
        UNKNOWN(-1),
        RUNNING(0),
        PAUSED(1),
        STOPPED(2);

        companion object {
            /**
             * Searches the constants in declaration order and returns the first one whose stateInt
             * is equal, so 1 gives PAUSED. When nothing matches it returns UNKNOWN instead of
             * throwing.
             */
            fun fromValue(searchState: Int): SceneState {
                for (state in SceneState.values()) {
                    if (state.stateInt == searchState) {
                        return state
                    }
                }
                return UNKNOWN
            }
        }
    }
}

/*
 * Decodes a scene status response from a ByteDataBuffer into a message that holds the header
 * fields and a list of typed status items, and renders that message as readable text. The
 * companion parse reads the fixed header first. For each declared status it then reads a one-byte
 * id and maps it through Status.from to an enum constant, whose parseItem delegates to the parse
 * of the matching AStatusItem subclass. Finally it skips to the end of the packet. Every item
 * parser consumes its own bytes from the one shared buffer, so items must be read in wire order.
 */
package com.gartaro.mobileappkit.remote.messages

import com.gartaro.mobileappkit.remote.ByteDataBuffer
import com.gartaro.mobileappkit.remote.OpCode
import com.gartaro.mobileappkit.remote.devices.DeviceIdentifier
import com.gartaro.mobileappkit.utils.Logger

/**
 * statusCount is the count as read from the wire, while statusItemList holds only the items that
 * decoded, so the list can be shorter than statusCount; stamp falls back to AMessage.defaultStamp
 * when the message is built outside parse.
 */
class SceneStatusResponseMessage(
    deviceIdentifier: DeviceIdentifier,
    val stamp: Long = AMessage.defaultStamp,
    val version: Int,
    val packetSize: Int,
    val sceneId: Int,
    val statusCount: Int,
    val statusItemList: List<AStatusItem>
) : ARXMessage(
    MessageType.SCENE_STATUS_RESPONSE, deviceIdentifier
) {

    override val opCode = OpCode.SCENE_STATUS

    /**
     * Writes the header lines in a fixed order, then one line per item in list order, and hands
     * the result to buildFriendlyString.
     */
    override fun toFriendlyString(): String {
        var s = ""
        s += "  Stamp             : $stamp\n"
        s += "  Version           : $version\n"
        s += "  Packet size       : $packetSize\n"
        s += "  Scene id          : $sceneId\n"
        s += "  Status count      : $statusCount\n"
        for (statusItem in statusItemList) {
            s += statusItem.toFriendlyString()
        }
        return buildFriendlyString(s)
    }

    /**
     * statusId is the id byte that precedes each item on the wire, and each constant overrides
     * parseItem to call the parse of its own item class.
     */
    enum class Status(
        val statusId: Int,
        /** Length of the parameter in bytes for each status. */
        val parameterByteCount: Int
    ) {
        SCENE_STATE(0, 1) {
            override fun parseItem(byteDataBuffer: ByteDataBuffer): SceneStatus? {
                return SceneStatus.parse(byteDataBuffer)
            }
        },
        DIMMER_VALUE(1, 2) {
            override fun parseItem(byteDataBuffer: ByteDataBuffer): DimmerStatus {
                return DimmerStatus.parse(byteDataBuffer)
            }
        },
        SPEED_VALUE(2, 2) {
            override fun parseItem(byteDataBuffer: ByteDataBuffer): SpeedStatus {
                return SpeedStatus.parse(byteDataBuffer)
            }
        },
        COLOUR_VALUE(3, 3) {
            override fun parseItem(byteDataBuffer: ByteDataBuffer): ColourStatus {
                return ColourStatus.parse(byteDataBuffer)
            }
        },
        BLACKOUT_STATE(4, 1) {
            override fun parseItem(byteDataBuffer: ByteDataBuffer): BlackoutStatus? {
                return BlackoutStatus.parse(byteDataBuffer)
            }
        },
        SATURATION_VALUE(5, 1) {
            override fun parseItem(byteDataBuffer: ByteDataBuffer): SaturationStatus {
                return SaturationStatus.parse(byteDataBuffer)
            }
        },
        HUE_VALUE(6, 1) {
            override fun parseItem(byteDataBuffer: ByteDataBuffer): HueStatus {
                return HueStatus.parse(byteDataBuffer)
            }
        },
        EXTRA_COLOUR_VALUE(7, 2) {
            override fun parseItem(byteDataBuffer: ByteDataBuffer): ExtraColourStatus {
                return ExtraColourStatus.parse(byteDataBuffer)
            }
        },
        PRIORITY_VALUE(8, 1) {
            override fun parseItem(byteDataBuffer: ByteDataBuffer): PriorityStatus {
                return PriorityStatus.parse(byteDataBuffer)
            }
        },
        ZONE_INDEX(9, 1) {
            override fun parseItem(byteDataBuffer: ByteDataBuffer): ZoneStatus {
                return ZoneStatus.parse(byteDataBuffer)
            }
        };

        /**
         * Returns null only for SceneStatus and BlackoutStatus, when the byte they take maps to no
         * State; every other constant always yields an item.
         */
        abstract fun parseItem(byteDataBuffer: ByteDataBuffer): AStatusItem?

        companion object {
            const val LOG_TAG = "Status"

            // Linear scan over the constants, for example from(3) gives COLOUR_VALUE and from(10)
            // gives null.
            fun from(statusId: Int): Status? {
                for (status in values()) {
                    if (status.statusId == statusId) {
                        return status
                    }
                }
                return null
            }
        }
    }

    /**
     * Sealed, so the item types are exactly the subclasses nested in this class.
     */
    sealed class AStatusItem {
        abstract fun toFriendlyString(): String
    }

    class SceneStatus(val state: State) : AStatusItem() {

        override fun toFriendlyString(): String {
            return "  Scene status      : $state\n"
        }

        enum class State(val stateInt: Int) {
            RUNNING(0),
            PAUSED(1),
            STOPPED(2),
            STOPPING(3);

            companion object {
                /**
                 * Maps 0 to 3 onto the constants, for example from(1) gives PAUSED and from(4)
                 * gives null.
                 */
                fun from(stateInt: Int): State? {
                    for (state in values()) {
                        if (state.stateInt == stateInt) {
                            return state
                        }
                    }
                    return null
                }
            }
        }

        companion object {
            private const val LENGTH_STATE_INT = 1

            /**
             * The state byte is taken before the lookup, so an unmapped value such as 7 still
             * advances the buffer by one byte and returns null.
             */
            fun parse(byteDataBuffer: ByteDataBuffer): SceneStatus? {
                val stateInt = byteDataBuffer.takeLEIntOrThrow(LENGTH_STATE_INT)
                val state = State.from(stateInt)
                return state?.let(::SceneStatus)
            }
        }
    }

    class DimmerStatus(val dimmer: Int) : AStatusItem() {

        override fun toFriendlyString(): String {
            return "  Dimmer            : $dimmer\n"
        }

        companion object {
            private const val LENGTH_DIMMER = 2

            fun parse(byteDataBuffer: ByteDataBuffer): DimmerStatus {
                val dimmer = byteDataBuffer.takeLEIntOrThrow(LENGTH_DIMMER)
                return DimmerStatus(dimmer)
            }
        }
    }

    class SpeedStatus(val speed: Int) : AStatusItem() {

        override fun toFriendlyString(): String {
            return "  Speed             : $speed\n"
        }

        companion object {
            private const val LENGTH_SPEED = 2

            fun parse(byteDataBuffer: ByteDataBuffer): SpeedStatus {
                val speed = byteDataBuffer.takeLEIntOrThrow(LENGTH_SPEED)
                return SpeedStatus(speed)
            }
        }
    }

    class ColourStatus(val red: Int, val green: Int, val blue: Int) : AStatusItem() {

        override fun toFriendlyString(): String {
            return "  Colour            : ($red, $green, $blue )\n"
        }

        companion object {
            private const val LENGTH_COLOUR_COMPONENT = 2

            /**
             * Takes six bytes in all, two each for red, green and blue in that order.
             */
            fun parse(byteDataBuffer: ByteDataBuffer): ColourStatus {
                val red = byteDataBuffer.takeLEIntOrThrow(LENGTH_COLOUR_COMPONENT)
                val green = byteDataBuffer.takeLEIntOrThrow(LENGTH_COLOUR_COMPONENT)
                val blue = byteDataBuffer.takeLEIntOrThrow(LENGTH_COLOUR_COMPONENT)
                return ColourStatus(red, green, blue)
            }
        }
    }

    class BlackoutStatus(val state: State) : AStatusItem() {

        override fun toFriendlyString(): String {
            return "  Blackout status   : $state\n"
        }

        enum class State(val stateInt: Int) {
            OFF(0),
            ON(1);

            companion object {
                /**
                 * Only 0 (OFF) and 1 (ON) map; any other value gives null.
                 */
                fun from(stateInt: Int): State? {
                    for (state in values()) {
                        if (state.stateInt == stateInt) {
                            return state
                        }
                    }
                    return null
                }
            }
        }

        companion object {
            private const val LENGTH_STATE_INT = 1

            /**
             * As in SceneStatus, the byte is consumed even when State.from finds no match and null
             * is returned.
             */
            fun parse(byteDataBuffer: ByteDataBuffer): BlackoutStatus? {
                val stateInt = byteDataBuffer.takeLEIntOrThrow(LENGTH_STATE_INT)
                val state = State.from(stateInt)
                return state?.let(::BlackoutStatus)
            }
        }
    }

    class SaturationStatus(val saturation: Int) : AStatusItem() {

        override fun toFriendlyString(): String {
            return "  Saturation        : $saturation\n"
        }

        companion object {
            private const val LENGTH_SATURATION = 2

            fun parse(byteDataBuffer: ByteDataBuffer): SaturationStatus {
                val saturation = byteDataBuffer.takeLEIntOrThrow(LENGTH_SATURATION)
                return SaturationStatus(saturation)
            }
        }
    }

    class HueStatus(val hue: Int) : AStatusItem() {

        override fun toFriendlyString(): String {
            return "  Hue               : $hue\n"
        }

        companion object {
            private const val LENGTH_HUE = 3

            /**
             * The hue is taken from three bytes.
             */
            fun parse(byteDataBuffer: ByteDataBuffer): HueStatus {
                val hue = byteDataBuffer.takeLEIntOrThrow(LENGTH_HUE)
                return HueStatus(hue)
            }
        }
    }

    class ExtraColourStatus(val index: Int, val value: Int) : AStatusItem() {

        override fun toFriendlyString(): String {
            return "  Extra colour      : ($index, $value)\n"
        }

        companion object {
            private const val LENGTH_INDEX = 2
            private const val LENGTH_VALUE = 2

            /**
             * Takes four bytes, index first and then value.
             */
            fun parse(byteDataBuffer: ByteDataBuffer): ExtraColourStatus {
                val index = byteDataBuffer.takeLEIntOrThrow(LENGTH_INDEX)
                val value = byteDataBuffer.takeLEIntOrThrow(LENGTH_VALUE)
                return ExtraColourStatus(index, value)
            }
        }
    }

    class PriorityStatus(val priority: Int) : AStatusItem() {

        override fun toFriendlyString(): String {
            return "  Priority          : $priority\n"
        }

        companion object {
            private const val LENGTH_PRIORITY = 2

            fun parse(byteDataBuffer: ByteDataBuffer): PriorityStatus {
                val priority = byteDataBuffer.takeLEIntOrThrow(LENGTH_PRIORITY)
                return PriorityStatus(priority)
            }
        }
    }

    class ZoneStatus(val zoneIndex: Int) : AStatusItem() {

        override fun toFriendlyString(): String {
            return "  Zone index        : $zoneIndex\n"
        }

        companion object {
            private const val LENGTH_ZONE_INDEX = 2

            fun parse(byteDataBuffer: ByteDataBuffer): ZoneStatus {
                val zoneIndex = byteDataBuffer.takeLEIntOrThrow(LENGTH_ZONE_INDEX)
                return ZoneStatus(zoneIndex)
            }
        }
    }

    companion object {
        const val LOG_TAG = "SceneStatusResponseMessage"

        private const val LENGTH_STATUS_ID = 1

        /**
         * The header is an 8-byte stamp, then 2-byte version, packetSize and sceneId fields, then
         * a 1-byte statusCount, so 15 bytes precede the first status item.
         */
        fun parse(
            deviceIdentifier: DeviceIdentifier,
            byteDataBuffer: ByteDataBuffer
        ): SceneStatusResponseMessage {
            val stamp = byteDataBuffer.takeLELongOrThrow(8)
            val version = byteDataBuffer.takeLEIntOrThrow(2)
            val packetSize = byteDataBuffer.takeLEIntOrThrow(2)
            val sceneId = byteDataBuffer.takeLEIntOrThrow(2)
            val statusCount = byteDataBuffer.takeLEIntOrThrow(1)
            // Capacity is the declared count, which is an upper bound because skipped entries are
            // never added.
            val statusItemList = ArrayList<AStatusItem>(statusCount)
            // This guard is required because a do-while runs its body before testing, so a
            // statusCount of 0 would otherwise still take an id byte.
            if (statusCount > 0) {
                var i = 0
                // i is incremented at the top, so the body runs exactly statusCount times: with a
                // count of 2, i becomes 1 (1 < 2, loop again) and then 2 (stop).
                do {
                    i++
                    val statusId = byteDataBuffer.takeLEIntOrThrow(LENGTH_STATUS_ID)
                    // When the id is unknown, only its id byte has been taken and none of its
                    // parameter bytes, so the next pass reads the byte that follows as an id.
                    val status = Status.from(statusId)

                    // Parse the item for this status; unknown ids and invalid items are logged and skipped.
                    if (status != null) {
                        // parseItem takes this status's parameter bytes from the same buffer,
                        // which leaves it positioned at the next id.
                        val statusItem = status.parseItem(byteDataBuffer)
                        if (statusItem != null) {
                            statusItemList.add(statusItem)
                        } else {
                            Logger.logE(LOG_TAG, "Invalid status item: $statusId")
                        }

                    } else {
                        Logger.logE(LOG_TAG, "Invalid status id: $statusId")
                    }
                } while (i < statusCount)
            }

            // Skip whatever remains of the packet.
            val skipBytes = packetSize - byteDataBuffer.usedCount
            // skipBytes is packetSize minus the bytes already used: with a packetSize of 20 and a
            // usedCount of 18, two bytes are skipped, so that usedCount reaches packetSize.
            byteDataBuffer.skipBytesOrThrow(skipBytes)

            // statusCount is passed exactly as read, not as statusItemList.size.
            return SceneStatusResponseMessage(
                deviceIdentifier,
                stamp,
                version,
                packetSize,
                sceneId,
                statusCount,
                statusItemList
            )
        }
    }
}

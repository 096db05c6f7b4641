/*
 * Decodes a scene status response from a byte buffer into a message holding header fields and a
 * list of typed status items. The companion parse reads the stamp, version, packet size, scene id
 * and a one-byte count. For each entry it then reads a one-byte status id, looks it up in the
 * Status enum, and lets that constant's parseItem read the item's own fields from the same buffer.
 * Every item class shares the sealed AStatusItem base, so the list can hold any of them, and
 * toFriendlyString renders each one in turn. Reads are sequential, so the order of takes in each
 * parse must match the wire layout.
 */
package com.gartaro.mobileappkit.remote.messages

import com.gartaro.mobileappkit.remote.devices.DeviceIdentifier
import com.gartaro.mobileappkit.utils.ByteDataBuffer
import com.gartaro.mobileappkit.utils.Logger
import java.net.InetAddress

/**
 * statusCount keeps the count as read from the wire, while statusItemList holds only the entries
 * that parsed, so the list can be shorter. stamp falls back to AMessage.defaultStamp when omitted.
 */
class SceneStatusRXMessage(
  sourceAddress: InetAddress?,
  deviceIdentifier: DeviceIdentifier,
  val stamp: Long = AMessage.defaultStamp,
  val version: Int,
  val packetSize: Int,
  val sceneId: Int,
  val statusCount: Int,
  val statusItemList: List<AStatusItem>
) : ARXMessage(
  type = MessageType.SCENE_STATUS_RESPONSE,
  sourceAddress = sourceAddress,
  deviceIdentifier = deviceIdentifier
) {

  override val opCode: OpCode = OpCode.SCENE_STATUS

  /**
   * Header lines come first, then each item appends its own line in list order. An empty list
   * yields only the five header lines.
   */
  override fun toFriendlyString(): String {
    return buildFriendlyString(
      "  Stamp             : $stamp\n" +
        "  Version           : $version\n" +
        "  Packet size       : $packetSize\n" +
        "  Scene id          : $sceneId\n" +
        "  Status count      : $statusCount\n" +
        buildString {
          for (statusItem in statusItemList) {
            append(statusItem.toFriendlyString())
          }
        }
    )
  }

  /**
   * Wire layout is red, green, blue, each a two-byte little-endian value, six bytes in all, so
   * parse must keep this order.
   */
  class ColourStatus(
    val red: Int,
    val green: Int,
    val blue: Int
  ) : AStatusItem() {

    override fun toFriendlyString(): String {
      return "  Colour            : ($red, $green, $blue )\n"
    }

    companion object {

      private const val LENGTH_COLOUR_COMPONENT = 2

      fun parse(byteDataBuffer: ByteDataBuffer): ColourStatus {
        val red = byteDataBuffer.takeLEUIntOrThrow(LENGTH_COLOUR_COMPONENT)
        val green = byteDataBuffer.takeLEUIntOrThrow(LENGTH_COLOUR_COMPONENT)
        val blue = byteDataBuffer.takeLEUIntOrThrow(LENGTH_COLOUR_COMPONENT)
        return ColourStatus(red, green, blue)
      }

    }

  }

  /**
   * Holds a single two-byte little-endian dimmer value read by parse.
   */
  class DimmerStatus(
    val dimmer: Int
  ) : AStatusItem() {

    override fun toFriendlyString(): String {
      return "  Dimmer            : $dimmer\n"
    }

    companion object {

      private const val LENGTH_DIMMER = 2

      fun parse(byteDataBuffer: ByteDataBuffer): DimmerStatus {
        val dimmer = byteDataBuffer.takeLEUIntOrThrow(LENGTH_DIMMER)
        return DimmerStatus(dimmer)
      }

    }

  }

  /**
   * Index is read before value, two bytes each, so an entry takes four bytes after its status id.
   */
  class ExtraColourStatus(
    val index: Int,
    val value: Int
  ) : AStatusItem() {

    override fun toFriendlyString(): String {
      return "  Extra colour      : ($index, $value)\n"
    }

    companion object {

      private const val LENGTH_INDEX = 2
      private const val LENGTH_VALUE = 2

      fun parse(byteDataBuffer: ByteDataBuffer): ExtraColourStatus {
        val index = byteDataBuffer.takeLEUIntOrThrow(LENGTH_INDEX)
        val value = byteDataBuffer.takeLEUIntOrThrow(LENGTH_VALUE)
        return ExtraColourStatus(
          index = index,
          value = value
        )
      }

    }

  }

  /**
   * Hue is the only single field read as three bytes. Little-endian bytes 01 02 00 give 0x000201,
   * which is 513.
   */
  class HueStatus(
    val hue: Int
  ) : AStatusItem() {

    override fun toFriendlyString(): String {
      return "  Hue               : $hue\n"
    }

    companion object {

      private const val LENGTH_HUE = 3

      fun parse(byteDataBuffer: ByteDataBuffer): HueStatus {
        val hue = byteDataBuffer.takeLEUIntOrThrow(LENGTH_HUE)
        return HueStatus(hue)
      }

    }

  }

  /**
   * Reads one two-byte little-endian value, the same pattern used by the saturation, speed and
   * zone items below.
   */
  class PriorityStatus(
    val priority: Int
  ) : AStatusItem() {

    override fun toFriendlyString(): String {
      return "  Priority          : $priority\n"
    }

    companion object {

      private const val LENGTH_PRIORITY = 2

      fun parse(byteDataBuffer: ByteDataBuffer): PriorityStatus {
        val priority = byteDataBuffer.takeLEUIntOrThrow(LENGTH_PRIORITY)
        return PriorityStatus(priority)
      }

    }

  }

  class SaturationStatus(
    val saturation: Int
  ) : AStatusItem() {

    override fun toFriendlyString(): String {
      return "  Saturation        : $saturation\n"
    }

    companion object {

      private const val LENGTH_SATURATION = 2

      fun parse(byteDataBuffer: ByteDataBuffer): SaturationStatus {
        val saturation = byteDataBuffer.takeLEUIntOrThrow(LENGTH_SATURATION)
        return SaturationStatus(saturation)
      }

    }

  }

  class SpeedStatus(
    val speed: Int
  ) : AStatusItem() {

    override fun toFriendlyString(): String {
      return "  Speed             : $speed\n"
    }

    companion object {

      private const val LENGTH_SPEED = 2

      fun parse(byteDataBuffer: ByteDataBuffer): SpeedStatus {
        val speed = byteDataBuffer.takeLEUIntOrThrow(LENGTH_SPEED)
        return SpeedStatus(speed)
      }

    }

  }

  class ZoneStatus(
    val zoneIndex: Int
  ) : AStatusItem() {

    override fun toFriendlyString(): String {
      return "  Zone index        : $zoneIndex\n"
    }

    companion object {

      private const val LENGTH_ZONE_INDEX = 2

      fun parse(byteDataBuffer: ByteDataBuffer): ZoneStatus {
        val zoneIndex = byteDataBuffer.takeLEUIntOrThrow(LENGTH_ZONE_INDEX)
        return ZoneStatus(zoneIndex)
      }

    }

  }

  /**
   * parse always consumes one byte, then maps 0 to OFF and 1 to ON. Any other value, such as 2,
   * yields null, and the caller drops the entry.
   */
  class BlackoutStatus(
    val state: State
  ) : AStatusItem() {

    override fun toFriendlyString(): String {
      return "  Blackout status   : $state\n"
    }

    companion object {

      private const val LENGTH_STATE_INT = 1

      fun parse(byteDataBuffer: ByteDataBuffer): BlackoutStatus? {
        val stateInt = byteDataBuffer.takeLEUIntOrThrow(LENGTH_STATE_INT)
        return State.from(stateInt)?.let {
          BlackoutStatus(it)
        }
      }

    }

    enum class State(
      val stateInt: Int
    ) {

      OFF(0),
      ON(1);

      companion object {
        /**
         * Scans the constants in order and returns null instead of throwing, so the caller can log
         * and skip unknown values.
         */
        fun from(stateInt: Int): State? {
          for (value in values()) {
            if (value.stateInt == stateInt) {
              return value
            }
          }
          return null
        }
      }

    }

  }

  /**
   * Uses the same one-byte scheme as BlackoutStatus, but with four states. For example, 2 maps to
   * STOPPED, while 4 gives null.
   */
  class SceneStatus(
    val state: State
  ) : AStatusItem() {

    override fun toFriendlyString(): String {
      return "  Scene status      : $state\n"
    }

    companion object {

      private const val LENGTH_STATE_INT = 1

      fun parse(byteDataBuffer: ByteDataBuffer): SceneStatus? {
        val stateInt = byteDataBuffer.takeLEUIntOrThrow(LENGTH_STATE_INT)
        return State.from(stateInt)?.let {
          SceneStatus(it)
        }
      }

    }

    enum class State(
      val stateInt: Int
    ) {

      RUNNING(0),
      PAUSED(1),
      STOPPED(2),
      STOPPING(3);

      companion object {
        fun from(stateInt: Int): State? {
          for (value in values()) {
            if (value.stateInt == stateInt) {
              return value
            }
          }
          return null
        }
      }

    }

  }

  /**
   * Sealed, so every item type is one of the classes nested here, letting the list and any when
   * over it cover a known set.
   */
  sealed class AStatusItem {
    abstract fun toFriendlyString(): String
  }

  /**
   * Maps the one-byte status id that precedes each entry to the item class that decodes it. Each
   * constant overrides parseItem with that class's parse.
   */
  enum class Status(
    val statusId: Int,
    val parameterByteCount: Int,
  ) {

    SCENE_STATE(
      statusId = 0,
      parameterByteCount = 1,
    ) {
      override fun parseItem(byteDataBuffer: ByteDataBuffer): SceneStatus? {
        return SceneStatus.parse(byteDataBuffer)
      }
    },

    DIMMER_VALUE(
      statusId = 1,
      parameterByteCount = 2,
    ) {
      override fun parseItem(byteDataBuffer: ByteDataBuffer): DimmerStatus? {
        return DimmerStatus.parse(byteDataBuffer)
      }
    },

    SPEED_VALUE(
      statusId = 2,
      parameterByteCount = 2,
    ) {
      override fun parseItem(byteDataBuffer: ByteDataBuffer): SpeedStatus? {
        return SpeedStatus.parse(byteDataBuffer)
      }
    },

    COLOUR_VALUE(
      statusId = 3,
      parameterByteCount = 3,
    ) {
      override fun parseItem(byteDataBuffer: ByteDataBuffer): ColourStatus? {
        return ColourStatus.parse(byteDataBuffer)
      }
    },

    BLACKOUT_STATE(
      statusId = 4,
      parameterByteCount = 1,
    ) {
      override fun parseItem(byteDataBuffer: ByteDataBuffer): BlackoutStatus? {
        return BlackoutStatus.parse(byteDataBuffer)
      }
    },

    SATURATION_VALUE(
      statusId = 5,
      parameterByteCount = 1,
    ) {
      override fun parseItem(byteDataBuffer: ByteDataBuffer): SaturationStatus? {
        return SaturationStatus.parse(byteDataBuffer)
      }
    },

    HUE_VALUE(
      statusId = 6,
      parameterByteCount = 1,
    ) {
      override fun parseItem(byteDataBuffer: ByteDataBuffer): HueStatus? {
        return HueStatus.parse(byteDataBuffer)
      }
    },

    EXTRA_COLOUR_VALUE(
      statusId = 7,
      parameterByteCount = 2,
    ) {
      override fun parseItem(byteDataBuffer: ByteDataBuffer): ExtraColourStatus? {
        return ExtraColourStatus.parse(byteDataBuffer)
      }
    },

    PRIORITY_VALUE(
      statusId = 8,
      parameterByteCount = 1,
    ) {
      override fun parseItem(byteDataBuffer: ByteDataBuffer): PriorityStatus? {
        return PriorityStatus.parse(byteDataBuffer)
      }
    },

    ZONE_INDEX(
      statusId = 9,
      parameterByteCount = 1,
    ) {
      override fun parseItem(byteDataBuffer: ByteDataBuffer): ZoneStatus? {
        return ZoneStatus.parse(byteDataBuffer)
      }
    };

    /**
     * Reads the entry's fields from the buffer position right after its status id. Returns null
     * only when the item class rejects the value, as the blackout and scene states do for unknown
     * bytes.
     */
    abstract fun parseItem(byteDataBuffer: ByteDataBuffer): AStatusItem?

    companion object {

      const val LOG_TAG = "Status"

      // Scans ids 0 to 9. Any other id, such as 12, returns null.
      fun from(statusId: Int): Status? {
        for (value in values()) {
          if (value.statusId == statusId) {
            return value
          }
        }
        return null
      }

    }

  }

  companion object {

    const val LOG_TAG = "SceneStatusRXMessage"

    private const val LENGTH_STATUS_ID = 1

    /**
     * The buffer must be positioned at the stamp, since every field is taken in wire order with no
     * seeking back.
     */
    fun parse(
      sourceAddress: InetAddress?,
      deviceIdentifier: DeviceIdentifier,
      byteDataBuffer: ByteDataBuffer
    ): SceneStatusRXMessage {
      val stamp = byteDataBuffer.takeLELongOrThrow(LENGTH_STAMP)
      val version = byteDataBuffer.takeLEUIntOrThrow(LENGTH_VERSION)
      val packetSize = byteDataBuffer.takeLEUIntOrThrow(LENGTH_PACKET_SIZE)
      val sceneId = byteDataBuffer.takeLEUIntOrThrow(LENGTH_SCENE_ID)
      // Count is a single byte, so there are at most 255 entries. Zero leaves the list empty and
      // skips the loop.
      val statusCount = byteDataBuffer.takeLEUIntOrThrow(1)
      val statusItemList = ArrayList<AStatusItem>(statusCount)
      for (index in 0 until statusCount) {
        val statusId = byteDataBuffer.takeLEUIntOrThrow(LENGTH_STATUS_ID)
        val status = Status.from(statusId)
        // An unknown id is logged and the entry is dropped, so the list ends up shorter than
        // statusCount.
        if (status == null) {
          Logger.logE(LOG_TAG, "Invalid status id: $statusId")
          continue
        }
        val statusItem = status.parseItem(byteDataBuffer)
        // Same handling for an item whose value its class rejects, like a scene state byte of 7.
        if (statusItem == null) {
          Logger.logE(LOG_TAG, "Invalid status item: $statusId")
          continue
        }
        statusItemList.add(statusItem)
      }
      // Skips whatever the packet holds beyond what was read, taking tripCounter as the bytes
      // consumed so far. With packetSize 20 and tripCounter 17, it skips 3 bytes, leaving the
      // buffer at the end of this packet.
      byteDataBuffer.skipBytesOrThrow(packetSize - byteDataBuffer.tripCounter)
      return SceneStatusRXMessage(
        sourceAddress = sourceAddress,
        deviceIdentifier = deviceIdentifier,
        stamp = stamp,
        version = version,
        packetSize = packetSize,
        sceneId = sceneId,
        statusCount = statusCount,
        statusItemList = statusItemList,
      )
    }

  }

}

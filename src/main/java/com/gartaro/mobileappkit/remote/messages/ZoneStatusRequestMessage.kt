package com.gartaro.mobileappkit.remote.messages

import com.gartaro.mobileappkit.remote.OpCode
import com.gartaro.mobileappkit.remote.devices.DeviceIdentifier

/**
 * This message asks the status of a zone
 *
 * @param stamp The stamp of the message
 * @param zoneId The id of the zone
 */
class ZoneStatusRequestMessage(
  deviceIdentifier: DeviceIdentifier,
  val stamp: Long = defaultStamp,
  val zoneId: Int
) : ATXMessage(deviceIdentifier) {

  companion object {

    const val LOG_TAG = "ZoneStatusRequestMessage"

    private const val LENGTH_ZONE_ID = 2
  }

  /**
   * The response message uses this same opcode.
   */
  override val opCode = OpCode.ZONE_STATUS

  /**
   * Little-endian layout is an 8-byte stamp then a 2-byte zone id, 10 bytes in all.
   */
  override fun toByteArray(): ByteArray = buildByteArray {
    // Stamp
    writeLELong(stamp, 8)

    // Zone id
    writeLEInt(zoneId, LENGTH_ZONE_ID)
  }
}

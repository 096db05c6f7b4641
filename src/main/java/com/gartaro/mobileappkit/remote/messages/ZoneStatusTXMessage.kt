/*
 * Builds the request for one zone's status. toByteArray hands the device identifier to
 * buildByteArray and, inside its block, writes the stamp and then the zone id in 2 bytes.
 */
package com.gartaro.mobileappkit.remote.messages

import com.gartaro.mobileappkit.extensions.writeLEInt
import com.gartaro.mobileappkit.extensions.writeLELong
import com.gartaro.mobileappkit.remote.devices.DeviceIdentifier

class ZoneStatusTXMessage(
        stamp: Long = defaultStamp,
        zoneId: Int
) : AConnectedTXMessage() {

    val stamp: Long
    val zoneId: Int

    init {
        this.stamp = stamp
        this.zoneId = zoneId
    }

    companion object {
        const val LOG_TAG = "ZoneStatusTXMessage"
        private const val LENGTH_ZONE_ID = 2
    }

    override val opCode: OpCode = OpCode.ZONE_STATUS

    override fun toByteArray(deviceIdentifier: DeviceIdentifier): ByteArray {
        return buildByteArray(deviceIdentifier) {
            // Stamp first, then the 2-byte zone id: the same order ZoneStatusRXMessage.parse reads
            // at the start of the reply.
            writeLELong(stamp, LENGTH_STAMP)
            writeLEInt(zoneId, LENGTH_ZONE_ID)
        }
    }
}

/*
 * Encodes a master-version request on a connected session. The block passed to buildByteArray
 * writes only statusVersion as four little-endian bytes; for example, 9 becomes 09 00 00 00.
 */
package com.gartaro.mobileappkit.remote.messages

import com.gartaro.mobileappkit.extensions.writeLEInt
import com.gartaro.mobileappkit.remote.devices.DeviceIdentifier

class MasterVersionTXMessage(
    val statusVersion: Int
) : AConnectedTXMessage() {

    companion object {
        const val LOG_TAG = "MasterVersionTXMessage"

        private const val LENGTH_STATUS_VERSION = 4
    }

    override val opCode: OpCode
        get() = OpCode.MASTER_VERSION

    override fun toByteArray(deviceIdentifier: DeviceIdentifier) : ByteArray {
        return buildByteArray(deviceIdentifier) {
            writeLEInt(statusVersion, numberOfBytes = LENGTH_STATUS_VERSION)
        }
    }

}

/*
 * Encodes the poll request that is sent without a connection. The device identifier goes to the
 * AUnconnectedTXMessage constructor, so toByteArray takes no argument. The payload is xhlVersion
 * written as four little-endian bytes.
 */
package com.gartaro.mobileappkit.remote.messages

import com.gartaro.mobileappkit.extensions.writeLEInt
import com.gartaro.mobileappkit.remote.devices.DeviceIdentifier

class PollTXMessage(
    deviceIdentifier: DeviceIdentifier,
    val xhlVersion: Int
) : AUnconnectedTXMessage(deviceIdentifier) {

    companion object {
        const val LOG_TAG = "PollTXMessage"

        private const val LENGTH_XHL_VERSION = 4
    }

    override val opCode: OpCode
        get() = OpCode.POLL

    override fun toByteArray(): ByteArray {
        return buildByteArray {
            writeLEInt(xhlVersion, numberOfBytes = LENGTH_XHL_VERSION)
        }
    }

}

/*
 * Builds the poll request, whose entire payload is the XHL version written as a 4-byte
 * little-endian integer under OpCode.POLL.
 */
package com.gartaro.mobileappkit.remote.messages

import com.gartaro.mobileappkit.remote.OpCode
import com.gartaro.mobileappkit.remote.devices.DeviceIdentifier

/**
 * Poll request sent to devices, carrying the XHL version.
 */
internal class PollRequestMessage(
    deviceIdentifier: DeviceIdentifier,
    val xhlVersion: Int
) : ATXMessage(deviceIdentifier = deviceIdentifier) {
    companion object {
        const val LOG_TAG = "PollRequestMessage"
        private const val LENGTH_XHL_VERSION = 4
    }

    override val opCode: OpCode
        get() = OpCode.POLL

    override fun toByteArray(): ByteArray {
        return buildByteArray {
            // A version of 1 therefore goes out as the bytes 01 00 00 00.
            writeLEInt(xhlVersion, LENGTH_XHL_VERSION)
        }
    }
}

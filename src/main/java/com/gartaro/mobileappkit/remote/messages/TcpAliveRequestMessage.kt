/*
 * Builds the keep-alive request sent under the TCP_ALIVE opcode. Its only payload is the stamp,
 * written as eight bytes, which defaults to AMessage.defaultStamp when the caller passes none.
 */
package com.gartaro.mobileappkit.remote.messages

import com.gartaro.mobileappkit.remote.OpCode
import com.gartaro.mobileappkit.remote.devices.DeviceIdentifier

class TcpAliveRequestMessage(deviceIdentifier: DeviceIdentifier,
                             var stamp: Long = AMessage.defaultStamp) : ATXMessage(deviceIdentifier) {

    override val opCode: OpCode = OpCode.TCP_ALIVE

    override fun toByteArray(): ByteArray {
        return buildByteArray { writeLELong(stamp, 8) }
    }

    companion object {
        const val LOG_TAG = "TcpAliveRequestMessage"
    }
}

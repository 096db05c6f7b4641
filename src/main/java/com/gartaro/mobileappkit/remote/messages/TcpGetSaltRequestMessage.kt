/*
 * Builds the request that asks the device for a salt, sent under the TCP_GET_SALT opcode. Like the
 * keep-alive request, it carries only an eight-byte stamp, which defaults to
 * AMessage.defaultStamp. It also overrides toFriendlyString to show that stamp.
 */
package com.gartaro.mobileappkit.remote.messages

import com.gartaro.mobileappkit.remote.OpCode
import com.gartaro.mobileappkit.remote.devices.DeviceIdentifier

class TcpGetSaltRequestMessage(deviceIdentifier: com.gartaro.mobileappkit.remote.devices.DeviceIdentifier,
                               var stamp: Long = AMessage.defaultStamp) : ATXMessage(deviceIdentifier) {

    override val opCode: OpCode = com.gartaro.mobileappkit.remote.OpCode.TCP_GET_SALT

    override fun toFriendlyString(): String {
        return buildFriendlyString("  Stamp             : $stamp\n")
    }

    override fun toByteArray(): ByteArray {
        return buildByteArray { writeLELong(stamp, 8) }
    }

    companion object {

        val LOG_TAG = "TcpGetSaltRequestMessage"
    }
}

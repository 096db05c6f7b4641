/*
 * Builds the salt request. The payload is only the stamp, written little-endian in LENGTH_STAMP
 * bytes, and it defaults to AMessage.defaultStamp when none is given. It shares the TCP_GET_SALT
 * opcode with TcpGetSaltRXMessage.
 */
package com.gartaro.mobileappkit.remote.messages

import com.gartaro.mobileappkit.extensions.writeLELong
import com.gartaro.mobileappkit.remote.devices.DeviceIdentifier

class TcpGetSaltTXMessage(
    var stamp : Long = AMessage.defaultStamp
) : AConnectedTXMessage(
) {
    companion object {
        val LOG_TAG = "TcpGetSaltTXMessage"
    }

    override val opCode = OpCode.TCP_GET_SALT

    override fun toFriendlyString(
    ) = super.buildFriendlyString(
        customString = "  Stamp             : $stamp\n"
    )

    override fun toByteArray(
        deviceIdentifier : DeviceIdentifier
    ): ByteArray {
        return this.buildByteArray(
            deviceIdentifier
        ) {
            writeLELong(
                value = stamp,
                numberOfBytes = LENGTH_STAMP
            )
        }
    }
}

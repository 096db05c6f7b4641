package com.gartaro.mobileappkit.remote.messages

import com.gartaro.mobileappkit.extensions.writeLELong
import com.gartaro.mobileappkit.remote.devices.DeviceIdentifier

/**
 * When no stamp is given, AMessage.defaultStamp supplies it. It is sent as the whole payload,
 * 8 little-endian bytes.
 */
class TcpAliveTXMessage(
    var stamp : Long = AMessage.defaultStamp
) : AConnectedTXMessage(
) {
    companion object {
        const val LOG_TAG = "TcpAliveTXMessage"
    }

    override val opCode = OpCode.TCP_ALIVE

    override fun toByteArray(
        deviceIdentifier : DeviceIdentifier
    ) : ByteArray {
        return buildByteArray(
            deviceIdentifier
        ) {
            writeLELong(
                value = stamp,
                numberOfBytes = LENGTH_STAMP
            )
        }
    }
}

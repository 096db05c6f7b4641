/*
 * Decodes the reply to a keep-alive. parse reads an 8-byte little-endian stamp from the buffer and
 * wraps it with the sender address and device identifier, and toFriendlyString prints the stamp
 * for logs.
 */
package com.gartaro.mobileappkit.remote.messages

import com.gartaro.mobileappkit.remote.devices.DeviceIdentifier
import com.gartaro.mobileappkit.utils.ByteDataBuffer
import java.net.InetAddress

class TcpAliveRXMessage(
    sourceAddress : InetAddress?,
    deviceIdentifier : DeviceIdentifier,
    val stamp : Long
) : ARXMessage(
    MessageType.TCP_ALIVE_RESPONSE,
    sourceAddress,
    deviceIdentifier
) {
    companion object {
        const val LOG_TAG = "TcpAliveRXMessage"

        fun parse(
            sourceAddress : InetAddress?,
            deviceIdentifier : DeviceIdentifier,
            byteDataBuffer : ByteDataBuffer
        ) : TcpAliveRXMessage {
            // The stamp is the whole payload; nothing after the first 8 bytes is read here.
            val stamp = byteDataBuffer.takeLELongOrThrow(
                8
            )

            return TcpAliveRXMessage(
                sourceAddress,
                deviceIdentifier,
                stamp
            )
        }
    }

    override val opCode = OpCode.TCP_ALIVE

    override fun toFriendlyString(
    ) = super.buildFriendlyString(
        customString = "  Stamp             : $stamp\n"
    )
}

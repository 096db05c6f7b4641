/*
 * Decodes the reply to a salt request. parse reads a stamp, a status word and a salt from the
 * buffer in that order and builds the message from them. The salt is kept as raw bytes, and
 * toFriendlyString shows it only through toShortDump.
 */
package com.gartaro.mobileappkit.remote.messages

import com.gartaro.mobileappkit.extensions.toShortDump
import com.gartaro.mobileappkit.remote.devices.DeviceIdentifier
import com.gartaro.mobileappkit.utils.ByteDataBuffer
import java.net.InetAddress

class TcpGetSaltRXMessage(
    sourceAddress : InetAddress?,
    deviceIdentifier : DeviceIdentifier,
    var stamp : Long,
    var responseStatus : ResponseStatus,
    var salt : ByteArray
) : ARXMessage(
    MessageType.TCP_GET_SALT_RESPONSE,
    sourceAddress,
    deviceIdentifier
) {
    companion object {
        const val LOG_TAG = "TcpGetSaltRXMessage"

        private const val LENGTH_STATUS = 4

        fun parse(
            sourceAddress : InetAddress?,
            deviceIdentifier : DeviceIdentifier,
            byteDataBuffer : ByteDataBuffer
        ) : TcpGetSaltRXMessage {
            // The layout is a fixed 44 bytes: an 8-byte stamp, a 4-byte status and a 32-byte salt.
            // All of them are read before the status is mapped.
            val stamp = byteDataBuffer.takeLELongOrThrow(
                8
            )
            val status = byteDataBuffer.takeLEUIntOrThrow(
                LENGTH_STATUS
            )
            val salt = byteDataBuffer.takeBytesOrThrow(
                32
            )

            // Mapping happens after all reads, so the buffer has advanced past the salt whatever
            // ResponseStatus.fromValue returns.
            val responseStatus = ResponseStatus.fromValue(
                status
            )
            return TcpGetSaltRXMessage(
                sourceAddress = sourceAddress,
                deviceIdentifier = deviceIdentifier,
                stamp = stamp,
                responseStatus = responseStatus,
                salt = salt
            )
        }
    }

    override val opCode = OpCode.TCP_GET_SALT

    override fun toFriendlyString(
    ) = super.buildFriendlyString(
        customString = "  Stamp             : $stamp\n" +
                "  Status            : ${responseStatus.name}\n" +
                "  Salt              : ${salt.toShortDump()}\n"
    )
}

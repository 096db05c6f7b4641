/*
 * Represents the device's reply to a keep-alive request and shares the TCP_ALIVE opcode with
 * TcpAliveRequestMessage. parse reads an eight-byte stamp from the buffer, and toFriendlyString
 * prints it.
 */
package com.gartaro.mobileappkit.remote.messages

import com.gartaro.mobileappkit.remote.ByteDataBuffer
import com.gartaro.mobileappkit.remote.OpCode
import com.gartaro.mobileappkit.remote.devices.DeviceIdentifier

class TcpAliveResponseMessage(deviceIdentifier: com.gartaro.mobileappkit.remote.devices.DeviceIdentifier, val stamp: Long) : ARXMessage(MessageType.TCP_ALIVE_RESPONSE, deviceIdentifier) {

    override val opCode: OpCode = com.gartaro.mobileappkit.remote.OpCode.TCP_ALIVE


    override fun toFriendlyString(): String {
        return buildFriendlyString("  Stamp             : $stamp\n")
    }

    companion object {

        const val LOG_TAG = "TcpAliveResponseMessage"

        fun parse(
            deviceIdentifier: DeviceIdentifier,
                  byteDataBuffer: ByteDataBuffer): TcpAliveResponseMessage {
            // Reads the same eight-byte width that the request writes, so the stamp keeps its full
            // Long range in both directions.
            val stamp = byteDataBuffer.takeLELongOrThrow(8)

            return TcpAliveResponseMessage(deviceIdentifier, stamp)
        }
    }
}

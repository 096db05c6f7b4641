package com.gartaro.mobileappkit.remote.messages

import com.gartaro.mobileappkit.remote.ByteDataBuffer
import com.gartaro.mobileappkit.remote.OpCode
import com.gartaro.mobileappkit.remote.devices.DeviceIdentifier

/**
 * Represents data that get returned after an authentication request sent. It holds the stamp and the
 * response status of a message that came from the server.
 */
class AuthenticationResponseMessage(deviceIdentifier: DeviceIdentifier, val stamp: Long, val responseStatus: ResponseStatus) : ARXMessage(MessageType.AUTHENTICATION_RESPONSE, deviceIdentifier) {
    override val opCode = OpCode.TCP_AUTHENTICATE

    override fun toFriendlyString() = buildFriendlyString("  Stamp             : $stamp\n" +
                "  Response status   : ${responseStatus.name}\n"
                )

    companion object {
        const val LENGTH_RESULT_CODE = 4
        val NAME: String = "AuthenticationResponseMessage"
        val LOG_TAG: String = "AuthenticationResponseMessage"

        /**
         * Parses an AuthenticationResponseMessage object from data received from server.
         */
        fun parse(deviceIdentifier: DeviceIdentifier, byteDataBuffer: ByteDataBuffer): AuthenticationResponseMessage {
            // The payload is an 8-byte little-endian stamp followed by a 4-byte result code, and
            // it must be read in that order.
            val stamp = byteDataBuffer.takeLELongOrThrow(8)
            val resultCode = byteDataBuffer.takeLEIntOrThrow(LENGTH_RESULT_CODE)

            val status = ResponseStatus.fromValue(resultCode)
            return AuthenticationResponseMessage(deviceIdentifier, stamp, status)
        }
    }
}

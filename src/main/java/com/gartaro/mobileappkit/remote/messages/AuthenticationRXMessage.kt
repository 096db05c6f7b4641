/*
 * Received reply to an authentication request: parse reads a stamp and a result code from the
 * buffer to build the message, and toFriendlyString shows both under the common header.
 */
package com.gartaro.mobileappkit.remote.messages

import com.gartaro.mobileappkit.remote.devices.DeviceIdentifier
import com.gartaro.mobileappkit.utils.ByteDataBuffer

import java.net.InetAddress

class AuthenticationRXMessage(
    sourceAddress: InetAddress?,
    deviceIdentifier: DeviceIdentifier,
    val stamp: Long,
    val responseStatus: ResponseStatus
) :
    ARXMessage(MessageType.AUTHENTICATION_RESPONSE, sourceAddress, deviceIdentifier) {
    /**
     * trimMargin drops the blank first line and strips each margin up to the |; the last | line
     * becomes empty, which gives the newline before the closing brace.
     */
    override fun toFriendlyString(): String {
        return buildFriendlyString(
                """
             |  Stamp             : $stamp
             |  Response status   : ${responseStatus.name}
             |""".trimMargin()
        )
    }
    
    /**
     * Fixed to the TCP authentication op code, whatever the parsed content.
     */
    override val opCode: OpCode = OpCode.TCP_AUTHENTICATE
    
    companion object {
        private const val LENGTH_RESULT_CODE = 4

        const val LOG_TAG = "AuthenticationRXMessage"

        /**
         * The buffer must be positioned at the stamp: it reads an 8-wide stamp first, then a
         * 4-wide result code that ResponseStatus.fromValue maps to a status.
         */
        fun parse(sourceAddress: InetAddress?, deviceIdentifier: DeviceIdentifier, byteDataBuffer: ByteDataBuffer): AuthenticationRXMessage {
            val stamp = byteDataBuffer.takeLELongOrThrow(LENGTH_STAMP)
            val responseCode = byteDataBuffer.takeLEUIntOrThrow(LENGTH_RESULT_CODE)
            val responseStatus = ResponseStatus.fromValue(responseCode)

            return AuthenticationRXMessage(sourceAddress, deviceIdentifier, stamp, responseStatus)
        }
    }
}

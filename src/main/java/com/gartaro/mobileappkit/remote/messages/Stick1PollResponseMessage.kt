/*
 * Models the reply to a Stick1 poll. `parse` reads a name, a password, a code, a version and a
 * serial number in sequence from the buffer, then stores them as read-only fields.
 * `toFriendlyString` renders those fields as a multi-line block and masks the password. The
 * message is tagged with `OpCode.STICK1_POLL_REPLY` and the poll response message type.
 */
package com.gartaro.mobileappkit.remote.messages

import com.gartaro.mobileappkit.remote.ByteDataBuffer
import com.gartaro.mobileappkit.remote.OpCode
import com.gartaro.mobileappkit.remote.devices.DeviceIdentifier

class Stick1PollResponseMessage(
    deviceIdentifier: DeviceIdentifier,
    val name: String,
    val password: String,
    val code: Int,
    val version: Int,
    val serialNumber: Int
) : ARXMessage(MessageType.STICK1_POLL_RESPONSE, deviceIdentifier) {

    override val opCode: OpCode = OpCode.STICK1_POLL_REPLY

    override fun messageInHexFormat(): String {
        TODO("Not yet implemented")
    }

    /**
     * The password is printed as *** so its parsed value never appears in this text. Every other
     * field is shown exactly as parsed.
     */
    override fun toFriendlyString(): String =
        "{" +
                "  \n" +
                "  Device identifier : ${deviceIdentifier.idString}\n" +
                "  Op code           : ${opCode.code}\n" +
                "  Name              : $name\n" +
                "  Password          : ***\n" +
                "  Code              : $code\n" +
                "  Version           : $version\n" +
                "  Serial number     : $serialNumber" +
                "\n" +
                "}"

    companion object {
        const val LOG_TAG = "Stick1PollResponseMessage"

        private const val LENGTH_NAME = 10

        private const val LENGTH_PASSWORD = 10

        private const val LENGTH_UNUSED_1 = 1

        private const val LENGTH_CODE = 1

        private const val LENGTH_POLL_VERSION = 1

        /**
         * The serial number is read as two little-endian bytes: for example, bytes 0x34 then 0x12
         * give 0x1234, which is 4660.
         */
        private const val LENGTH_SERIAL_NUMBER = 2

        fun parse(
            deviceIdentifier: DeviceIdentifier,
            byteDataBuffer: ByteDataBuffer
        ): Stick1PollResponseMessage {
            // The fields are taken in wire order, 10 + 10 + 1 + 1 + 2 = 24 bytes in all.
            // Reordering these calls would shift every later field onto the wrong bytes.
            val name = byteDataBuffer.takeStringOrThrow(LENGTH_NAME)
            val password = byteDataBuffer.takeStringOrThrow(LENGTH_PASSWORD)
            val code = byteDataBuffer.takeLEIntOrThrow(LENGTH_CODE)
            val version = byteDataBuffer.takeLEIntOrThrow(LENGTH_POLL_VERSION)
            val serialNumber = byteDataBuffer.takeLEIntOrThrow(LENGTH_SERIAL_NUMBER)

            return Stick1PollResponseMessage(
                deviceIdentifier,
                name,
                password,
                code,
                version,
                serialNumber
            )
        }
    }
}

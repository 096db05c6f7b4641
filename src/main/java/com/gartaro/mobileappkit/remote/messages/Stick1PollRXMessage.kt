package com.gartaro.mobileappkit.remote.messages

import com.gartaro.mobileappkit.remote.devices.DeviceIdentifier
import com.gartaro.mobileappkit.utils.ByteDataBuffer
import java.net.InetAddress

/**
 * A poll reply message sent by a stick U1.
 *
 * @see MessageType
 * @see OpCode
 *
 * @property [name] The name of the stick.
 * @property [password] The password of the stick.
 * @property [code] The code of the stick.
 * @property [version] The poll version.
 * @property [serialNumber] The serial number of the stick.
 *
 * @constructor Creates a message with the provided data.
 *
 * @param [sourceAddress] The address the message was received from.
 * @param [deviceIdentifier] The sender's device identifier.
 */
class Stick1PollRXMessage(
    sourceAddress: InetAddress?,
    deviceIdentifier: DeviceIdentifier,
    val name: String,
    val password: String,
    val code: Int,
    val version: Int,
    val serialNumber: Int
)
    : ARXMessage(MessageType.STICK1_POLL_RESPONSE, sourceAddress, deviceIdentifier)
{
    /** Constants for this class*/
    companion object
    {
        /** The length of the byte array that should correspond to the name when parsing*/
        private const val LENGTH_NAME = 10
        /** The length of the byte array that should correspond to the password when parsing*/
        private const val LENGTH_PASSWORD = 10
        /** The length of the byte array that should correspond to the code when parsing*/
        private const val LENGTH_CODE = 1
        /** The length of the byte array that should correspond to the version when parsing*/
        private const val LENGTH_POLL_VERSION = 1
        /** The length of the byte array that should correspond to the serial number when parsing*/
        private const val LENGTH_SERIAL_NUMBER = 2

        /** The log tag for this class*/
        internal const val LOG_TAG = "Stick1PollRXMessage"

        /* -------------------------------------------------------------------------------------- *
         * Methods
         * -------------------------------------------------------------------------------------- */

        /**
         * Parses the given suffix data into a [Stick1PollRXMessage] object.
         *
         * @param [sourceAddress] The source address of the message.
         * @param [deviceIdentifier] The identifier of the sending device.
         * @param [byteDataBuffer] The remaining bytes.
         *
         * @return A [Stick1PollRXMessage] containing the parsed suffix data.
         */
        fun parse(
            sourceAddress: InetAddress?,
            deviceIdentifier: DeviceIdentifier,
            byteDataBuffer: ByteDataBuffer
        ): Stick1PollRXMessage
        {
            // The fields are taken in wire order, and each take consumes its bytes. Reordering or
            // resizing any read shifts every later field. The expected payload is 10 + 10 + 1 + 1
            // + 2 = 24 bytes. Any take that runs short throws, so a truncated reply yields no
            // message at all rather than a partial one.
            val name            = byteDataBuffer.takeStringOrThrow(LENGTH_NAME)
            val password        = byteDataBuffer.takeStringOrThrow(LENGTH_PASSWORD)
            // The code and the version are each one unsigned byte, so they range over 0..255.
            val code            = byteDataBuffer.takeLEUIntOrThrow(LENGTH_CODE)
            val version         = byteDataBuffer.takeLEUIntOrThrow(LENGTH_POLL_VERSION)
            // The serial number is two bytes read little-endian and unsigned, so it ranges over
            // 0..65535. For example, the bytes 0x34 0x12 give 0x1234 = 4660.
            val serialNumber    = byteDataBuffer.takeLEUIntOrThrow(LENGTH_SERIAL_NUMBER)

            // The password is kept as received. toFriendlyString prints it masked, so logging that
            // string does not expose it.
            return Stick1PollRXMessage(
                sourceAddress, deviceIdentifier, name, password, code, version, serialNumber
            )
        }
    }


    /* ------------------------------------------------------------------------------------------ *
     * Properties
     * ------------------------------------------------------------------------------------------ */

    override val opCode = OpCode.STICK1_POLL_REPLY
    /** Always true, marks this message as a poll response. */
    override val isPollResponse = true


    /* ------------------------------------------------------------------------------------------ *
     * Public
     * ------------------------------------------------------------------------------------------ */

    /**
     * Returns a user-friendly, multiline, string describing this message.
     */
    override fun toFriendlyString() = buildFriendlyString(
        "  Name              : $name\n" +
            "  Password          : ***\n" +
            "  Code              : $code\n" +
            "  Version           : $version\n" +
            "  Serial number     : $serialNumber\n")
}

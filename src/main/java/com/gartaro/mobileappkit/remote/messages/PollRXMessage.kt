/*
 * Decodes the poll reply a device sends to describe itself. parse walks a fixed 48-byte layout of
 * fields separated by skipped gaps, and it validates the device-state byte before building the
 * message. The message reports OpCode.POLL_REPLY and sets isPollResponse, so generic code can
 * recognise it.
 */
package com.gartaro.mobileappkit.remote.messages

import com.gartaro.mobileappkit.remote.devices.DeviceIdentifier
import com.gartaro.mobileappkit.remote.devices.DeviceState
import com.gartaro.mobileappkit.utils.ByteDataBuffer
import java.net.InetAddress

class PollRXMessage(
    sourceAddress: InetAddress?,
    deviceIdentifier: DeviceIdentifier,
    val stickName: String,
    val firmwareVersion: Int,
    val serialNumber: Int,
    val deviceState: DeviceState,
    val tcpPort: Int
) : ARXMessage(
    type = MessageType.POLL_RESPONSE,
    sourceAddress = sourceAddress,
    deviceIdentifier = deviceIdentifier
) {

    companion object {

        const val LOG_TAG = "PollRXMessage"

        /**
         * The widths give these payload offsets: stick name at 0, firmware version at 20, serial
         * number at 26, device state at 40 and TCP port at 46. The total is 10+10+2+4+4+10+1+5+2 =
         * 48 bytes.
         */
        private const val LENGTH_STICK_NAME = 10
        private const val LENGTH_UNUSED_1 = 10
        private const val LENGTH_FIRMWARE_VERSION = 2
        private const val LENGTH_UNUSED_2 = 4
        private const val LENGTH_SERIAL_NUMBER = 4
        private const val LENGTH_UNUSED_3 = 10
        private const val LENGTH_DEVICE_STATE = 1
        private const val LENGTH_UNUSED_4 = 5
        private const val LENGTH_TCP_PORT = 2

        fun parse(sourceAddress: InetAddress?,
                  deviceIdentifier: DeviceIdentifier,
                  byteDataBuffer: ByteDataBuffer): PollRXMessage {

            val stickName = byteDataBuffer.takeStringOrThrow(LENGTH_STICK_NAME)
            // The skips keep later fields at their offsets. Removing or resizing any length
            // constant shifts every field read after it.
            byteDataBuffer.skipBytesOrThrow(LENGTH_UNUSED_1)
            val firmwareVersion = byteDataBuffer.takeLEUIntOrThrow(LENGTH_FIRMWARE_VERSION)
            byteDataBuffer.skipBytesOrThrow(LENGTH_UNUSED_2)
            val serialNumber = byteDataBuffer.takeLEUIntOrThrow(LENGTH_SERIAL_NUMBER)
            byteDataBuffer.skipBytesOrThrow(LENGTH_UNUSED_3)

            val deviceStateOrdinal = byteDataBuffer.takeLEUIntOrThrow(LENGTH_DEVICE_STATE)
            byteDataBuffer.skipBytesOrThrow(LENGTH_UNUSED_4)

            val tcpPort = byteDataBuffer.takeLEUIntOrThrow(LENGTH_TCP_PORT)

            // The state is checked only after the TCP port has been read. A value with no
            // DeviceState match rejects the whole message with a RuntimeException, even though
            // every other field parsed.
            val deviceState = DeviceState.fromIntValue(deviceStateOrdinal)
                ?: throw RuntimeException("Invalid device state value: $deviceStateOrdinal")

            return PollRXMessage(
                sourceAddress = sourceAddress,
                deviceIdentifier = deviceIdentifier,
                stickName = stickName,
                firmwareVersion = firmwareVersion,
                serialNumber = serialNumber,
                deviceState = deviceState,
                tcpPort = tcpPort
            )
        }

    }

    override val opCode
        get() = OpCode.POLL_REPLY

    /**
     * This overrides a flag from the base class, so code holding an ARXMessage can spot poll
     * replies without a type check.
     */
    override val isPollResponse: Boolean = true

    override fun toFriendlyString(): String {
        return buildFriendlyString(
            "  Stick name        : $stickName\n" +
                    "  Firmware version  : $firmwareVersion\n" +
                    "  Serial number     : $serialNumber\n" +
                    "  Device state      : ${deviceState.name}\n" +
                    "  TCP port          : $tcpPort\n")
    }

}

/*
 * Decodes a device's poll reply. parse walks a fixed 48-byte layout, taking the name, firmware
 * version, serial number, state and TCP port and skipping the gaps between them. Only after that
 * does it map the raw state byte onto DeviceState. The resulting message is read-only and is
 * rendered for logs by toFriendlyString.
 */
package com.gartaro.mobileappkit.remote.messages

import com.gartaro.mobileappkit.remote.ByteDataBuffer
import com.gartaro.mobileappkit.remote.OpCode
import com.gartaro.mobileappkit.remote.devices.DeviceIdentifier
import com.gartaro.mobileappkit.remote.devices.DeviceState

/**
 * Poll reply received from a device, describing its name, firmware, serial number,
 * state and TCP port.
 */
internal class PollResponseMessage(
    deviceIdentifier: DeviceIdentifier,
    val stickName: String,
    val firmwareVersion: Int,
    val serialNumber: Int,
    val deviceState: DeviceState,
    val tcpPort: Int
) : ARXMessage(MessageType.POLL_RESPONSE, deviceIdentifier) {

    /**
     * These widths place the name at offset 0, firmware at 20, serial at 26, state at 40 and port
     * at 46, ending at byte 48. Changing any width moves every field after it.
     */
    companion object {
        const val LOG_TAG = "PollResponseMessage"
        private const val LENGTH_STICK_NAME = 10
        private const val LENGTH_UNUSED_1 = 10
        private const val LENGTH_FIRMWARE_VERSION = 2
        private const val LENGTH_UNUSED_2 = 4
        private const val LENGTH_SERIAL_NUMBER = 4
        private const val LENGTH_UNUSED_3 = 10
        private const val LENGTH_DEVICE_STATE = 1
        private const val LENGTH_UNUSED_4 = 5
        private const val LENGTH_TCP_PORT = 2

        /**
         * The annotation lists no exception classes; the explicit throw below for an unknown state
         * is the failure path shown here.
         */
        @Throws
        fun parse(
            deviceIdentifier: DeviceIdentifier,
            byteDataBuffer: ByteDataBuffer
        ): PollResponseMessage {
            // STR
            val stickName = byteDataBuffer.takeStringOrThrow(LENGTH_STICK_NAME)
            // SKIP 10 UNKNOWN THINGS
            byteDataBuffer.skipBytesOrThrow(LENGTH_UNUSED_1)
            // I16
            val firmwareVersion = byteDataBuffer.takeLEIntOrThrow(LENGTH_FIRMWARE_VERSION)
            // SKIP 4 UNKNOWN THINGS
            byteDataBuffer.skipBytesOrThrow(LENGTH_UNUSED_2)
            // I32
            val serialNumber = byteDataBuffer.takeLEIntOrThrow(LENGTH_SERIAL_NUMBER)
            // SKIP 10 UNKNOWN THINGS
            byteDataBuffer.skipBytesOrThrow(LENGTH_UNUSED_3)
            // I8
            val deviceStateValue = byteDataBuffer.takeLEIntOrThrow(LENGTH_DEVICE_STATE)
            // SKIP 5 UNKNOWN THINGS
            byteDataBuffer.skipBytesOrThrow(LENGTH_UNUSED_4)
            // I16
            val tcpPort = byteDataBuffer.takeLEIntOrThrow(LENGTH_TCP_PORT)
            // The conversion runs after the port is read, so a bad state value still consumes all
            // 48 bytes before failing. An unknown value, for which fromIntValue returns null,
            // stops parsing with a RuntimeException instead of producing a message.
            val deviceState = DeviceState.fromIntValue(deviceStateValue)
                ?: throw RuntimeException("Invalid device state value: $deviceStateValue")

            return PollResponseMessage(
                deviceIdentifier = deviceIdentifier,
                stickName = stickName,
                firmwareVersion = firmwareVersion,
                serialNumber = serialNumber,
                deviceState = deviceState,
                tcpPort = tcpPort
            )
        }
    }

    override val opCode: OpCode = OpCode.POLL_REPLY

    override fun toFriendlyString(): String =
        buildFriendlyString(
            "  Stick name        : $stickName\n" +
            "  Firmware version  : $firmwareVersion\n" +
            "  Serial number     : $serialNumber\n" +
            "  Device state      : ${deviceState.name}\n" +
            "  TCP port          : $tcpPort\n"
        )

}

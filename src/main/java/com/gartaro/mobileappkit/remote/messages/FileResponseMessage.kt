/*
 * Decodes a device's reply to a read-file request. parse consumes the fields from the buffer
 * strictly in wire order and wraps them in a read-only message. Each reply carries a single fixed
 * 512-byte block along with a size field and an end flag, so one reply holds at most one block of
 * the file.
 */
package com.gartaro.mobileappkit.remote.messages

import com.gartaro.mobileappkit.remote.ByteDataBuffer
import com.gartaro.mobileappkit.remote.OpCode
import com.gartaro.mobileappkit.remote.devices.DeviceIdentifier

internal class FileResponseMessage(
    deviceIdentifier: DeviceIdentifier,
    val fileName: String,
    val fileEnd: Boolean,
    val dataSize: Int,
    val fileData: ByteArray
) : ARXMessage(MessageType.FILE_RESPONSE, deviceIdentifier) {
    companion object {
        const val LOG_TAG = "FileResponseMessage"
        private const val FILE_END_FINISHED = 0
        private const val LENGTH_FILE_END = 1
        private const val LENGTH_FILE_DATA = 512
        private const val LENGTH_UNUSED_1 = 1
        private const val LENGTH_UNUSED_2 = 2
        private const val FILE_END_MORE_DATA = 1

        fun parse(deviceIdentifier: DeviceIdentifier, byteDataBuffer: ByteDataBuffer): FileResponseMessage {
            val fileName = byteDataBuffer.takeStringOrThrow(32)
            // Only the value 0 counts as finished: a byte of 0 gives fileEnd true, while 1 or any
            // other value gives false.
            val fileEnd = byteDataBuffer.takeLEIntOrThrow(LENGTH_FILE_END) == FILE_END_FINISHED
            byteDataBuffer.skipBytesOrThrow(LENGTH_UNUSED_1)
            // The size comes from a 2-byte little-endian field. fileData below is always read as
            // the full 512 bytes, so dataSize is kept beside the block rather than used to trim
            // it.
            val dataSize = byteDataBuffer.takeLEIntOrThrow(LENGTH_UNUSED_2)
            byteDataBuffer.skipBytesOrThrow(LENGTH_UNUSED_2)
            val fileData = byteDataBuffer.takeBytesOrThrow(LENGTH_FILE_DATA)

            return FileResponseMessage(
                deviceIdentifier = deviceIdentifier,
                fileName = fileName,
                fileEnd = fileEnd,
                dataSize = dataSize,
                fileData = fileData
            )
        }
    }

    override val opCode: OpCode = OpCode.FILE_DATA

    /**
     * The raw data block is left out of the log text.
     */
    override fun toFriendlyString(): String =
        buildFriendlyString(
            "  File name         : $fileName\n" +
            "  File end          : $fileEnd\n" +
            "  Data size         : $dataSize\n"
        )

}

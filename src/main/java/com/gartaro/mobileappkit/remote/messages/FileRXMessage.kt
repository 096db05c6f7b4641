/*
 * Parses one file-data chunk from a received buffer. Fields are read in a fixed order: path, end
 * flag, one skipped byte, data size, two skipped bytes, and finally a 512-byte data block. This
 * order matches the request layout that GetFileTXMessage writes.
 */
package com.gartaro.mobileappkit.remote.messages

import com.gartaro.mobileappkit.remote.devices.DeviceIdentifier
import com.gartaro.mobileappkit.utils.ByteDataBuffer
import java.net.InetAddress

open class FileRXMessage: ARXMessage {

    companion object {

        const val LOG_TAG = "FileRXMessage"

        const val LENGTH_FILE_END = 1

        const val LENGTH_FILE_DATA = 512

        const val LENGTH_UNUSED_1 = 1

        const val LENGTH_UNUSED_2 = 2

        const val FILE_END_MORE_DATA = 1

        const val FILE_END_FINISHED = 0

    }

    override val opCode: OpCode = OpCode.FILE_DATA

    val filePath: String

    val fileEnd: Boolean

    val dataSize: Int

    var fileData: ByteArray
        protected set

    constructor(
        sourceAddress: InetAddress?,
        deviceIdentifier: DeviceIdentifier,
        byteDataBuffer: ByteDataBuffer,
        takeFileData: Boolean = true) : super(MessageType.RX_FILE_DATA, sourceAddress, deviceIdentifier) {

        filePath = byteDataBuffer.takeStringOrThrow(LENGTH_FILE_PATH)

        // The flag is true only when the raw value equals FILE_END_FINISHED (0); 1 or any other
        // value means more data follows.
        fileEnd = byteDataBuffer.takeLEUIntOrThrow(LENGTH_FILE_END) == FILE_END_FINISHED

        byteDataBuffer.skipBytesOrThrow(LENGTH_UNUSED_1)

        dataSize = byteDataBuffer.takeLEUIntOrThrow(LENGTH_FILE_DATA_SIZE)

        byteDataBuffer.skipBytesOrThrow(LENGTH_UNUSED_2)

        // The whole LENGTH_FILE_DATA block is taken whatever dataSize says. With takeFileData
        // false, fileData stays empty and the block is left unread; the protected setter lets a
        // subclass assign it later.
        fileData = if (takeFileData) byteDataBuffer.takeBytesOrThrow(LENGTH_FILE_DATA) else ByteArray(0)

    }

    override fun toFriendlyString(): String {

        return buildFriendlyString("""
             |  File path         : $filePath
             |  File end          : $fileEnd
             |  Data size         : $dataSize
        """.trimMargin() + "\n")

    }

}

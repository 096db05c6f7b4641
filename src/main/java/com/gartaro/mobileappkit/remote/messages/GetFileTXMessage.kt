/*
 * Builds a file request with the same field layout that FileRXMessage parses. The fields are path,
 * first-request flag, one padding byte, data size, two padding bytes, and then a data section. The
 * data section holds putFileBytes when they are given, otherwise 512 padding bytes, or nothing at
 * all. Because firstRequest is a var, the flag can be changed between sends to mark continuation
 * requests.
 */
package com.gartaro.mobileappkit.remote.messages

import com.gartaro.mobileappkit.extensions.writeBytesOptionallyPadded
import com.gartaro.mobileappkit.extensions.writeLEInt
import com.gartaro.mobileappkit.extensions.writePadding
import com.gartaro.mobileappkit.extensions.writeString
import com.gartaro.mobileappkit.remote.devices.DeviceIdentifier

class GetFileTXMessage(

    val filePath: String = DEFAULT_FILE_PATH,

    var firstRequest: Boolean,

    val putFileBytes: ByteArray? = null,

    val includeDataPadding: Boolean = true

) : AConnectedTXMessage() {

    companion object {

        const val LOG_TAG = "GetFileTXMessage"

        private const val DEFAULT_FILE_PATH = "Show1/show_map.xml"

        private const val LENGTH_DATA = 512

        private const val LENGTH_FIRST_REQUEST = 1

        /**
         * The encoding is inverted: a first request is sent as 0 and a continuation as 1.
         */
        private const val FIRST_REQUEST_TRUE = 0

        private const val FIRST_REQUEST_CONTINUATION = 1

        private const val LENGTH_UNUSED_1 = 1

        private const val LENGTH_UNUSED_2 = 2

    }

    override val opCode: OpCode
        get() = OpCode.READ_FILE

    override fun toByteArray(deviceIdentifier: DeviceIdentifier): ByteArray {

        return buildByteArray(deviceIdentifier) {

            // Example: with 100 bytes in putFileBytes, size is 100; with none and padding on, size
            // is 512; with none and padding off, size is 0 and the message ends after the second
            // padding field.
            val dataSize = when {
                putFileBytes != null -> putFileBytes.size
                includeDataPadding -> LENGTH_DATA
                else -> 0
            }

            writeString(filePath, LENGTH_FILE_PATH)

            writeLEInt(if (firstRequest)
                FIRST_REQUEST_TRUE else FIRST_REQUEST_CONTINUATION, LENGTH_FIRST_REQUEST
            )

            writePadding(LENGTH_UNUSED_1)

            writeLEInt(dataSize, LENGTH_FILE_DATA_SIZE)

            writePadding(LENGTH_UNUSED_2)

            if (putFileBytes != null) {

                // numberOfBytes equals putFileBytes.size, so the whole array is written without
                // truncation.
                writeBytesOptionallyPadded(value = putFileBytes, numberOfBytes = dataSize)

            } else {

                writePadding(dataSize)

            }

        }

    }

    /**
     * Only the path is shown here; the flag and size are left out.
     */
    override fun toFriendlyString(): String {

        return buildFriendlyString("  File path         : $filePath\n")

    }

}

/*
 * Builds the outgoing read-file request sent under OpCode.READ_FILE, asking a device for one block
 * of the named file. firstRequest is a var, so the same message can be switched from opening
 * request to continuation between sends.
 */
package com.gartaro.mobileappkit.remote.messages

import com.gartaro.mobileappkit.remote.OpCode
import com.gartaro.mobileappkit.remote.devices.DeviceIdentifier

internal class FileRequestMessage(
    deviceIdentifier: DeviceIdentifier,
    val fileName: String = DEFAULT_FILE_PATH,
    var firstRequest: Boolean
) : ATXMessage(deviceIdentifier = deviceIdentifier) {
    companion object {
        const val LOG_TAG = "FileRequestMessage"
        private const val DEFAULT_FILE_PATH = "Show1/show_map.xml"
        private const val FIRST_REQUEST_TRUE = 0
        private const val FIRST_REQUEST_CONTINUATION = 1
        private const val LENGTH_DATA = 512
        private const val LENGTH_FIRST_REQUEST = 1
        private const val LENGTH_UNUSED_1 = 1
        private const val LENGTH_UNUSED_2 = 2
    }

    override val opCode: OpCode
        get() = OpCode.READ_FILE

    /**
     * The field widths add up to 32 + 1 + 1 + 2 + 2 + 512 = 550 bytes, and the trailing 512 bytes
     * are padding the size of one reply block.
     */
    override fun toByteArray(): ByteArray =
        buildByteArray {
            writeString(fileName, 32)
            // True is encoded as 0 and false as 1, which is the reverse of the usual boolean
            // mapping.
            writeLEInt(if (firstRequest) FIRST_REQUEST_TRUE else FIRST_REQUEST_CONTINUATION, LENGTH_FIRST_REQUEST)
            writePadding(LENGTH_UNUSED_1)
            writeLEInt(LENGTH_DATA, LENGTH_UNUSED_2)
            writePadding(LENGTH_UNUSED_2)
            writePadding(LENGTH_DATA)
        }
}

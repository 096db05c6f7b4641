/*
 * Reads a file payload whose size comes from the parent. FileRXMessage's constructor runs first
 * with the flag false, then init takes dataSize bytes from the same buffer into fileData.
 */
package com.gartaro.mobileappkit.remote.messages

import com.gartaro.mobileappkit.remote.devices.DeviceIdentifier
import com.gartaro.mobileappkit.utils.ByteDataBuffer
import java.net.InetAddress

class VariableFileRXMessage(
    sourceAddress : InetAddress?,
    deviceIdentifier : DeviceIdentifier,
    byteDataBuffer : ByteDataBuffer
) : FileRXMessage(
    sourceAddress,
    deviceIdentifier,
    byteDataBuffer,
    false
) {
    companion object {
        const val LOG_TAG = "FileRXMessage"
    }

    init {
        this.fileData = byteDataBuffer.takeBytesOrThrow(
            this.dataSize
        )
    }
}

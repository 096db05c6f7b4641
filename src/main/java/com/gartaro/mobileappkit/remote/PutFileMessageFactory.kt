package com.gartaro.mobileappkit.remote

import com.gartaro.mobileappkit.remote.devices.ADevice
import com.gartaro.mobileappkit.remote.messages.AConnectedTXMessage
import com.gartaro.mobileappkit.remote.messages.GetFileTXMessage

/**
 * Creates the [GetFileTXMessage] that puts [fileBytes] at [path] on a device
 *
 * The same message is created whichever device it is requested for
 */
internal class PutFileMessageFactory(val path: String, val fileBytes: ByteArray) :
        (ADevice) -> AConnectedTXMessage {

    /**
     * The device argument is ignored, so every device is sent a message with the same path, flag
     * and byte array.
     */
    override fun invoke(device: ADevice): AConnectedTXMessage = GetFileTXMessage(path, true, fileBytes)

}

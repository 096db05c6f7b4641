/*
 * Builds a get-file request for a fixed path, but only once a connected device is supplied.
 * Whether the request includes data padding comes from that device's
 * fileRequestRequiresDataPadding flag, so the same path can produce different messages for
 * different devices.
 */
package com.gartaro.mobileappkit.remote

import com.gartaro.mobileappkit.remote.devices.ADevice
import com.gartaro.mobileappkit.remote.messages.AConnectedTXMessage
import com.gartaro.mobileappkit.remote.messages.GetFileTXMessage

internal class RequestGetFileMessage(
    private val path: String,
) : (ADevice) -> AConnectedTXMessage {

    override fun invoke(connectedDevice: ADevice): AConnectedTXMessage {
        return GetFileTXMessage(
            path,
            true,
            includeDataPadding =
            connectedDevice.fileRequestRequiresDataPadding,
        )
    }
}

/*
 * Decodes a master-version response whose payload is a single four-byte little-endian status
 * version. parse builds the message straight from the buffer, and toFriendlyString renders that
 * one value for logs.
 */
package com.gartaro.mobileappkit.remote.messages

import com.gartaro.mobileappkit.remote.devices.DeviceIdentifier
import com.gartaro.mobileappkit.utils.ByteDataBuffer
import java.net.InetAddress

class MasterVersionRXMessage(
    sourceAddress: InetAddress?,
    deviceIdentifier: DeviceIdentifier,
    val statusVersion: Int
) : ARXMessage(
    type = MessageType.MASTER_VERSION_RESPONSE,
    sourceAddress = sourceAddress,
    deviceIdentifier = deviceIdentifier
) {

    companion object {

        const val LOG_TAG = "MasterVersionRXMessage"

        /**
         * This is the same four-byte width that MasterVersionTXMessage writes, so a request and
         * its reply carry the version in matching fields.
         */
        private const val LENGTH_STATUS_VERSION = 4

        fun parse(sourceAddress: InetAddress?, deviceIdentifier: DeviceIdentifier, byteDataBuffer: ByteDataBuffer): MasterVersionRXMessage {
            return MasterVersionRXMessage(
                sourceAddress = sourceAddress,
                deviceIdentifier = deviceIdentifier,
                statusVersion = byteDataBuffer.takeLEUIntOrThrow(LENGTH_STATUS_VERSION)
            )
        }

    }

    /**
     * Here opCode is a stored property rather than a getter, as it is in the sibling messages.
     * Both forms yield MASTER_VERSION.
     */
    override val opCode = OpCode.MASTER_VERSION

    override fun toFriendlyString(): String {
        return buildFriendlyString(
            "  Master Version    : $statusVersion\n"
        )
    }

}

/*
 * Encodes the request for scene names on a connected session. toByteArray hands buildByteArray a
 * block that writes stamp, version and packet size as little-endian values, each using the byte
 * count its length constant gives.
 */
package com.gartaro.mobileappkit.remote.messages

import com.gartaro.mobileappkit.extensions.writeLEInt
import com.gartaro.mobileappkit.extensions.writeLELong
import com.gartaro.mobileappkit.remote.devices.DeviceIdentifier

class GetSceneNamesTXMessage(
    val stamp: Long = defaultStamp,
    val version: Int,
    val sizeOfPacket: Int
) : AConnectedTXMessage() {

    companion object {
        const val LOG_TAG = "GetSceneNamesTXMessage"
    }

    override val opCode: OpCode
        get() = OpCode.SCENE_NAMES

    override fun toByteArray(deviceIdentifier: DeviceIdentifier): ByteArray {
        return buildByteArray(deviceIdentifier) {
            // These three fields match, in order and width, the first three fields that
            // GetSceneNamesRXMessage.parse reads from a response.
            writeLELong(stamp, numberOfBytes = LENGTH_STAMP)
            writeLEInt(version, numberOfBytes = LENGTH_VERSION)
            writeLEInt(sizeOfPacket, numberOfBytes = LENGTH_PACKET_SIZE)
        }
    }

}

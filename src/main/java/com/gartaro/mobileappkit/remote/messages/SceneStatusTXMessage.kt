/*
 * Builds the outgoing scene-status packet for a connected device: inside the buildByteArray block
 * it writes the stamp, version, a length field and the scene id as little-endian values, in that
 * order.
 */
package com.gartaro.mobileappkit.remote.messages

import com.gartaro.mobileappkit.extensions.writeLEInt
import com.gartaro.mobileappkit.extensions.writeLELong
import com.gartaro.mobileappkit.remote.devices.DeviceIdentifier

class SceneStatusTXMessage(val stamp: Long = AMessage.defaultStamp
                           ,val version: Int = DEFAULT_VERSION
                           ,val sceneId: Int) : AConnectedTXMessage() {

    override val opCode = OpCode.SCENE_STATUS


    override fun toByteArray(deviceIdentifier: DeviceIdentifier): ByteArray = buildByteArray(deviceIdentifier) {
        writeLELong(stamp, LENGTH_STAMP)
        writeLEInt(version, LENGTH_VERSION)
        // Length field: bytes written so far plus this field and the scene id
        writeLEInt(size() + 4, LENGTH_PACKET_SIZE)
        writeLEInt(sceneId, LENGTH_SCENE_ID)
    }

    companion object {
        const val LOG_TAG = "SceneStatusTXMessage"
        const val DEFAULT_VERSION = 1
    }
}

/*
 * Builds the 14-byte scene status request from the stamp, version, a self-describing length and
 * the scene id, all little-endian, under OpCode.SCENE_STATUS.
 */
package com.gartaro.mobileappkit.remote.messages

import com.gartaro.mobileappkit.remote.OpCode
import com.gartaro.mobileappkit.remote.devices.DeviceIdentifier

/**
 * Scene status request for the scene with the given [sceneId].
 */
internal class SceneStatusRequestMessage(
    deviceIdentifier: DeviceIdentifier,
    val stamp: Long = AMessage.defaultStamp,
    val version: Int = DEFAULT_VERSION,
    val sceneId: Int
) : ATXMessage(deviceIdentifier = deviceIdentifier) {

    companion object {
        const val LOG_TAG = "SceneStatusRequestMessage"
        const val DEFAULT_VERSION = 1
    }

    override val opCode: OpCode
        get() = OpCode.SCENE_STATUS

    override fun toByteArray(): ByteArray =
        buildByteArray {
            writeLELong(stamp, 8)
            writeLEInt(version, 2)
            // With the 10 bytes of stamp and version already written, this writes 10 + 2 + 2 = 14,
            // matching the full payload. This line must stay after those two writes for the value
            // to be right.
            writeLEInt(size() + 2 + 2, 2) // size includes itself and the 2 remaining
            writeLEInt(sceneId, 2)
        }

}

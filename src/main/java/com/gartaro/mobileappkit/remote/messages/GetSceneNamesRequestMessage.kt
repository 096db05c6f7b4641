/*
 * Builds the 12-byte scene-names request from an 8-byte stamp, a 2-byte version and a 2-byte
 * packet size, all little-endian. It is sent under the same opcode that
 * GetSceneNamesResponseMessage reports.
 */
package com.gartaro.mobileappkit.remote.messages

import com.gartaro.mobileappkit.remote.OpCode
import com.gartaro.mobileappkit.remote.devices.DeviceIdentifier

internal class GetSceneNamesRequestMessage(
    deviceIdentifier: DeviceIdentifier,
    val stamp: Long = AMessage.defaultStamp,
    val version: Int,
    val sizeOfPacket: Int
) : ATXMessage(deviceIdentifier = deviceIdentifier) {
    companion object {
        const val LOG_TAG = "GetSceneNamesRequestMessage"

    }

    override val opCode: OpCode = OpCode.SCENE_NAMES

    override fun toByteArray(): ByteArray =
        buildByteArray {
            writeLELong(stamp, 8)
            writeLEInt(version, 2)
            writeLEInt(sizeOfPacket, 2)
        }
}

/*
 * Decodes one scene-names reply, which describes a single scene by its index and name. parse reads
 * a fixed 15-byte header of stamp, version, packet size, scene index and name length. It then uses
 * that length to read a variable-length name, so the field order cannot change without breaking
 * the name read.
 */
package com.gartaro.mobileappkit.remote.messages

import com.gartaro.mobileappkit.remote.ByteDataBuffer
import com.gartaro.mobileappkit.remote.OpCode
import com.gartaro.mobileappkit.remote.devices.DeviceIdentifier

internal class GetSceneNamesResponseMessage(
    deviceIdentifier: DeviceIdentifier,
    val stamp: Long,
    val version: Int,
    val packetSize: Int,
    val sceneIndex: Int,
    val sceneNameSize: Int,
    val nameOfScene: String
) : ARXMessage(MessageType.GET_SCENE_NAMES_RESPONSE, deviceIdentifier) {
    companion object {
        const val LOG_TAG = "GetSceneNamesResponseMessage"
        private const val LENGTH_SCENE_INDEX = 2
        private const val LENGTH_SCENE_NAME_SIZE = 1

        fun parse(deviceIdentifier: DeviceIdentifier, byteDataBuffer: ByteDataBuffer): GetSceneNamesResponseMessage {
            // L64
            val stamp = byteDataBuffer.takeLELongOrThrow(8)
            // I16
            val version = byteDataBuffer.takeLEIntOrThrow(2)
            // I16
            val packetSize = byteDataBuffer.takeLEIntOrThrow(2)
            // I16
            val sceneIndex = byteDataBuffer.takeLEIntOrThrow(LENGTH_SCENE_INDEX)
            // I8
            val sceneNameSize = byteDataBuffer.takeLEIntOrThrow(LENGTH_SCENE_NAME_SIZE)
            // STR
            val nameOfScene = byteDataBuffer.takeStringOrThrow(sceneNameSize)

            return GetSceneNamesResponseMessage(
                deviceIdentifier = deviceIdentifier,
                stamp = stamp,
                version = version,
                packetSize = packetSize,
                sceneIndex = sceneIndex,
                sceneNameSize = sceneNameSize,
                nameOfScene = nameOfScene
            )
        }
    }

    override val opCode: OpCode = OpCode.SCENE_NAMES

    override fun toFriendlyString(): String =
        buildFriendlyString(
            "  Stamp             : $stamp\n"+
            "  Version           : $version\n" +
            "  Packet size       : $packetSize\n" +
            "  Scene index       : $sceneIndex\n" +
            "  Scene name size   : $sceneNameSize\n" +
            "  Name of scene     : $nameOfScene\n"
        )

}

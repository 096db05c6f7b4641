/*
 * Decodes a scene-names response from a device into a message object: parse reads each field from
 * the ByteDataBuffer in wire order, and toFriendlyString formats the fields for logging. The order
 * of the take calls matters because each call consumes bytes from the buffer. The one-byte name
 * length is read just before the name, and it decides how many bytes the name consumes.
 */
package com.gartaro.mobileappkit.remote.messages

import com.gartaro.mobileappkit.remote.devices.DeviceIdentifier
import com.gartaro.mobileappkit.utils.ByteDataBuffer
import java.net.InetAddress

class GetSceneNamesRXMessage(
    sourceAddress: InetAddress?,
    deviceIdentifier: DeviceIdentifier,
    val stamp: Long,
    val version: Int,
    val packetSize: Int,
    val sceneIndex: Int,
    val sceneNameSize: Int,
    val nameOfScene: String,
) : ARXMessage(
    type = MessageType.GET_SCENE_NAMES_RESPONSE,
    sourceAddress = sourceAddress,
    deviceIdentifier = deviceIdentifier
) {

    companion object {

        const val LOG_TAG = "GetSceneNamesRXMessage"

        private const val LENGTH_SCENE_INDEX = 2
        private const val LENGTH_SCENE_NAME_SIZE = 1

        fun parse(sourceAddress: InetAddress?, deviceIdentifier: DeviceIdentifier, byteDataBuffer: ByteDataBuffer) : GetSceneNamesRXMessage {
            val stamp = byteDataBuffer.takeLELongOrThrow(LENGTH_STAMP)
            val version = byteDataBuffer.takeLEUIntOrThrow(LENGTH_VERSION)
            val packetSize = byteDataBuffer.takeLEUIntOrThrow(LENGTH_PACKET_SIZE)
            // The scene index takes two bytes, and the name length after it takes one. That
            // length, read into sceneNameSize, is the only thing that sets the size of the string
            // read next.
            val sceneIndex = byteDataBuffer.takeLEUIntOrThrow(LENGTH_SCENE_INDEX)
            val sceneNameSize = byteDataBuffer.takeLEUIntOrThrow(LENGTH_SCENE_NAME_SIZE)
            // nameOfScene is read inside the constructor call, after all other fields. It
            // therefore consumes the bytes that follow the length byte; for example, a length of 7
            // takes the next seven bytes as the scene name.
            return GetSceneNamesRXMessage(
                sourceAddress = sourceAddress,
                deviceIdentifier = deviceIdentifier,
                stamp = stamp,
                version = version,
                packetSize = packetSize,
                sceneIndex = sceneIndex,
                sceneNameSize = sceneNameSize,
                nameOfScene = byteDataBuffer.takeStringOrThrow(sceneNameSize)
            )
        }

    }

    override val opCode: OpCode
        get() = OpCode.SCENE_NAMES

    override fun toFriendlyString(): String {
        return buildFriendlyString(
            "  Stamp             : $stamp\n" +
                    "  Version           : $version\n" +
                    "  Packet size       : $packetSize\n" +
                    "  Scene index       : $sceneIndex\n" +
                    "  Scene name size   : $sceneNameSize\n" +
                    "  Name of scene     : $nameOfScene\n"
        )
    }

}

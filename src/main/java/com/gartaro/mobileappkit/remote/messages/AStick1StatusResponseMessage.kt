/*
 * Defines the shared shape of AStick1 status replies. Subclasses hold a mode and a state, and
 * getModeState reads both from an incoming buffer, mode first. getFriendlyString renders the pair
 * as aligned text that subclasses may extend.
 */
package com.gartaro.mobileappkit.remote.messages

import com.gartaro.mobileappkit.remote.ByteDataBuffer
import com.gartaro.mobileappkit.remote.devices.DeviceIdentifier

/**
 * A Class that represents an AStick1 Status Response Message.
 */
abstract class AStick1StatusResponseMessage(
        deviceIdentifier: DeviceIdentifier,
        messageType: MessageType
) : ARXMessage(messageType, deviceIdentifier) {

    abstract var mode: Int
    abstract var state: Int

    open fun getFriendlyString(): String {
        return "  Mode              : ${mode}\n" +
                "  State             : ${state}\n"
    }

    companion object {
        const val LOG_TAG = "AStick1StatusResponseMessage"

        private const val LENGTH_MODE = 2
        private const val LENGTH_STATE = 2

        /**
         * Takes four bytes in total, two per value, little-endian. For example, bytes 01 00 02 00
         * give Pair(1, 2).
         */
        fun getModeState(byteDataBuffer: ByteDataBuffer): Pair<Int, Int> {
            val mode = byteDataBuffer.takeLEIntOrThrow(LENGTH_MODE)
            val state = byteDataBuffer.takeLEIntOrThrow(LENGTH_STATE)
            return Pair(mode, state)
        }
    }
}

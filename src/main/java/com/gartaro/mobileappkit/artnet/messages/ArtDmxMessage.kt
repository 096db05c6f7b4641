/*
 * Builds an outgoing DMX packet. The shared header from buildByteArray is followed by the protocol
 * version, a sequence number, the physical input port, the port address, the data length and the
 * data itself.
 */
package com.gartaro.mobileappkit.artnet.messages

import com.gartaro.mobileappkit.artnet.ArtNet

import com.gartaro.mobileappkit.extensions.writeBEInt
import com.gartaro.mobileappkit.extensions.writeBytesOptionallyPadded
import com.gartaro.mobileappkit.extensions.writeLEInt
import com.gartaro.mobileappkit.extensions.wrapToPositiveRange

class ArtDmxMessage(
    val protocolVersion: Int = ArtNet.PROTOCOL_VERSION,
    val physicalInputPort: Int = 0,
    val portAddress: Int = 0,
    val dmxData: ByteArray,
    val dmxDataSize: Int
): AMessage() {
    companion object {
        const val LOG_TAG = "ArtDmxMessage"

        private var nextSequenceNumber: Int = 0

        /**
         * Reading this getter has a side effect: it returns the current counter and then advances
         * it. The counter lives in the companion, so it is shared by all instances.
         */
        val sequenceNumber: Int
            get() {
                val result = nextSequenceNumber
                nextSequenceNumber = (nextSequenceNumber + 1).wrapToPositiveRange(0xff)
                return result
            }
    }

    override val opCode: OpCode = OpCode.OpDmx


    override fun toByteArray(): ByteArray = buildByteArray {
        writeBEInt(
            protocolVersion,
            LENGTH_PROTOCOL_VERSION
        )
        // Every toByteArray call reads the getter once, so serialising the same message twice
        // gives two different sequence numbers.
        write(sequenceNumber)
        write(physicalInputPort)
        writeLEInt(
            portAddress,
            LENGTH_PORT_ADDRESS
        )
        writeBEInt(dmxDataSize, LENGTH_DMX_LENGTH)
        writeBytesOptionallyPadded(dmxData, dmxDataSize)
    }
}

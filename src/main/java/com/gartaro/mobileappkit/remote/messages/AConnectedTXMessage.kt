/*
 * Base for outgoing messages that receive the device identifier as an argument when serialized
 * instead of storing it, so their debug text shows only the op code.
 */
package com.gartaro.mobileappkit.remote.messages

import com.gartaro.mobileappkit.remote.devices.DeviceIdentifier

abstract class AConnectedTXMessage : ATXMessage() {
    
    abstract fun toByteArray(deviceIdentifier: DeviceIdentifier): ByteArray
    
    override fun buildFriendlyString(customString: String): String {
        val opcode = opCode
        // Formats the code as zero-padded hex of at least four digits, so code 18 prints as
        // 0x0012.
        val opCodeString =  "0x%04x".format(opcode.code)
        return "{\n" +
                "  Op code           : $opcode ( $opCodeString = ${opcode.code} )\n" +
                customString +
                "}"
    }
    
    companion object {
        const val LOG_TAG: String = "AConnectedTXMessage"
    }
}

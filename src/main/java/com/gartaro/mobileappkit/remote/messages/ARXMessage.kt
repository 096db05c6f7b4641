/*
 * Base for received messages, holding the message type, the sender's address and the device
 * identifier; its debug text puts the address, identifier and op code before the subclass's own
 * lines.
 */
package com.gartaro.mobileappkit.remote.messages

import com.gartaro.mobileappkit.remote.devices.DeviceIdentifier

import java.net.InetAddress

abstract class ARXMessage (val type: MessageType, val sourceAddress: InetAddress?,
                           val deviceIdentifier: DeviceIdentifier) : AMessage() {
	
	/**
	 * Subclasses override this to mark replies to a poll; it defaults to false.
	 */
	open val isPollResponse = false
	
	/**
	 * A null sourceAddress yields the literal "TCP" rather than a host address, so the debug text
	 * never shows null.
	 */
	val safeSourceAddress: String
		get() = sourceAddress?.hostAddress ?: "TCP"
	
	override fun buildFriendlyString(customString: String): String {
		val safeSourceAddress = safeSourceAddress
		val safeDeviceIdentifier = deviceIdentifier
		val opcode = opCode
		val opCodeString =  "0x%04x".format(opcode.code)
		return "{\n" +
		       "  Source address    : $safeSourceAddress\n" +
		       "  Device identifier : $safeDeviceIdentifier\n" +
		       "  Op code           : $opcode ( $opCodeString = ${opcode.code} )\n" +
		       customString +
		       "}"
	}
	
	companion object {
		const val LOG_TAG = "ARXMessage"
	}
}

/*
 * Outgoing message that stores its own device identifier, so it can serialize without arguments;
 * the short buildByteArray passes that stored identifier to the base header builder.
 */
package com.gartaro.mobileappkit.remote.messages

import com.gartaro.mobileappkit.remote.devices.DeviceIdentifier

import java.io.ByteArrayOutputStream

/**
 * deviceIdentifier is mutable, and toByteArray uses whatever value it holds at the time of the
 * call.
 */
abstract class AUnconnectedTXMessage(var deviceIdentifier: DeviceIdentifier) : ATXMessage() {
	
	protected fun buildByteArray(buildFunction: ByteArrayOutputStream.() -> Unit) = buildByteArray(deviceIdentifier, buildFunction)
	
	abstract fun toByteArray(): ByteArray
	
	/**
	 * Unlike the received-message layout, this has no source address line.
	 */
	override fun buildFriendlyString(customString: String): String {
		val safeDeviceIdentifier = deviceIdentifier
		val opcode = opCode
		val opCodeString =  "0x%04x".format(opcode.code)
		return "{\n" +
		       "  Device identifier : $safeDeviceIdentifier\n" +
		       "  Op code           : $opcode ( $opCodeString = ${opcode.code} )\n" +
		       customString +
		       "}"
	}
	
	companion object {
		const val LOG_TAG: String = "AUnconnectedTXMessage"
	}
}

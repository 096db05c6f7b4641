/*
 * Base for outgoing messages: buildByteArray writes the shared header, the device identifier
 * string and then the op code, lets the subclass append its payload to the same stream, and
 * returns the bytes.
 */
package com.gartaro.mobileappkit.remote.messages

import com.gartaro.mobileappkit.extensions.writeLEInt
import com.gartaro.mobileappkit.extensions.writeString
import com.gartaro.mobileappkit.remote.devices.DeviceIdentifier

import java.io.ByteArrayOutputStream

abstract class ATXMessage : AMessage() {
	
	/**
	 * Build the common values for all outcoming stick messages.
	 */
	protected fun buildByteArray(deviceIdentifier: DeviceIdentifier, buildFunction: ByteArrayOutputStream.() -> Unit): ByteArray {
		val byteArrayOutputStream = ByteArrayOutputStream()
		byteArrayOutputStream.writeString(deviceIdentifier.idString)
		byteArrayOutputStream.writeLEInt(opCode.code, AMessage.LENGTH_OP_CODE)
		// Runs the subclass block with the stream as its receiver, so the block's writes land
		// after the header.
		buildFunction.invoke(byteArrayOutputStream)
		return byteArrayOutputStream.toByteArray()
	}
	
	companion object {
		const val LOG_TAG: String = "ATXMessage"
	}
}

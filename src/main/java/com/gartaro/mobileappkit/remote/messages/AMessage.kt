/*
 * Root of the message hierarchy: each message exposes an op code and a debug string, and the
 * companion holds the field widths that the encoders and parsers share, plus a timestamp source.
 */
package com.gartaro.mobileappkit.remote.messages

import android.os.SystemClock

abstract class AMessage {
	
	abstract fun buildFriendlyString(customString: String): String
	open fun toFriendlyString(): String {
		return javaClass.simpleName
	}
	
	abstract val opCode: OpCode
	
	
	companion object {
		const val LOG_TAG = "Message"
		
		const val LENGTH_OP_CODE = 2
		const val LENGTH_SCENE_ID = 2
		const val LENGTH_FILE_PATH = 32
		const val LENGTH_FILE_DATA_SIZE = 2
		const val LENGTH_PACKET_SIZE = 2
		const val LENGTH_STAMP = 8
		const val LENGTH_DEVICE_IDENTIFIER = 8
		const val LENGTH_VERSION = 2
		const val LENGTH_SALT = 32
		
		/**
		 * Calls SystemClock.elapsedRealtime on each access, so every read gives a fresh value
		 * counted since boot that wall-clock changes do not affect.
		 */
		@JvmStatic
		protected val defaultStamp: Long
			get() = SystemClock.elapsedRealtime()
	}
}

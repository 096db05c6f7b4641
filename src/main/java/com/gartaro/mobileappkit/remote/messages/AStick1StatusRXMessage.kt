/*
 * Base for received status messages that carry a mode. The companion reads the mode and a state
 * value from a buffer, and the nested enum turns the raw mode code into a constant.
 */
package com.gartaro.mobileappkit.remote.messages

import com.gartaro.mobileappkit.remote.devices.DeviceIdentifier
import com.gartaro.mobileappkit.utils.ByteDataBuffer

import java.net.InetAddress

abstract class AStick1StatusRXMessage(messageType: MessageType,
                                      sourceAddress: InetAddress?,
                                      deviceIdentifier: DeviceIdentifier,
                                      val mode: Mode) : ARXMessage(messageType, sourceAddress, deviceIdentifier) {
	
	/**
	 * Ends with a newline so subclasses can put it straight into the custom string they pass to
	 * buildFriendlyString.
	 */
	protected val friendlyModeString: String
		get() = "  Mode              : ${mode.code}\n"
	
	enum class Mode(val code: Int) {
		MODE_UNKNOWN(-1),
		MODE_0(0),
		MODE_1(1),
		MODE_2(2);
		
		companion object {
			const val LOG_TAG = "Mode"
			
			/**
			 * Searches the constants one by one; a code with no match, such as 7, falls back to
			 * MODE_UNKNOWN instead of failing.
			 */
			fun fromValue(searchMode: Int): Mode {
				var mode: Mode? = null
				
				for (currentMode in values()) {
					if (currentMode.code == searchMode) {
						mode = currentMode
						break
					}
				}
				
				return mode ?: MODE_UNKNOWN
			}
		}
	}
	
	companion object {
		private const val LENGTH_MODE = 2
		private const val LENGTH_STATE = 2
		
		const val LOG_TAG: String = "AStick1StatusRXMessage"
		
		/**
		 * Reads the mode field before the state field, each 2 wide, so the buffer must sit at the
		 * mode field; the state comes back as a raw Int, not an enum.
		 */
		fun getModeState(byteDataBuffer: ByteDataBuffer): Pair<Mode, Int> {
			val mode = Mode.fromValue(byteDataBuffer.takeLEUIntOrThrow(LENGTH_MODE))
			val state = byteDataBuffer.takeLEUIntOrThrow(LENGTH_STATE)
			
			return Pair(mode, state)
		}
	}
}

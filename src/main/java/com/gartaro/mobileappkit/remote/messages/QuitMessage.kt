/*
 * Encodes the quit command for a connected session. Its block writes no payload, so the result
 * holds only what buildByteArray itself emits for the device identifier.
 */
package com.gartaro.mobileappkit.remote.messages

import com.gartaro.mobileappkit.remote.devices.DeviceIdentifier

class QuitMessage : AConnectedTXMessage() {

    companion object {
        const val LOG_TAG = "QuitMessage"
    }

    override val opCode: OpCode
        get() = OpCode.QUIT

    override fun toByteArray(deviceIdentifier: DeviceIdentifier): ByteArray = buildByteArray(deviceIdentifier) {
        // noop
    }

}

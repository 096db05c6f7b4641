package com.gartaro.mobileappkit.remote

import com.gartaro.mobileappkit.remote.devices.DeviceIdentifier
import com.gartaro.mobileappkit.remote.messages.PollTXMessage

/**
 * Builds the poll request bytes addressed to STICK_U1 devices with the agent's XHL version,
 * encoding a new PollTXMessage on every invocation.
 */
internal object EnumeratorStick1PollRequestBytes : () -> ByteArray {
    override fun invoke(): ByteArray {
        return PollTXMessage(
            deviceIdentifier = DeviceIdentifier.STICK_U1,
            xhlVersion = RemoteAgent.XHL_VERSION,
        ).toByteArray()
    }
}

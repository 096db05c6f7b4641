package com.gartaro.mobileappkit.remote

import com.gartaro.mobileappkit.remote.devices.DeviceIdentifier
import com.gartaro.mobileappkit.remote.messages.PollTXMessage

/**
 * Builds the poll request bytes addressed to SIUDI_7B devices with the agent's XHL version,
 * encoding a new PollTXMessage on every invocation.
 */
internal object EnumeratorSiudi7BPollRequestBytes : () -> ByteArray {
    override fun invoke(): ByteArray {
        return PollTXMessage(
            deviceIdentifier = DeviceIdentifier.SIUDI_7B,
            xhlVersion = RemoteAgent.XHL_VERSION,
        ).toByteArray()
    }
}

/*
 * Builds the general poll request bytes using the LSAG_ALL identifier and the agent's XHL version,
 * encoding a new PollTXMessage on every invocation.
 */
package com.gartaro.mobileappkit.remote

import com.gartaro.mobileappkit.remote.devices.DeviceIdentifier
import com.gartaro.mobileappkit.remote.messages.PollTXMessage

internal object EnumeratorGeneralPollRequestBytes : () -> ByteArray {
    override fun invoke(): ByteArray {
        return PollTXMessage(
            deviceIdentifier = DeviceIdentifier.LSAG_ALL,
            xhlVersion = RemoteAgent.XHL_VERSION,
        ).toByteArray()
    }
}

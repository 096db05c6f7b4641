/*
 * Builds the poll request bytes addressed to DASLIGHT devices, tagged with the agent's XHL
 * version. Each invocation encodes a new PollTXMessage.
 */
package com.gartaro.mobileappkit.remote

import com.gartaro.mobileappkit.remote.devices.DeviceIdentifier
import com.gartaro.mobileappkit.remote.messages.PollTXMessage

internal object EnumeratorDaslightPollRequestBytes : () -> ByteArray {
    override fun invoke(): ByteArray {
        return PollTXMessage(
            deviceIdentifier = DeviceIdentifier.DASLIGHT,
            xhlVersion = RemoteAgent.XHL_VERSION,
        ).toByteArray()
    }
}

/*
 * Wraps one decoded message and the address it came from into a no-argument function, so the
 * listener call can be handed off and run later with those captured values.
 */
package com.gartaro.mobileappkit.remote

import com.gartaro.mobileappkit.remote.messages.ARXMessage
import java.net.InetAddress

internal class AgentDecodedMessageDispatch(
    private val onDecodedMessageListener: (
        decodedMessage: ARXMessage,
        sourceAddress: InetAddress,
    ) -> Unit,
    private val rxMessage: ARXMessage,
    private val sourceAddress: InetAddress
) : () -> Unit {

    override fun invoke() {
        onDecodedMessageListener(rxMessage, sourceAddress)
    }
}

/*
 * Runs one pass of the enumeration loop. It keeps the periodic poll broadcast going and forwards
 * any poll response received in this pass to the enumerator.
 */
package com.gartaro.mobileappkit.remote

import com.gartaro.mobileappkit.remote.messages.ARXMessage

internal class EnumeratorPollResponseLoop(
    private val enumerator: RemoteAgent.TaskProcessor.Enumerator,
    private val rxMessage: ARXMessage?,
    private val agent: RemoteAgent,
    private val processor: RemoteAgent.TaskProcessor
) : () -> Unit {

    override fun invoke() {

        // Broadcast the polls every 500 ms
        enumerator.broadcastTimer.every(
            500L,
            EnumeratorBroadcastPolls(
                agent = agent,
                processor = processor,
                enumerator = enumerator,
            )
        )

        // Hand any received poll response to the enumerator
        if (
            rxMessage != null &&
            rxMessage.isPollResponse()
        ) {
            enumerator.enumeratorOnPollResponseMessage(rxMessage)
        }
    }
}

/*
 * Each invocation sends one TcpAliveTXMessage to the processor's connected device, keeping the
 * link marked as alive.
 */
package com.gartaro.mobileappkit.remote

import com.gartaro.mobileappkit.remote.messages.TcpAliveTXMessage

internal class ProcessorAliveLoop(
    private val processor: RemoteAgent.TaskProcessor
) : () -> Unit {

    override fun invoke() {
        // Send an alive message
        processor.processorSendToConnected(TcpAliveTXMessage())
    }
}

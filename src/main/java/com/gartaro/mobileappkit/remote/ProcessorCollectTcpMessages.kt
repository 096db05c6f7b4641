/*
 * Returns whatever bytes the processor's TCP transceiver yields when polled with the given timeout
 * in milliseconds.
 */
package com.gartaro.mobileappkit.remote

internal class ProcessorCollectTcpMessages(
    private val processor: RemoteAgent.TaskProcessor,
    private val socketTimeoutMillis: Long,
) : () -> ByteArray {

    override fun invoke(): ByteArray {
        return processor.processorTCPTransceiver.pollData(socketTimeoutMillis)
    }
}

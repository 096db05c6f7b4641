/*
 * Binds raw message bytes and their source address to the listener, so a later invocation delivers
 * that pair exactly once per call.
 */
package com.gartaro.mobileappkit.remote

import java.net.InetAddress

internal class AgentMessageDataDispatch(
    private val onMessageDataListener: (data: ByteArray, sourceAddress: InetAddress) -> Unit,
    private val data: ByteArray,
    private val sourceAddress: InetAddress
) : () -> Unit {

    override fun invoke() {
        onMessageDataListener(data, sourceAddress)
    }
}

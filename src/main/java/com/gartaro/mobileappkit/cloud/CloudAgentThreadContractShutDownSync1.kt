package com.gartaro.mobileappkit.cloud

import com.gartaro.mobileappkit.extensions.synchronizedNotifyAll

internal class CloudAgentThreadContractShutDownSync1(private val thread: CloudAgentThread) : () -> Unit {
    override fun invoke() {
        // This is set before the notify, so a woken waiter reads false on its next check.
        thread.keepRunning = false
        // Wake up anything waiting on the request queue so that it sees the stop request
        thread.requestQueue.synchronizedNotifyAll()
    }
}

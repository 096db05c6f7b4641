/*
 * Handles the timeout when no salt arrives. It logs an error and reports ERROR_TIMEOUT through the
 * agent's event path.
 */
package com.gartaro.mobileappkit.remote

import com.gartaro.mobileappkit.utils.Logger

internal class ConnectorAwaitingSaltTimeout(private val agent: RemoteAgent) : () -> Unit {

    override fun invoke() {
        Logger.logE("RemoteAgent", "Timed out waiting for salt")
        agent.agentOnEvent(RemoteAgent.Event.ERROR_TIMEOUT)
    }
}

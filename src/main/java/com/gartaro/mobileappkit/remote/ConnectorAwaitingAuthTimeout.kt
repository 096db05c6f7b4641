/*
 * Handles the timeout when authorisation does not arrive. It logs an error and reports
 * ERROR_TIMEOUT through the agent's normal event path.
 */
package com.gartaro.mobileappkit.remote

import com.gartaro.mobileappkit.utils.Logger

internal class ConnectorAwaitingAuthTimeout(private val agent: RemoteAgent) : () -> Unit {

    override fun invoke() {
        Logger.logE("RemoteAgent", "Timed out waiting for authorisation")
        agent.agentOnEvent(RemoteAgent.Event.ERROR_TIMEOUT)
    }
}

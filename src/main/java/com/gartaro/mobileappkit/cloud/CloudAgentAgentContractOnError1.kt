/*
 * Holds an agent, query type and nullable throwable so that the agent's onError can run later,
 * with those values, as a no-argument callback.
 */
package com.gartaro.mobileappkit.cloud

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal class CloudAgentAgentContractOnError1(private val agent: CloudAgent,
                                               private val queryType: CloudAgent.QueryType,
                                               private val throwable: Throwable?) : Lambda<Unit>(0), Function0<Unit> {

    override fun invoke() {
        agent.onError(queryType, throwable)
    }
}

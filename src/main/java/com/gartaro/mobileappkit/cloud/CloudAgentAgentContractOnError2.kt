/*
 * Holds an agent, query type and text message so that invoking this no-argument callback later
 * calls the string overload of the agent's onError.
 */
package com.gartaro.mobileappkit.cloud

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal class CloudAgentAgentContractOnError2(private val agent: CloudAgent,
                                               private val queryType: CloudAgent.QueryType,
                                               private val message: String) : Lambda<Unit>(0), Function0<Unit> {

    override fun invoke() {
        agent.onError(queryType, message)
    }
}

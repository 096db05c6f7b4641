/*
 * No-argument callback that, when run, asks the held agent to notify its current state.
 */
package com.gartaro.mobileappkit.cloud

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal class CloudAgentAgentContractOnStateUpdated1(private val agent: CloudAgent) : Lambda<Unit>(0),
    Function0<Unit> {

    override fun invoke() {
        agent.notifyState()
    }
}

/*
 * Deferred callback that tells the agent's authorisation result listener that cloud logout
 * finished; it does nothing when no listener is set.
 */
package com.gartaro.mobileappkit.cloud

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal class CloudAgentAgentContractOnLogOutFinished1(private val agent: CloudAgent) : Lambda<Unit>(0),
    Function0<Unit> {

    override fun invoke() {
        agent.authorisationResultListener?.onCloudLogoutFinished()
    }
}

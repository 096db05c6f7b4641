/*
 * Wraps a tag and message as a no-argument callback that, when run, passes both to CloudAgent's
 * shared debug logging function.
 */
package com.gartaro.mobileappkit.cloud

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal class CloudAgentAgentContractDisplayDebugMessage1(private val tag: String,
                                                           private val message: String) : Lambda<Unit>(0), Function0<Unit> {

    override fun invoke() {
        CloudAgent.debugLoggingFunction.invoke(tag, message)
    }
}

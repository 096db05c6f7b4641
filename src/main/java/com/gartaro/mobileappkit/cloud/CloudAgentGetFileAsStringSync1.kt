/*
 * Binds a URL string, a wait timeout and a listener so that invoke can run getFileAsStringSync on
 * the contract it is given; the listener receives a Result and a nullable string.
 */
package com.gartaro.mobileappkit.cloud

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

internal class CloudAgentGetFileAsStringSync1(private val urlString: String,
                                              private val waitTimeoutMillis: Long,
                                              private val onResultListener: (result: CloudAgent.Result, resultString: String?) -> Unit) : Lambda<Unit>(1),
    Function1<CloudAgentThread.Contract, Unit> {

    override fun invoke(withThreadContract: CloudAgentThread.Contract) {
        withThreadContract.getFileAsStringSync(urlString, waitTimeoutMillis, onResultListener)
    }
}

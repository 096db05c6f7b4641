/*
 * When invoked, reports a timed-out result with a null value to the wrapped listener.
 */
package com.gartaro.mobileappkit.cloud

internal class CloudAgentThreadExecuteAsyncWithWaitOnResultDispatcher1(private val onResultListener: (CloudAgent.Result, Any?) -> Unit) : () -> Unit {
    override fun invoke() = onResultListener(CloudAgent.Result(CloudAgent.ResultType.RESPONSE_TIMED_OUT), null)
}

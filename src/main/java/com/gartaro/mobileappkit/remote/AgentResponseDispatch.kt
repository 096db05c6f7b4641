/*
 * Binds a response status and an optional throwable to the listener. Invoking it later reports
 * that outcome, and the throwable may be null.
 */
package com.gartaro.mobileappkit.remote

import com.gartaro.mobileappkit.remote.messages.ResponseStatus

internal class AgentResponseDispatch(
    private val onResponseListener: (responseStatus: ResponseStatus, throwable: Throwable?) -> Unit,
    private val responseStatus: ResponseStatus,
    private val throwable: Throwable?,
) : () -> Unit {
    override fun invoke() {
        onResponseListener(responseStatus, throwable)
    }
}

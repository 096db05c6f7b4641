package com.gartaro.mobileappkit.cloud

import retrofit2.Response

/**
 * allowTokenRefresh limits refreshing to one attempt. The retry passes false, so a second refusal
 * reports an error instead of looping.
 */
internal class CloudAgentThreadExecuteProtectedRequest11(private val protectedRequest: CloudAgentThread.ProtectedRequest, private val allowTokenRefresh: Boolean, private val thread: CloudAgentThread, private val queryType: CloudAgent.QueryType) : (CloudAgent.Result, Response<*>?, Any?) -> Unit {
    override fun invoke(result: CloudAgent.Result, response: Response<*>?, savedContext: Any?) {
        when (result.type) {
            // These failures go straight to the listener without any retry.
            CloudAgent.ResultType.AGENT_NOT_STARTED, CloudAgent.ResultType.INTERNET_NOT_AVAILABLE, CloudAgent.ResultType.USER_NOT_LOGGED_IN, CloudAgent.ResultType.RESPONSE_TIMED_OUT, CloudAgent.ResultType.RESPONSE_ERROR -> protectedRequest.onResultListener(result, response, savedContext)
            CloudAgent.ResultType.RESPONSE_NOT_AUTHORISED ->
                // The authorisation check has failed, let's try refreshing the token once,
                //     in which case we repeat this original request
                if (allowTokenRefresh) {
                    if (thread.refreshTokens()) {
                        thread.executeProtectedRequest(protectedRequest, false)
                    }
                } else {
                    // We tried refreshing the token but it failed => Return an error.
                    thread.agentContract.onError(queryType, protectedRequest.queryDescription, "Token refresh failed", response, savedContext, true)
                }
            CloudAgent.ResultType.RESPONSE_SUCCESS -> protectedRequest.onResultListener(result, response, savedContext)
            else -> {}
        }
    }
}

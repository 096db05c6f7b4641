/*
 * Exchanges a login authorisation code for a new access token and refresh token with one blocking
 * request, then hands both tokens to the thread or reports the failure. The client id, client
 * secret, redirect URI, app version and API all come from the shared CloudAgentThread. The request
 * runs on whichever thread invokes this function. The shared userIsLoggingIn flag is cleared once
 * either outcome has been handled.
 */
package com.gartaro.mobileappkit.cloud

import com.gartaro.mobileappkit.cloud.model.api.APIPostBody

/**
 * Internal class used in the CloudAgentThread.Contract.onLoginAuthorisationCodeReceived function
 */
internal class CloudAgentThreadContractOnLoginAuthorisationCodeReceived1(private val thread: CloudAgentThread, private val authorisationCode: String) : () -> Unit {
    override fun invoke() {
        val postLoginUser =
            APIPostBody(thread.clientId, thread.clientSecret, thread.redirectURI, "authorization_code", authorisationCode)
        // execute() blocks until the response arrives, and the with block makes code() and body()
        // refer to that Response.
        with (thread.cloudAPI.tokenCall(thread.sharedValues.appVersionName, postLoginUser).execute()) {
            val responseCode = code()
            val apiResponse = body()
            // Success needs both the OK status and a parsed body; an OK status with an empty body,
            // or any other status, takes the error branch, which reports the code and the body
            // (possibly null) as text.
            if ((responseCode == Cloud.HTTP_STATUS_CODE_OK) && (apiResponse != null)) {
                val newAccessToken = apiResponse.data.accessToken
                val newRefreshToken = apiResponse.data.refreshToken
                if (CloudAgent.QUERY_TOKEN_DEBUGGING_ENABLED) {
                    thread.agentContract.displayDebugMessage(
                        "CloudAgentThread",
                        "  New access token  : '" + newAccessToken + "'"
                    )
                    thread.agentContract.displayDebugMessage(
                        "CloudAgentThread",
                        "  New refresh token : '" + newRefreshToken + "'"
                    )
                }
                thread.onTokensUpdated(newAccessToken, newRefreshToken, true)
            } else {
                // Error while getting access token, report it
                thread.agentContract.onError(
                    CloudAgent.QueryType.OTHER,
                    "Unable to get access token : response code = " + responseCode + ", API response = " + apiResponse
                )
            }
        }
        thread.sharedValues.userIsLoggingIn = false
    }
}

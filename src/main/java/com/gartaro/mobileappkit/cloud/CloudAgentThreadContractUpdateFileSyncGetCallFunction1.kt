package com.gartaro.mobileappkit.cloud

import com.gartaro.mobileappkit.cloud.model.api.APIFileResponse
import com.gartaro.mobileappkit.cloud.model.api.APIPutFileBody

import retrofit2.Call

/**
 * Internal class used in the CloudAgentThread.Contract.updateFileSync function.
 * Its role is to take the access token and return the API Call.
 */
internal class CloudAgentThreadContractUpdateFileSyncGetCallFunction1(
    private val data: String?,
    private val name: String,
    private val type: String,
    private val encoding: String,
    private val thread: CloudAgentThread,
    private val fileUID: String
) : (String) -> Call<APIFileResponse> {
    /**
     * This builds a fresh, unexecuted Call for each access token given, since a Retrofit Call can
     * be executed only once. The caller executes it.
     */
    override fun invoke(accessToken: String): Call<APIFileResponse> {
        val putFileBody =
            APIPutFileBody(data, name, type, encoding)
        return thread.cloudAPI.updateFileCall(
            Cloud.getAuthHeaderBearerValue(accessToken),
            thread.sharedValues.appVersionName,
            fileUID,
            putFileBody
        )
    }
}

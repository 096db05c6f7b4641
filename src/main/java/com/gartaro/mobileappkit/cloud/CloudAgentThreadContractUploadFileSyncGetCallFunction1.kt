package com.gartaro.mobileappkit.cloud

import com.gartaro.mobileappkit.cloud.model.api.APIFileResponse
import com.gartaro.mobileappkit.cloud.model.api.APIPostFileBody

import retrofit2.Call

/**
 * Internal class used in the CloudAgentThread.Contract.uploadFileSync function.
 * Its role is to take the access token and return the API Call.
 */
internal class CloudAgentThreadContractUploadFileSyncGetCallFunction1(
    private val name: String,
    private val encoding: String,
    private val type: String,
    private val data: String,
    private val thread: CloudAgentThread
) : (String) -> Call<APIFileResponse> {
    /**
     * This builds a fresh, unexecuted Call for each access token. Unlike the update call, no file
     * UID is sent, because the POST creates a new file.
     */
    override fun invoke(accessToken: String): Call<APIFileResponse> {
        val postFileBody =
            APIPostFileBody(name, encoding, "", type, data)
        return thread.cloudAPI.uploadFileCall(
            Cloud.getAuthHeaderBearerValue(accessToken),
            thread.sharedValues.appVersionName,
            postFileBody
        )
    }
}

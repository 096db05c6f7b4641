/*
 * Turns an access token into a Retrofit call that deletes the file fileUID, sending the token as a
 * bearer header, the app version and whether deletion is permanent.
 */
package com.gartaro.mobileappkit.cloud

import com.gartaro.mobileappkit.cloud.model.api.APIFileResponse

import retrofit2.Call

internal class DeleteFileAsyncCallFunction(private val thread:CloudAgentThread,
                  private val fileUID:String,
                  private val deletePermanently:Boolean):(String)->Call<APIFileResponse> {

    override fun invoke(accessToken: String): Call<APIFileResponse> =
        thread.cloudAPI.deleteFileCall(
            Cloud.getAuthHeaderBearerValue(accessToken),
            thread.sharedValues.appVersionName,
            fileUID,
            deletePermanently)
}

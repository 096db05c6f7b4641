/*
 * Turns each access token into a fresh Retrofit call that deletes fileUID, with a bearer header,
 * the app version and the permanent-delete flag; a Retrofit Call can run only once.
 */
package com.gartaro.mobileappkit.cloud

import com.gartaro.mobileappkit.cloud.model.api.APIFileResponse

import retrofit2.Call

internal class DeleteFileSyncCallFunction(private val thread:CloudAgentThread,
                   private val fileUID:String,
                   private val deletePermanently:Boolean):(String)->Call<APIFileResponse> {

    override fun invoke(accessToken: String): Call<APIFileResponse> =
        thread.cloudAPI.deleteFileCall(
            Cloud.getAuthHeaderBearerValue(accessToken),
            thread.sharedValues.appVersionName,
            fileUID,
            deletePermanently)
}

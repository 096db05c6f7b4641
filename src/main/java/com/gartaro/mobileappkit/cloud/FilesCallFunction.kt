/*
 * Builds the Retrofit call that lists file metadata of one type from an access token.
 */
package com.gartaro.mobileappkit.cloud

import com.gartaro.mobileappkit.cloud.model.api.APIFileArrayResponse

import retrofit2.Call

internal class FilesCallFunction(
    private val thread:CloudAgentThread,
    private val ownedByCurrentUser:Boolean,
    private val includeDeletedFiles:Boolean,
    private val fileLimit:Int,
    private val fileTypeName:String):(String)-> Call<APIFileArrayResponse> {

    /**
     * The owner is the signed-in user's uid only when ownedByCurrentUser is set; otherwise, or
     * with no user, null is sent. The literal field path "type.typeName" goes alongside
     * fileTypeName, and all metadata fields are requested.
     */
    override fun invoke(accessToken: String): Call<APIFileArrayResponse> = thread.cloudAPI.getFilesCall(
        Cloud.getAuthHeaderBearerValue(accessToken),
        thread.sharedValues.appVersionName,
        thread.clientId,
        thread.clientSecret,
        thread.redirectURI,
        if(ownedByCurrentUser) thread.sharedValues.user?.uid else null,
        includeDeletedFiles,
        fileLimit,
        CloudAgentThread.ALL_FILES_METADATA_FIELDS,
        "type.typeName",
        fileTypeName)
}

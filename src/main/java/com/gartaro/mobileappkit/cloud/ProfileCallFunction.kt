/*
 * Builds the Retrofit call that downloads one profile library, identified by uid, as a raw body.
 */
package com.gartaro.mobileappkit.cloud

import com.gartaro.mobileappkit.cloud.model.FixtureProfileType

import okhttp3.ResponseBody

import retrofit2.Call

internal class ProfileCallFunction(
    private val thread: CloudAgentThread,
    private val fixtureProfileType: FixtureProfileType,
    private val uid: String
): (String)-> Call<ResponseBody> {

    override fun invoke(accessToken: String): Call<ResponseBody> {
        // The header comes from the thread and depends on fixtureProfileType as well as on the
        // token; the download URL embeds uid.
        val authHeader = thread.getAuthorisationHeader(fixtureProfileType, accessToken)
        val downloadURL =  "https://core.vendor-cloud.example/V2/ProfileLibraries/$uid/Download/ssl2"
        return thread.cloudAPI.getProfileCall(downloadURL, authHeader, thread.sharedValues.appVersionName)
    }

}

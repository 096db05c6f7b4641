/*
 * Turns an access token into a Retrofit GET for the file at urlString, sending the bearer header,
 * the app version and the thread's client id, secret and redirect URI.
 */
package com.gartaro.mobileappkit.cloud

import okhttp3.ResponseBody

import retrofit2.Call

internal class FileAsStringCallFunction(private val thread:CloudAgentThread,
                 private val urlString:String):(String)->Call<ResponseBody> {

    override fun invoke(accessToken: String): Call<ResponseBody> = thread.cloudAPI.getFileCall(
        urlString,
        Cloud.getAuthHeaderBearerValue(accessToken),
        thread.sharedValues.appVersionName,
        thread.clientId,
        thread.clientSecret,
        thread.redirectURI)
}

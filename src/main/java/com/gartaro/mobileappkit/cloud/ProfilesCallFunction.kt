/*
 * Builds the Retrofit call that lists profile metadata of the given profile type from an access
 * token.
 */
package com.gartaro.mobileappkit.cloud

import com.gartaro.mobileappkit.cloud.model.FixtureProfileType
import com.gartaro.mobileappkit.cloud.model.api.APIProfileArrayResponse

import retrofit2.Call

internal class ProfilesCallFunction(
    private val thread:CloudAgentThread,
    private val fixtureProfileType: FixtureProfileType):(String)-> Call<APIProfileArrayResponse> {

    override fun invoke(accessToken: String): Call<APIProfileArrayResponse> {
        val authHeader = thread.getAuthorisationHeader(fixtureProfileType, accessToken)
        // Only PUBLIC counts as public, and every other type sends false. The metadata field array
        // is spread into the call's vararg parameter.
        val isPublic = fixtureProfileType == FixtureProfileType.PUBLIC
        return thread.cloudAPI.profilesCall(
            thread.sharedValues.appVersionName,
            authHeader,
            isPublic,
            0,
            null,
            *CloudAgentThread.ALL_PROFILES_METADATA_FIELDS)
    }
}

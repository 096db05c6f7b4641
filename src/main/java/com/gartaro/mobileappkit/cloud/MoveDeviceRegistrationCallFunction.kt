package com.gartaro.mobileappkit.cloud

import com.gartaro.mobileappkit.cloud.model.api.APIResponse

import retrofit2.Call

internal class MoveDeviceRegistrationCallFunction(
    private val thread:CloudAgentThread,
    private val deviceSerialNumber:String):(String)->Call<APIResponse> {

    /**
     * Takes only the bearer header and serial number; no app version name is sent.
     */
    override fun invoke(accessToken: String): Call<APIResponse> = thread.cloudAPI.moveDeviceRegistrationCall(
        Cloud.getAuthHeaderBearerValue(accessToken),
        deviceSerialNumber)
}

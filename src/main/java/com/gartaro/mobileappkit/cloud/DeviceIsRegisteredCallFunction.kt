/*
 * Maps an access token to a Retrofit call that asks whether the device with deviceSerialNumber is
 * registered, sending only the bearer header and the serial number.
 */
package com.gartaro.mobileappkit.cloud

import com.gartaro.mobileappkit.cloud.model.api.APIDeviceIsRegisteredResponse

import retrofit2.Call

internal class DeviceIsRegisteredCallFunction(
    private val thread: CloudAgentThread,
    private val deviceSerialNumber:String
):(String)-> Call<APIDeviceIsRegisteredResponse> {

    override fun invoke(accessToken: String): Call<APIDeviceIsRegisteredResponse> =
        thread.cloudAPI.deviceIsRegisteredCall(
            Cloud.getAuthHeaderBearerValue(accessToken),
            deviceSerialNumber)
}

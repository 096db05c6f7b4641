/*
 * Adapts the generic call outcome into a listener callback with a nullable registration flag, so
 * callers get the result plus a plain Boolean instead of Retrofit types.
 */
package com.gartaro.mobileappkit.cloud

import com.gartaro.mobileappkit.cloud.model.api.APIDeviceIsRegisteredResponse

import retrofit2.Response

internal class DeviceIsRegisteredResultHandler(
    private val onResultListener:(result:CloudAgent.Result, isRegistered:Boolean?)->Unit
 ):(CloudAgent.Result,
    Response<APIDeviceIsRegisteredResponse>?,
    APIDeviceIsRegisteredResponse?)->Unit {

    override fun invoke(result:CloudAgent.Result,
             response:Response<APIDeviceIsRegisteredResponse>?,
             body:APIDeviceIsRegisteredResponse?) {
        // Null means unknown: any result other than RESPONSE_SUCCESS, or a success with a null
        // body, gives null rather than false.
        val isRegistered = if(result.type == CloudAgent.ResultType.RESPONSE_SUCCESS && body != null) body.isRegistered else null
        onResultListener.invoke(result, isRegistered)
    }
}

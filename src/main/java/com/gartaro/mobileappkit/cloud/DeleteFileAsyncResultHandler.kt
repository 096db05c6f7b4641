/*
 * Takes the result-handler shape of result, raw response and parsed body for a delete-file call;
 * invoking it performs no action.
 */
package com.gartaro.mobileappkit.cloud

import com.gartaro.mobileappkit.cloud.model.api.APIFileResponse

import retrofit2.Response

internal object DeleteFileAsyncResultHandler:(CloudAgent.Result, Response<APIFileResponse>?, APIFileResponse?)->Unit {

    override fun invoke(result: CloudAgent.Result, response:Response<APIFileResponse>?, body:APIFileResponse?) {
    }
}

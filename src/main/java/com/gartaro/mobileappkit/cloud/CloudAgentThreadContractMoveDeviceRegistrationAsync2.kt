package com.gartaro.mobileappkit.cloud

import com.gartaro.mobileappkit.cloud.model.api.APIResponse

import retrofit2.Response

/**
 * Internal class used in the CloudAgentThread.Contract.moveDeviceRegistrationAsync function.
 * It forwards the result to the original listener together with a flag telling
 * whether the request succeeded.
 */
internal class CloudAgentThreadContractMoveDeviceRegistrationAsync2(private val onResultListener: (CloudAgent.Result, Boolean) -> Unit) : (CloudAgent.Result, Response<APIResponse>?, APIResponse?) -> Unit {
    /**
     * The response and parsed body are dropped. Only RESPONSE_SUCCESS yields true, so timeouts,
     * errors and refused authorisation all report false.
     */
    override fun invoke(
        resultType: CloudAgent.Result,
        response: Response<APIResponse>?,
        apiResponse: APIResponse?
    ) = onResultListener(resultType, resultType.type == CloudAgent.ResultType.RESPONSE_SUCCESS)
}

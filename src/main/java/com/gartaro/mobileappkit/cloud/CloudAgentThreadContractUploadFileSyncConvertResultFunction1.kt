package com.gartaro.mobileappkit.cloud

import com.gartaro.mobileappkit.cloud.model.api.APIFileResponse

import retrofit2.Response

/**
 * Internal class used in the CloudAgentThread.Contract.uploadFileSync function.
 * The only role of this class (which is a function) is to return the APIFileResponse
 * as the result of the request.
 */
internal object CloudAgentThreadContractUploadFileSyncConvertResultFunction1 : (Response<APIFileResponse>?, APIFileResponse?) -> APIFileResponse? {
    /**
     * The raw Response is ignored. A null body, as on an error reply, passes through as a null
     * result.
     */
    override fun invoke(
        response: Response<APIFileResponse>?,
        fileResponse: APIFileResponse?
    ) = fileResponse
}

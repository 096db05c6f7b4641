/*
 * Converts a delete-file outcome by returning the raw Retrofit response unchanged and ignoring the
 * parsed body, so a null response gives null.
 */
package com.gartaro.mobileappkit.cloud

import com.gartaro.mobileappkit.cloud.model.api.APIFileResponse

import retrofit2.Response

internal object DeleteFileSyncConvertResultFunction:(Response<APIFileResponse>?, APIFileResponse?)->Response<APIFileResponse>? {

    override fun invoke(response: Response<APIFileResponse>?, body: APIFileResponse?) = response

}

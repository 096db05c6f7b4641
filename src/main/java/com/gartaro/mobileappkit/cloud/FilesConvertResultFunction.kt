/*
 * Returns the file record list from the parsed files body, or null when the body is null; the raw
 * response is ignored.
 */
package com.gartaro.mobileappkit.cloud

import com.gartaro.mobileappkit.cloud.model.api.APIFileArrayResponse
import com.gartaro.mobileappkit.cloud.model.api.APIFileData

import retrofit2.Response

internal object FilesConvertResultFunction:(Response<APIFileArrayResponse>?, APIFileArrayResponse?)->List<APIFileData>? {

    override fun invoke(response: Response<APIFileArrayResponse>?, body: APIFileArrayResponse?) = body?.data
}

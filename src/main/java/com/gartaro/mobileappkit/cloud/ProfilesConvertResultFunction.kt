/*
 * Returns the profile record list from the parsed profiles body, or null when the body is null;
 * the raw response is not read.
 */
package com.gartaro.mobileappkit.cloud

import com.gartaro.mobileappkit.cloud.model.api.APIProfileArrayResponse
import com.gartaro.mobileappkit.cloud.model.api.APIProfileData

import retrofit2.Response

internal object ProfilesConvertResultFunction: (Response<APIProfileArrayResponse>?, APIProfileArrayResponse?) -> List<APIProfileData>? {

    override fun invoke(response: Response<APIProfileArrayResponse>?, body: APIProfileArrayResponse?) = body?.data
}

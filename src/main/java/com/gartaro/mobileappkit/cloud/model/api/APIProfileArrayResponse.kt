package com.gartaro.mobileappkit.cloud.model.api

import com.google.gson.annotations.SerializedName

/**
 * data is nullable, as in APIFileArrayResponse.
 */
data class APIProfileArrayResponse(
    @SerializedName("\$metadata") val metadata: APIMetadata,
    @SerializedName("data") val data: List<APIProfileData>?,
    @SerializedName("errors") val errors: List<APIError>
)

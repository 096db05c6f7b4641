/*
 * Wraps a JSON reply carrying APIFileData under "data"; unlike errors, that list is typed
 * nullable.
 */
package com.gartaro.mobileappkit.cloud.model.api

import com.google.gson.annotations.SerializedName

public data class APIFileArrayResponse(
    @SerializedName("\$metadata") val metadata: APIMetadata,
    @SerializedName("data") val data: List<APIFileData>?,
    @SerializedName("errors") val errors: List<APIError>
)

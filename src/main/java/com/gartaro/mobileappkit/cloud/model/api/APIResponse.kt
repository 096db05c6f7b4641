package com.gartaro.mobileappkit.cloud.model.api

import com.google.gson.annotations.SerializedName

/**
 * Reply of the token calls; data carries the tokens ("at", "rt").
 */
data class APIResponse(
    @SerializedName("\$metadata") val metadata: APIMetadata,
    @SerializedName("data") val data: APIData,
    @SerializedName("errors") val errors: List<APIError>
)

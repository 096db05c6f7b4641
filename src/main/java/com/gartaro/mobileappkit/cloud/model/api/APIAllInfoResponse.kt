/*
 * Top-level Gson envelope that holds metadata under the literal key "$metadata", the data payload
 * and a list of errors.
 */
package com.gartaro.mobileappkit.cloud.model.api

import com.google.gson.annotations.SerializedName

data class APIAllInfoResponse(
    @SerializedName("\$metadata") val metadata: APIMetadata,
    @SerializedName("data") val data: APIAllInfoData,
    @SerializedName("errors") val errors: List<APIError>
)

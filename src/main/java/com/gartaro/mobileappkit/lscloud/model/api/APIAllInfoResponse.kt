/*
 * Models a full-info reply holding metadata, a data payload and errors.
 */
package com.gartaro.mobileappkit.lscloud.model.api

import com.google.gson.annotations.SerializedName

/**
 * The backslash keeps Kotlin from reading the key as a string template, so Gson matches the
 * literal key $metadata.
 */
data class APIAllInfoResponse(
    @SerializedName("\$metadata") val metadata: APIMetadata,
    @SerializedName("data") val data: APIAllInfoData,
    @SerializedName("errors") val errors: List<APIError>,
)

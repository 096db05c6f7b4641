/*
 * Wraps a JSON reply whose "data" key holds a single boolean, read as isRegistered.
 */
package com.gartaro.mobileappkit.cloud.model.api

import com.google.gson.annotations.SerializedName

/**
 * The backslash stops Kotlin string templating, so the key is literally "$metadata".
 */
public data class APIDeviceIsRegisteredResponse(
    @SerializedName("\$metadata") val metadata: APIMetadata,
    @SerializedName("data") val isRegistered:Boolean,
    @SerializedName("errors") val errors: List<APIError>
)

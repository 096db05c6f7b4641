/*
 * Wraps a file-list response for Gson; metadata comes from the JSON key $metadata, and the file
 * list may be null.
 */
package com.gartaro.mobileappkit.lscloud.model.api

import com.google.gson.annotations.SerializedName

data class APIFileArrayResponse(
    @SerializedName("\$metadata")
    val metadata: APIMetadata,
    @SerializedName("data")
    val data: List<APIFileData>?,
    @SerializedName("errors")
    val errors: List<APIError>
)

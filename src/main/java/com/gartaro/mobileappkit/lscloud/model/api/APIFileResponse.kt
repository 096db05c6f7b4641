/*
 * Wraps a single-file response; its metadata comes from the plain key metadata, not $metadata.
 */
package com.gartaro.mobileappkit.lscloud.model.api

import com.google.gson.annotations.SerializedName

data class APIFileResponse(
    @SerializedName("metadata")
    val metadata: APIMetadata,
    @SerializedName("data")
    val data: APIFileData,
    @SerializedName("errors")
    val errors: List<APIError>
)

/*
 * Wraps one API reply: Gson fills metadata, the file record under the data key, and an errors
 * list.
 */
package com.gartaro.mobileappkit.cloud.model.api

import com.google.gson.annotations.SerializedName

data class APIFileResponse(
    @SerializedName("metadata") val metadata: APIMetadata,
    @SerializedName("data") val data: APIFileData,
    @SerializedName("errors") val errors: List<APIError>
)

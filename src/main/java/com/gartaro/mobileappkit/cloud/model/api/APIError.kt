/*
 * Holds one error entry from a JSON reply, bound through its @SerializedName keys, with statusCode
 * its only numeric field.
 */
package com.gartaro.mobileappkit.cloud.model.api

import com.google.gson.annotations.SerializedName

data class APIError(
    @SerializedName("code") val code: String,
    @SerializedName("statusCode") val statusCode: Int,
    @SerializedName("name") val name: String,
    @SerializedName("text") val text: String,
    @SerializedName("message") val message: String,
    @SerializedName("stack") val stack: String
)

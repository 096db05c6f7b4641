/*
 * Holds one error entry from an API response body, filled by Gson from the JSON keys named in each
 * annotation.
 */
package com.gartaro.mobileappkit.lscloud.model.api

import com.google.gson.annotations.SerializedName

data class APIError(
    @SerializedName("code")
    val code: String,
    @SerializedName("statusCode")
    val statusCode: Int,
    @SerializedName("name")
    val name: String,
    @SerializedName("text")
    val text: String,
    @SerializedName("message")
    val message: String,
    @SerializedName("stack")
    val stack: String
)

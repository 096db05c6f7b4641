package com.gartaro.mobileappkit.cloud.model.api

import com.google.gson.annotations.SerializedName

/**
 * Body of a file upload; data holds the file content in the given encoding.
 */
data class APIPostFileBody(
    @SerializedName("name") val name: String,
    @SerializedName("encoding") val encoding: String,
    @SerializedName("description") val description: String,
    @SerializedName("type") val type: String,
    @SerializedName("data") val data: String
)

package com.gartaro.mobileappkit.cloud.model.api

import com.google.gson.annotations.SerializedName

/**
 * Body of a file update. A null data (a rename) is left out by Gson, so the content stays.
 */
data class APIPutFileBody(
    @SerializedName("data") val data: String?,
    @SerializedName("name") val name: String,
    @SerializedName("type") val type: String,
    @SerializedName("encoding") val encoding: String
)

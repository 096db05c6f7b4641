/*
 * Carries the status block of an API reply as Gson reads it.
 */
package com.gartaro.mobileappkit.cloud.model.api

import com.google.gson.annotations.SerializedName

data class APIMetadata(
    @SerializedName("status") val status: Int,
    @SerializedName("msg") val msg: String,
    @SerializedName("resource") val resource: String,
    @SerializedName("method") val method: String,
    @SerializedName("Environment") val environment: String,
    @SerializedName("name") val name: String,
    @SerializedName("version") val version: String,
    @SerializedName("date") val date: String
)

package com.gartaro.mobileappkit.cloud.model.api

import com.google.gson.annotations.SerializedName

/**
 * One profile library entry: its uid (for the download) and the metadata fields asked for.
 */
data class APIProfileData(
    @SerializedName("uid") val uid: String,
    @SerializedName("name") val name: String,
    @SerializedName("brand") val brand: String?,
    @SerializedName("category") val category: String?,
    @SerializedName("updatedDate") val updatedDate: String?
)

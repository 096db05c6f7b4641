/*
 * Describes a file's kind as parsed by Gson, where the short JSON key ext fills the extension
 * property.
 */
package com.gartaro.mobileappkit.cloud.model.api

import com.google.gson.annotations.SerializedName

data class APIFileType(
    @SerializedName("mimeType") val mimeType: String,
    @SerializedName("ext") val extension: String,
    @SerializedName("typeName") val typeName: String,
    @SerializedName("title") val title: String
)

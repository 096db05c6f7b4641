/*
 * Describes a file's type as nested in file data; Gson reads extension from the JSON key ext.
 */
package com.gartaro.mobileappkit.lscloud.model.api

import com.google.gson.annotations.SerializedName

data class APIFileType(
    @SerializedName("mimeType")
    val mimeType: String,
    @SerializedName("ext")
    val extension: String,
    @SerializedName("typeName")
    val typeName: String,
    @SerializedName("title")
    val title: String
)

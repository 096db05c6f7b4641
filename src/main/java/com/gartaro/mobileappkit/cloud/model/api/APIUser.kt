package com.gartaro.mobileappkit.cloud.model.api

import com.google.gson.annotations.SerializedName

/**
 * A user as the API gives it (all-info reply, file owner and shares).
 */
data class APIUser(
    @SerializedName("uid") val uid: String,
    @SerializedName("email") val email: String?,
    @SerializedName("displayName") val displayName: String?
)

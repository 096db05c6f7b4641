/*
 * Holds a user profile whose properties Gson maps from the JSON keys named in the annotations.
 */
package com.gartaro.mobileappkit.lscloud.model

import com.google.gson.annotations.SerializedName

/**
 * Only email and uid lack defaults, so Kotlin callers must pass them; the other fields default to
 * null.
 */
data class User(
    @SerializedName("user_email") val email: String,
    @SerializedName("user_firstname") val firstname: String? = null,
    @SerializedName("user_lastname") val lastname: String? = null,
    @SerializedName("user_uid") val uid: String,
    @SerializedName("picture") val picture : String? = null,
    @SerializedName("displayName") val displayName : String? = null,
    @SerializedName("pictureUrl") val pictureURL : String? = null,
)

/*
 * Gson model of a cloud user. Only uid is non-null; the other JSON fields are nullable.
 */
package com.gartaro.mobileappkit.cloud.model

import com.google.gson.annotations.SerializedName

data class User(
    @SerializedName(value = "uid") val uid: String,
    @SerializedName(value = "first_name") val firstName: String? = null,
    @SerializedName(value = "last_name") val lastName: String? = null,
    @SerializedName(value = "display_name") val displayName: String? = null,
    @SerializedName(value = "email") val email: String? = null,
    @SerializedName(value = "picture_url") val pictureURL: String? = null
) {

    /**
     * Shows only uid, display name and email, and leaves out the first name, last name and picture
     * URL.
     */
    override fun toString(): String {
        return "{ uid = $uid, displayName = $displayName, email = $email }"
    }
}

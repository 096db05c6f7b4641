/*
 * Wraps the user object carried under the JSON key user.
 */
package com.gartaro.mobileappkit.lscloud.model.api

import com.google.gson.annotations.SerializedName

data class APIAllInfoData(
    @SerializedName("user") val user: APIUser,
)

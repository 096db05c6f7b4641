/*
 * Wraps the user object found under the JSON key "user".
 */
package com.gartaro.mobileappkit.cloud.model.api

import com.google.gson.annotations.SerializedName

data class APIAllInfoData(
    @SerializedName("user") val user: APIUser
)

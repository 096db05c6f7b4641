package com.gartaro.mobileappkit.cloud.model.api

import com.google.gson.annotations.SerializedName

/**
 * Body of the token and refresh-token requests. Gson leaves out whichever of code and
 * refreshToken is null.
 */
data class APIPostBody(
    @SerializedName("client_id") val clientId: String,
    @SerializedName("client_secret") val clientSecret: String,
    @SerializedName("redirect_uri") val redirectUri: String,
    @SerializedName("grant_type") val grantType: String,
    @SerializedName("code") val code: String? = null,
    @SerializedName("refresh_token") val refreshToken: String? = null
)

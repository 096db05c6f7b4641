/*
 * Holds one record as Gson reads it from JSON; each property is bound by its @SerializedName key,
 * so renaming a Kotlin property leaves the JSON key unchanged.
 */
package com.gartaro.mobileappkit.cloud.model.api

import com.google.gson.annotations.SerializedName

/**
 * The short keys "at", "rt" and "exp" map to accessToken, refreshToken and expiry, and every date
 * stays a raw string that nothing here parses.
 */
data class APIData (
    @SerializedName("_id") val id: String,
    @SerializedName("uid") val uid: String,
    @SerializedName("userUid") val userUid: String,
    @SerializedName("clientUid") val clientUid: String,
    @SerializedName("createdDate") val createdDate: String,
    @SerializedName("updatedDate") val updatedDate: String,
    @SerializedName("name") val name: String,
    @SerializedName("publicUrl") val publicUrl: String,
    @SerializedName("consentId") val consentId: String,
    @SerializedName("type") val type: String,
    @SerializedName("at") val accessToken: String,
    @SerializedName("rt") val refreshToken: String,
    @SerializedName("exp") val expiry:Int,
    @SerializedName("ip") val ip: String,
    @SerializedName("ua") val ua: String,
    @SerializedName("releaseDate") val releaseDate: String,
    @SerializedName("refreshDate") val refreshDate: String,
    @SerializedName("email") val userEmail: String,
    @SerializedName("firstName") val userFirstName: String,
    @SerializedName("lastName") val userLastName: String
)

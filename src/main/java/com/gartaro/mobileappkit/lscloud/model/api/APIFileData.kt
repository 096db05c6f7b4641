/*
 * Describes one stored file as the API reports it, mapped from JSON by Gson, with the owner and
 * share targets as User objects and type details nested in APIFileType.
 */
package com.gartaro.mobileappkit.lscloud.model.api

import com.google.gson.annotations.SerializedName
import com.gartaro.mobileappkit.lscloud.model.User

/**
 * Only _id differs from its property name, mapping to id; createdDate, updatedDate and removeDate
 * stay unparsed strings.
 */
data class APIFileData(
    @SerializedName("_id")
    val id: String,
    @SerializedName("description")
    val description: String,
    @SerializedName("createdDate")
    val createdDate: String,
    @SerializedName("updatedDate")
    val updatedDate: String,
    @SerializedName("ownerUid")
    val ownerUid: String,
    @SerializedName("isReferenced")
    val isReferenced: Boolean,
    @SerializedName("isShared")
    val isShared: Boolean,
    @SerializedName("removable")
    val removable: Boolean,
    @SerializedName("isRemove")
    val isRemove: Boolean,
    @SerializedName("removeDate")
    val removeDate: String,
    @SerializedName("fileSize")
    val fileSize: Int,
    @SerializedName("publicUrl")
    val publicUrl: String,
    @SerializedName("uid")
    val uid: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("type")
    val type: APIFileType,
    @SerializedName("sharedTo")
    val sharedTo: List<User>,
    @SerializedName("owner")
    val owner: User,
    @SerializedName("isMine")
    val isMine: Boolean
)

/*
 * Holds one file record as Gson builds it from JSON. Each property is bound to the JSON key in its
 * SerializedName annotation, not to its Kotlin name. The type, sharedTo and owner fields are
 * filled in the same parse from their own model classes, APIFileType and APIUser.
 */
package com.gartaro.mobileappkit.cloud.model.api

import com.google.gson.annotations.SerializedName

data class APIFileData(
    @SerializedName("_id") val id: String,
    @SerializedName("description") val description: String,
    @SerializedName("createdDate") val createdDate: String,
    @SerializedName("updatedDate") val updatedDate: String,
    @SerializedName("version") val version: Long,
    @SerializedName("checksum") val checksum: String,
    @SerializedName("ownerUid") val ownerUid: String,
    @SerializedName("isReferenced") val isReferenced: Boolean,
    @SerializedName("isShared") val isShared: Boolean,
    @SerializedName("removable") val removable: Boolean,
    @SerializedName("isRemove") val isRemove: Boolean,
    @SerializedName("removeDate") val removeDate: String,
    @SerializedName("fileSize") val fileSize: Long,
    @SerializedName("publicUrl") val publicUrl: String,
    @SerializedName("uid") val uid: String,
    @SerializedName("name") val name: String,
    @SerializedName("type") val type: APIFileType,
    @SerializedName("sharedTo") val sharedTo: List<APIUser>,
    @SerializedName("owner") val owner: APIUser,
    @SerializedName("isMine") val isMine: Boolean
)

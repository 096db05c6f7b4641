/*
 * Holds one command as stored in JSON, where triggerType uses the key trigger_type, and
 * generateAdapter makes Moshi use CommandJsonAdapter for it.
 */
package com.cysavex.remotesdk.models

import com.cysavex.remotesdk.commands.TriggerType
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Command(
    val id: Int,
    val value: Int,
    @Json(name = "trigger_type")
    val triggerType: TriggerType,
    val scene: String,
    val area: String,
    val page: Int
)

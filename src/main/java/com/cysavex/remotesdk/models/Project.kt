/*
 * A project holding pages, static IPs and a sync status, with Moshi hooks that decode a page list
 * into an ArrayList and encode it unchanged.
 */
package com.cysavex.remotesdk.models

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonClass
import com.squareup.moshi.ToJson
import java.util.Date

@JsonClass(generateAdapter = true)
data class Project(
    @Transient var name: String = "",
    var creationDate: Date? = Date()
) {
    var pages: MutableList<Page> = ArrayList()

    var staticIp: MutableList<String> = ArrayList()

    var dasuid: String = ""

    var syncStatus: SyncStatus = SyncStatus.notSynced

    enum class SyncStatus {
        synced,
        notSynced
    }

    /**
     * Copies the decoded list into a new ArrayList, so callers get a mutable list that can grow.
     */
    @FromJson
    fun arrayListFromJson(list: List<Page>): ArrayList<Page> {
        return ArrayList(list)
    }

    @ToJson
    fun projectToJson(list: List<Page>): List<Page> {
        return list
    }
}

/*
 * Holds one project's state from up to three sources: the local copy, the stored sync record
 * linking a local id to a cloud UID with the timestamps seen at last sync, and the cloud copy.
 * Each secondary constructor fills one of these groups and leaves the rest null. equals, hashCode
 * and toString all cover the same ten fields.
 */
package com.gartaro.mobileappkit.lscloud.sync

class ProjectMetadata(

    // Local
    var localId: Long? = null,
    var localName: String? = null,
    var localLastUpdatedUTCMillis: Long? = null,

    // Sync
    var syncId: Long? = null,
    var syncLastLocalUpdatedUTCMillis: Long? = null,
    var syncLastCloudUpdatedUTCMillis: Long? = null,

    // Cloud
    var cloudUID: String? = null,
    var cloudName: String? = null,
    var cloudURL: String? = null,
    var cloudLastUpdatedUTCMillis: Long? = null
) {

    /**
     * Compares all ten fields, and a null field matches only null; the non-short-circuit and still
     * evaluates every comparison.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is ProjectMetadata) {
            return false
        }
        return ((localId == other.localId)
                and (localName == other.localName)
                and (localLastUpdatedUTCMillis == other.localLastUpdatedUTCMillis)
                and (syncId == other.syncId)
                and (syncLastLocalUpdatedUTCMillis == other.syncLastLocalUpdatedUTCMillis)
                and (syncLastCloudUpdatedUTCMillis == other.syncLastCloudUpdatedUTCMillis)
                and (cloudUID == other.cloudUID)
                and (cloudName == other.cloudName)
                and (cloudURL == other.cloudURL)
                and (cloudLastUpdatedUTCMillis == other.cloudLastUpdatedUTCMillis))
    }

    /**
     * Hashes the same ten fields in the same order that equals compares, so equal objects hash
     * alike; reassigning any var field changes the hash.
     */
    override fun hashCode(): Int {
        return listOf(
            localId, localName, localLastUpdatedUTCMillis,
            syncId, syncLastLocalUpdatedUTCMillis, syncLastCloudUpdatedUTCMillis,
            cloudUID, cloudName, cloudURL, cloudLastUpdatedUTCMillis
        ).hashCode()
    }

    /**
     * Cloud-only entry, where the timestamp goes to cloudLastUpdatedUTCMillis.
     */
    constructor(cloudUID: String, cloudName: String, cloudURL: String, lastUpdatedUTCMillis: Long) : this(
        cloudUID = cloudUID,
        cloudName = cloudName,
        cloudURL = cloudURL,
        cloudLastUpdatedUTCMillis = lastUpdatedUTCMillis
    )

    /**
     * Builds a sync record; selectAllProjects maps each database row through it, and only the last
     * cloud time may be null.
     */
    constructor(
        syncId: Long,
        localId: Long,
        cloudUID: String,
        lastLocalUpdatedUTCMillis: Long,
        lastCloudUpdatedUTCMillis: Long?
    ) : this(
        localId = localId,
        syncId = syncId,
        cloudUID = cloudUID,
        syncLastLocalUpdatedUTCMillis = lastLocalUpdatedUTCMillis,
        syncLastCloudUpdatedUTCMillis = lastCloudUpdatedUTCMillis
    )

    /**
     * Local-only entry with no sync or cloud fields set.
     */
    constructor(localId: Long, localName: String, lastUpdatedUTCMillis: Long) : this(
        localId = localId,
        localName = localName,
        localLastUpdatedUTCMillis = lastUpdatedUTCMillis
    )

    override fun toString(): String {
        return "{ localId = $localId, localName = $localName, " +
                "localLastUpdatedUTCMillis = $localLastUpdatedUTCMillis, " +
                "syncId = $syncId, syncLastLocalUpdatedUTCMillis = $syncLastLocalUpdatedUTCMillis, " +
                "syncLastCloudUpdatedUTCMillis = $syncLastCloudUpdatedUTCMillis, " +
                "cloudUID = $cloudUID, cloudName = $cloudName, cloudURL = $cloudURL, " +
                "cloudLastUpdatedUTCMillis = $cloudLastUpdatedUTCMillis }"
    }

    companion object {
        const val LOG_TAG = "Project"
    }
}

/*
 * ProjectMetadata gathers what is known about one project from three sources: the local store, the
 * sync tracking list, and the cloud. Each secondary constructor fills one group of fields and
 * leaves the others null, so a caller can build a partial record and merge it in later through the
 * mutable properties. equals and hashCode use every field except cloudLastUpdatedDate, while
 * toString prints all fifteen fields. The local-only constructor matches the form of record that
 * the sync delegate's metadata list is documented to return.
 */
package com.gartaro.mobileappkit.cloud.sync

/**
 * Every property is a nullable var, and nothing checks that the local, sync and cloud groups
 * agree. The primary constructor has no default values, so all fifteen arguments must be passed.
 */
class ProjectMetadata(

    /* =============================
     * ATTRIBUTES FROM LOCAL SOURCE
     * ============================= */

    var localUID: String?,
    var localName: String?,
    var localLastUpdatedUTCMillis: Long?,

    /* ========================================
     * ATTRIBUTES FROM SYNC TRACKING LIST
     * ======================================== */

    var syncUID: String?, // UID from sync tracking list

    var syncLastLocalUpdatedUTCMillis: Long?, // localLastUpdatedUTCMillis during last sync
    var syncLastCloudName: String?, // cloudName during last sync
    var syncLastCloudUpdatedDate: String?, // cloudUpdatedDate during last sync

    var syncLastCloudVersion: Long?, // Server's version during last sync
    var syncLastCloudChecksum: String?, // Server's checksum during last sync

    /* ==============================
     * ATTRIBUTES FROM CLOUD SOURCE
     * ============================== */

    var cloudUID: String?,
    var cloudName: String?,
    var cloudURL: String?,
    var cloudLastUpdatedDate: String?,
    var cloudLastVersion: Long?,
    var cloudLastChecksum: String?

)
{
    /* =============
     * Constructors
     * ============= */

    constructor(
        localUID: String,
        localName: String,
        localLastUpdatedUTCMillis: Long)
        :this(
        localUID = localUID,
        localName = localName,
        localLastUpdatedUTCMillis = localLastUpdatedUTCMillis,
        syncUID = null,
        syncLastLocalUpdatedUTCMillis = null,
        syncLastCloudName = null,
        syncLastCloudUpdatedDate = null,
        syncLastCloudVersion = null,
        syncLastCloudChecksum = null,
        cloudUID = null,
        cloudName = null,
        cloudURL = null,
        cloudLastUpdatedDate = null,
        cloudLastVersion = null,
        cloudLastChecksum = null
    )

    /**
     * Builds a tracking-list record. It sets the UIDs for all three sources and the snapshot
     * values saved at the last sync. It leaves localName, localLastUpdatedUTCMillis and every
     * cloud field except cloudUID null. Any of the three UIDs may be null, so the record can
     * describe a project that exists on one side only.
     */
    constructor(
        localUID: String?,
        syncUID: String?,
        cloudUID: String?,

        syncLastLocalUpdatedUTCMillis: Long?,
        syncLastCloudName: String?,
        syncLastCloudUpdatedDate: String?,

        syncLastCloudVersion: Long?,
        syncLastCloudChecksum: String?
    ) : this(
        localUID = localUID,
        localName = null,
        localLastUpdatedUTCMillis = null,

        syncUID = syncUID,
        syncLastLocalUpdatedUTCMillis = syncLastLocalUpdatedUTCMillis,
        syncLastCloudName = syncLastCloudName,
        syncLastCloudUpdatedDate = syncLastCloudUpdatedDate,
        syncLastCloudVersion = syncLastCloudVersion,
        syncLastCloudChecksum = syncLastCloudChecksum,

        cloudUID = cloudUID,
        cloudName = null,
        cloudURL = null,
        cloudLastUpdatedDate = null,

        cloudLastVersion = null,
        cloudLastChecksum = null
    )

    /**
     * Builds a cloud-only record from non-null cloud values. Every local and sync field stays null
     * until a caller fills it in.
     */
    constructor(
        cloudUID: String,
        cloudName: String,
        cloudURL: String,

        cloudLastUpdatedDate: String,

        cloudLastVersion: Long,
        cloudLastChecksum: String
    ) : this(
        localUID = null,
        localName = null,
        localLastUpdatedUTCMillis = null,

        syncUID = null,
        syncLastLocalUpdatedUTCMillis = null,
        syncLastCloudName = null,
        syncLastCloudUpdatedDate = null,
        syncLastCloudVersion = null,
        syncLastCloudChecksum = null,

        cloudUID = cloudUID,
        cloudName = cloudName,
        cloudURL = cloudURL,
        cloudLastUpdatedDate = cloudLastUpdatedDate,
        cloudLastVersion = cloudLastVersion,
        cloudLastChecksum = cloudLastChecksum
    )


    /* =========================
     * equals(other) override()
     * ========================= */

    override fun equals(other: Any?): Boolean {

        // The safe cast gives null for null or for any object that is not a ProjectMetadata. Since
        // the class is final, no subclass can make equality asymmetric.
        val otherProjectTrackDescriptor = (other as? ProjectMetadata)
        // A mismatched type or a null argument is never equal to this record.
        if (otherProjectTrackDescriptor == null) {
            return false
        }

        // cloudLastUpdatedDate is not compared
        return this.localUID == otherProjectTrackDescriptor.localUID &&
                this.localName == otherProjectTrackDescriptor.localName &&
                this.localLastUpdatedUTCMillis == otherProjectTrackDescriptor.localLastUpdatedUTCMillis &&
                this.syncUID == otherProjectTrackDescriptor.syncUID &&
                this.syncLastLocalUpdatedUTCMillis == otherProjectTrackDescriptor.syncLastLocalUpdatedUTCMillis &&
                this.syncLastCloudName == otherProjectTrackDescriptor.syncLastCloudName &&
                this.syncLastCloudUpdatedDate == otherProjectTrackDescriptor.syncLastCloudUpdatedDate &&
                this.syncLastCloudVersion == otherProjectTrackDescriptor.syncLastCloudVersion &&
                this.syncLastCloudChecksum == otherProjectTrackDescriptor.syncLastCloudChecksum &&
                this.cloudUID == otherProjectTrackDescriptor.cloudUID &&
                this.cloudName == otherProjectTrackDescriptor.cloudName &&
                this.cloudURL == otherProjectTrackDescriptor.cloudURL &&
                this.cloudLastVersion == otherProjectTrackDescriptor.cloudLastVersion &&
                this.cloudLastChecksum == otherProjectTrackDescriptor.cloudLastChecksum
    }

    // Same fields as equals, so cloudLastUpdatedDate is left out here too
    override fun hashCode(): Int {
        // Builds a list with the same fields in the same order as equals and uses the list's hash,
        // where each null element counts as 0. Two records that differ only in
        // cloudLastUpdatedDate are equal and get the same hash, so a HashSet keeps only one of
        // them.
        return listOf(
            localUID, localName, localLastUpdatedUTCMillis,
            syncUID, syncLastLocalUpdatedUTCMillis, syncLastCloudName, syncLastCloudUpdatedDate, syncLastCloudVersion, syncLastCloudChecksum,
            cloudUID, cloudName, cloudURL, cloudLastVersion, cloudLastChecksum
        ).hashCode()
    }


    companion object {

        /**
         * A compile-time constant on the companion object, so it needs no instance.
         */
        const val LOG_TAG = "Project"
    }

    /* ===========================
     * toString() override method
     * =========================== */

    override fun toString(): String {

        // Field labels come from property references, so renaming a property also renames its
        // label. cloudLastUpdatedDate is printed here even though equals ignores it. For example,
        // two records with dates "A" and "B" but identical in every other field are equal yet
        // produce different strings.
        return "{ ${::localUID.name} = $localUID, ${::localName.name} = $localName, ${::localLastUpdatedUTCMillis.name} = $localLastUpdatedUTCMillis, ${::syncUID.name} = $syncUID, ${::syncLastLocalUpdatedUTCMillis.name} = $syncLastLocalUpdatedUTCMillis, ${::syncLastCloudName.name} = $syncLastCloudName, ${::syncLastCloudUpdatedDate.name} = $syncLastCloudUpdatedDate, ${::syncLastCloudVersion.name} = $syncLastCloudVersion, ${::syncLastCloudChecksum.name} = $syncLastCloudChecksum, ${::cloudUID.name} = $cloudUID, ${::cloudName.name} = $cloudName, ${::cloudURL.name} = $cloudURL, ${::cloudLastUpdatedDate.name} = $cloudLastUpdatedDate, ${::cloudLastVersion.name} = $cloudLastVersion, ${::cloudLastChecksum.name} = $cloudLastChecksum }"
    }
}

/*
 * Returns a lambda that has the delegate create a project from the downloaded text and keeps the
 * new UID in the shared localUID holder. It then inserts a new sync record rather than updating an
 * existing one.
 */
package com.gartaro.mobileappkit.cloud.sync

import com.gartaro.mobileappkit.utils.DateTimeUtils
import kotlin.jvm.internal.Ref

// Creates a local project from the cloud copy and records its sync metadata
internal fun CreateLocalProjectCallback(
    localUID: Ref.ObjectRef<String>,
    delegate: IProjectSyncDelegate,
    cloudName: Ref.ObjectRef<String>,
    syncer: ProjectSyncer,
    cloudUID: Ref.ObjectRef<String>,
    cloudLastUpdatedDate: Ref.ObjectRef<String>,
    cloudLastVersion: Ref.LongRef,
    cloudLastChecksum: Ref.ObjectRef<String>,
    syncResult: ProjectSyncer.SyncResult
) = { projectString: String ->
    localUID.element = delegate.backgroundCreateProject(cloudName.element, projectString)
    if (localUID.element != null) {
        // Throws if cloudUID is still null, after the local project already exists.
        syncer.projectSyncDatabaseAgent.insertProject(
            localUID = localUID.element!!,
            cloudUID = cloudUID.element!!,
            localLastUpdatedDate = DateTimeUtils.currentUTCMillis(),
            cloudName = cloudName.element,
            cloudLastUpdatedDate = cloudLastUpdatedDate.element,
            cloudVersionInteger = cloudLastVersion.element,
            cloudChecksum = cloudLastChecksum.element
        )
        // Set only when creation returned a UID. Otherwise the result is left as it was.
        syncResult.localChangesWereMade = true
    }
}

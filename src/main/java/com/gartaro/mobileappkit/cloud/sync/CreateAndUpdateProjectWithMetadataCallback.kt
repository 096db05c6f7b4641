/*
 * Returns a lambda that has the delegate create a project from the downloaded text and stores the
 * new UID in the shared localUID holder. The Ref values are read only when the lambda runs.
 */
package com.gartaro.mobileappkit.cloud.sync

import com.gartaro.mobileappkit.utils.DateTimeUtils
import kotlin.jvm.internal.Ref

// Creates a local project from the cloud copy and updates its sync record with the cloud metadata
internal fun CreateAndUpdateProjectWithMetadataCallback(
    localUID: Ref.ObjectRef<String>,
    delegate: IProjectSyncDelegate,
    cloudName: Ref.ObjectRef<String>,
    syncer: ProjectSyncer,
    syncUID: String?,
    cloudLastUpdatedDate: Ref.ObjectRef<String>,
    cloudLastVersion: Ref.LongRef,
    cloudLastChecksum: Ref.ObjectRef<String>,
    syncResult: ProjectSyncer.SyncResult
) = callback@{ projectString: String ->
    localUID.element = delegate.backgroundCreateProject(cloudName.element, projectString)
    // A null UID ends the callback. The sync record is not updated and no change flag is set.
    val createdUID = localUID.element ?: return@callback
    // A null syncUID throws here, after the local project already exists.
    syncer.projectSyncDatabaseAgent.updateProject(
        syncUID!!,
        createdUID,
        localLastUpdatedDate = DateTimeUtils.currentUTCMillis(),
        cloudName = cloudName.element,
        cloudLastUpdatedDate = cloudLastUpdatedDate.element,
        cloudVersionInteger = cloudLastVersion.element,
        cloudChecksum = cloudLastChecksum.element
    )
    syncResult.localChangesWereMade = true
}

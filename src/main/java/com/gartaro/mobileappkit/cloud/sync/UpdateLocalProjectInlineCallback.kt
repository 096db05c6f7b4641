package com.gartaro.mobileappkit.cloud.sync

import com.gartaro.mobileappkit.utils.DateTimeUtils
import kotlin.jvm.internal.Ref

// Overwrites the local project with the cloud copy for a known sync UID
internal fun UpdateLocalProjectInlineCallback(
    delegate: IProjectSyncDelegate,
    localUID: Ref.ObjectRef<String>,
    cloudName: Ref.ObjectRef<String>,
    syncer: ProjectSyncer,
    syncUID: String,
    cloudLastUpdatedDate: Ref.ObjectRef<String>,
    cloudLastVersion: Ref.LongRef,
    cloudLastChecksum: Ref.ObjectRef<String>,
    syncResult: ProjectSyncer.SyncResult
) = { projectString: String ->
    val newChecksum = delegate.backgroundUpdateProject(
        localUID.element!!,
        cloudName.element,
        projectString
    )
    syncer.projectSyncDatabaseAgent.updateProject(
        syncUID,
        newChecksum,
        localLastUpdatedDate = DateTimeUtils.currentUTCMillis(),
        cloudName = cloudName.element,
        cloudLastUpdatedDate = cloudLastUpdatedDate.element,
        cloudVersionInteger = cloudLastVersion.element,
        cloudChecksum = cloudLastChecksum.element
    )
    syncResult.localChangesWereMade = true
}

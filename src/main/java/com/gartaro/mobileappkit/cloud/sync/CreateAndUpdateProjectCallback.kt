package com.gartaro.mobileappkit.cloud.sync

import com.gartaro.mobileappkit.utils.DateTimeUtils
import kotlin.jvm.internal.Ref

// Creates a local project from the cloud copy and points the existing sync record at it
internal fun CreateAndUpdateProjectCallback(
    localUID: Ref.ObjectRef<String>,
    delegate: IProjectSyncDelegate,
    cloudName: Ref.ObjectRef<String>,
    syncer: ProjectSyncer,
    syncUID: String,
    syncResult: ProjectSyncer.SyncResult
) = callback@{ projectString: String ->
    localUID.element = delegate.backgroundCreateProject(cloudName.element, projectString)
    val createdUID = localUID.element ?: return@callback
    syncer.projectSyncDatabaseAgent.updateProject(
        syncUID,
        createdUID,
        localLastUpdatedDate = DateTimeUtils.currentUTCMillis()
    )
    syncResult.localChangesWereMade = true
}

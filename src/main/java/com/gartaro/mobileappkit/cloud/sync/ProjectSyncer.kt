/*
 * Keeps locally stored projects in step with files held through CloudAgent, using a sync database
 * to record what both sides looked like after the last exchange. A pass starts on the main thread
 * in startSyncIf, which checks the delegate, permission, cloud availability and a throttle time.
 * The pass then runs on a coroutine: it merges local, sync and cloud metadata by local UID and
 * cloud UID, and walks the merged list, choosing for each project whether to upload, download,
 * delete or ask the user. Results return through a main-looper Handler to performMainPostSync,
 * which notifies one-shot listeners and the delegate, then schedules the next pass or raises an
 * alert. The alert's answer is stored in resolutionBySyncUID and used on the retry. isSyncing,
 * pendingPostSyncFunction and one reusable runnable keep passes from overlapping and let callers
 * stop auto sync and run code after the current pass.
 */
package com.gartaro.mobileappkit.cloud.sync

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock

import androidx.annotation.UiThread
import androidx.annotation.WorkerThread

import com.gartaro.mobileappkit.R
import com.gartaro.mobileappkit.cloud.CloudAgent
import com.gartaro.mobileappkit.cloud.model.api.APIFileData
import com.gartaro.mobileappkit.cloud.model.api.APIFileResponse
import com.gartaro.mobileappkit.cloud.sync.ProjectSyncResultType.CLOUD_DELETE_FAILURE
import com.gartaro.mobileappkit.cloud.sync.ProjectSyncResultType.SUCCESS
import com.gartaro.mobileappkit.cloud.sync.ProjectSyncResultType.THROWABLE
import com.gartaro.mobileappkit.cloud.sync.ProjectSyncResultType.UPDATE_CONFLICT
import com.gartaro.mobileappkit.utils.Logger

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Its flags and listener lists are changed by performMainPostSync on the main looper and by the
 * public methods on whichever thread calls them.
 */
class ProjectSyncer(
    private val context: Context,
    private val cloudAgent : CloudAgent,
) {

    // region Variables
    var delegate : IProjectSyncDelegate? = null
        set(value) {
            // The field is assigned before startSyncIf runs so that the check sees the new
            // delegate. With auto sync off, this reports UNABLE_NOT_ALLOWED to the new delegate
            // and to waiting finished listeners at once; with auto sync on and the cloud
            // available, a pass may start immediately.
            field = value
            startSyncIf(autoSyncIsEnabled)
        }

    /**
     * Read when a successful pass schedules the next check and by onSyncDelayEvent. A check that
     * is already posted keeps the delay it was given.
     */
    var syncIntervalMillis : Long = SYNC_INTERVAL_MILLIS

    var autoSyncIsEnabled : Boolean = false
        set(value) {
            field = value
            // True may start a pass at once. False, while no pass runs, goes through
            // performMainPostSync with UNABLE_NOT_ALLOWED, which also removes any queued check and
            // clears the finished listeners.
            startSyncIf(value)
        }
    var cloudIsAvailable : Boolean = false
        set(value) {
            field = value
            // Re-evaluates with the current auto sync flag. Setting false while idle and allowed
            // reports UNABLE_NO_CLOUD; a pass already running is not interrupted.
            startSyncIf(autoSyncIsEnabled)
        }

    /**
     * Set in startSync and cleared only in performMainPostSync on the main thread, so it stays
     * true until the posted result has been handled. It blocks overlapping passes and tells
     * stopAutoSyncThenRun whether to defer its function.
     */
    var isSyncing : Boolean = false
        private set

    /**
     * Progress listeners receive the fraction of projects reached, from above 0 up to 1, always on
     * the main thread. Both lists are cleared in performMainPostSync, so each registered listener
     * serves at most one report.
     */
    private val onSyncProgressListenerList = ArrayList<(Float) -> Unit>()
    private val onSyncFinishedListenerList = ArrayList<(ProjectSyncResultType) -> Unit>()

    /**
     * Lower bound on SystemClock.elapsedRealtime before a pass may start; 0 means no wait.
     * onSyncDelayEvent raises it and requestImmediateSync resets it.
     */
    private var earliestNextSyncElapsedRealtime = 0L

    /**
     * Posting to the main looper makes scheduled checks and background results run on the main
     * thread.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())
    /**
     * A single runnable instance lets removeCallbacks cancel every queued check. The auto sync
     * flag is read when the check fires, not when it is posted.
     */
    private val startSyncRunnable = Runnable { startSyncIf(autoSyncIsEnabled) }

    /**
     * Created on first use, which may happen on the coroutine thread during a pass.
     */
    private val projectSyncDatabaseAgent by lazy { ProjectSyncDatabaseAgent(context) }

    @Volatile
    private var pendingPostSyncFunction : (() -> Unit)? = null

    /**
     * Keyed by sync UID. The conflict branch removes USE_LOCAL and USE_CLOUD entries as it uses
     * them, while the delete-failure branch reads RESTORE_LOCAL with a plain lookup.
     */
    private val resolutionBySyncUID = HashMap<String, ProjectSyncResolution>()

    /**
     * Filled in by the background pass and handed to the main thread as a whole. type stays
     * SUCCESS unless a branch or the catch changes it. projectSyncUID and projectName are
     * overwritten for every project, so after an abandoned pass they name the project that caused
     * it.
     */
    private class SyncResult(
        var type : ProjectSyncResultType = ProjectSyncResultType.SUCCESS,
        var throwable : Throwable? = null,
        var localChangesWereMade : Boolean = false,
        var projectSyncUID : String? = null,
        var projectName : String? = null
    )
    // endregion

    fun setResolution(syncUID : String?, resolution : ProjectSyncResolution) {
        // A null sync UID stores nothing, so an alert raised for a project without a sync record
        // has no effect on the retry.
        syncUID?.let {
            resolutionBySyncUID[it] = resolution
        }
    }

    /**
     * Maps each local UID to whether its last sync covered the current local timestamp. Example:
     * local 1200 with recorded 1200 gives true, and local 1300 with recorded 1200 gives false.
     * With no sync record, 0 is compared, so the result is false; with no local timestamp, the
     * comparison is against Long.MAX_VALUE and is false.
     */
    fun getProjectSyncedStatusMap() : HashMap<String, Boolean> {
        val map = HashMap<String, Boolean>()
        for (metadata in getCombinedLocalSyncMetadataList()) {
            metadata.localUID?.let {
                 map[it] = (metadata.syncLastLocalUpdatedUTCMillis
                     ?: 0
                     ) >= (metadata.localLastUpdatedUTCMillis
                     ?: Long.MAX_VALUE
                     )
            }
        }
        return map
    }

    /**
     * Returns an empty list when there is no delegate or the delegate returns null. It runs the
     * delegate's background metadata call and the database read on the caller's thread.
     */
    private fun getCombinedLocalSyncMetadataList() : ArrayList<ProjectMetadata> {
        delegate?.let {
            it.backgroundGetProjectMetadataList()?.let { localProjectMetadataList ->
                val syncProjectMetadataList = projectSyncDatabaseAgent.selectAllProjects()
                if (DEBUGGING_ENABLED) {
                    localProjectMetadataList.dumpToLog("Local")
                    syncProjectMetadataList.dumpToLog("Sync")
                }

                // The ArrayList copy holds the same ProjectMetadata objects, so the delegate's
                // local metadata objects are filled with sync fields in place.
                return combineSyncWithLocalMetadataLists(localProjectMetadataList,syncProjectMetadataList)
            }
        }

        return ArrayList()
    }

    /**
     * Counts a project as modified when it has no sync record (a new local project), when its sync
     * record has no local project (deleted locally), or when the local timestamp differs from the
     * recorded one.
     */
    fun thereAreLocalModifications() : Boolean {
        var modificationsExist = false
        for (projectMetadata in getCombinedLocalSyncMetadataList()) {
            if (projectMetadata.syncUID == null || projectMetadata.localUID == null || projectMetadata.localLastUpdatedUTCMillis != projectMetadata.syncLastLocalUpdatedUTCMillis)
                modificationsExist = true
        }

        return modificationsExist
    }

    // region Sync Startup
    private fun startSyncIf(syncIsAllowed : Boolean) {
        if (DEBUGGING_ENABLED) debugLoggingFunction(LOG_TAG, "startSyncIf( syncIsAllowed = $syncIsAllowed )")

        if (DEBUGGING_ENABLED) debugLoggingFunction(LOG_TAG,"  delegate = $delegate, syncIsAllowed = $syncIsAllowed, cloudIsAvailable = $cloudIsAvailable")

        // isSyncing is tested first so that a request during a pass adds no UNABLE report. The
        // other refusals report at once through performMainPostSync, which fires and clears the
        // finished listeners.
        if (isSyncing) {
            // A pass in progress reports to queued listeners itself when it finishes.
        } else if (delegate == null) {
            performMainPostSync(SyncResult(ProjectSyncResultType.UNABLE_NO_DELEGATE))
        } else if (!syncIsAllowed) {
            performMainPostSync(SyncResult(ProjectSyncResultType.UNABLE_NOT_ALLOWED))
        } else if (!cloudIsAvailable) {
            performMainPostSync(SyncResult(ProjectSyncResultType.UNABLE_NO_CLOUD))
        } else if (!isSyncing) {
            // Any queued check is removed before starting or rescheduling, so at most one check
            // waits on the handler.
            removeScheduledSyncChecks()

            val currentTimeElapsedRealtime = SystemClock.elapsedRealtime()
            // Example: the earliest time is 130000 and now is 110000, so a new check is posted for
            // 20000 ms later. When it fires it passes this test and starts the pass.
            val remainingMillis = earliestNextSyncElapsedRealtime - currentTimeElapsedRealtime

            if (currentTimeElapsedRealtime >= earliestNextSyncElapsedRealtime) {
                startSync()
            } else {
                scheduleNextSyncCheck(remainingMillis)
            }
        }
    }

    private fun removeScheduledSyncChecks() {
        handler.removeCallbacks(startSyncRunnable)
    }

    private fun scheduleNextSyncCheck(nextCheckDelayMillis : Long) {
        handler.postDelayed(startSyncRunnable, nextCheckDelayMillis)

    }

    /**
     * Skips the permission, cloud and throttle checks of startSyncIf; the alert actions in
     * performMainPostSync call it directly for their retry.
     */
    private fun startSync() {
        if (!isSyncing) {
            isSyncing = true

            delegate?.let {
                // GlobalScope.launch with no dispatcher runs on the Default dispatcher, so the
                // delegate's background calls, the database and CloudAgent's blocking calls all
                // run off the main thread.
                GlobalScope.launch {
                    // Combine local, sync and cloud metadata, reconcile each project, then report back on the main thread
                    val syncResult = SyncResult()
                    try {
                        // A failure to list cloud files throws here and becomes a THROWABLE
                        // result, as does the RuntimeException that performSync raises for a
                        // failing project.
                        val cloudProjectMetadataList = cloudAgent.getFileListOrThrowSync(it.backgroundGetProjectFileType()).toProjectMetadataList()
                        val combinedProjectMetadataList = combineWithCloudProjectMetadataList(getCombinedLocalSyncMetadataList(), cloudProjectMetadataList)
                        performSync(combinedProjectMetadataList, syncResult)
                    } catch (throwable : Throwable) {
                        syncResult.type = ProjectSyncResultType.THROWABLE
                        syncResult.throwable = throwable
                    }
                    // The result is posted back rather than handled here, so isSyncing and the
                    // listener lists are only changed on the main thread.
                    handler.post { performMainPostSync(syncResult) }
                }
            }
        }

    }
    // endregion

    // region Background Sync
    private fun List<APIFileData>.toProjectMetadataList() : List<ProjectMetadata> {
        // Only the cloud fields are filled, so every entry starts with no local UID or sync UID
        // until combineWithCloudProjectMetadataList matches it.
        val projectMetadataList = ArrayList<ProjectMetadata>()

        for (apiFileData in this) {
            projectMetadataList.add(
                ProjectMetadata(
                    cloudUID = apiFileData.uid,
                    cloudName = apiFileData.name,
                    cloudURL = apiFileData.publicUrl,
                    cloudLastUpdatedDate = apiFileData.updatedDate,
                    cloudLastVersion = apiFileData.version,
                    cloudLastChecksum = apiFileData.checksum
                )
            )
        }

        return projectMetadataList
    }

    /**
     * Reached only when DEBUGGING_ENABLED is set.
     */
    private fun List<ProjectMetadata>.dumpToLog(source : String) {
        Logger.logD(LOG_TAG, "$source Projects")
        Logger.logD(LOG_TAG,"------------------")
        for (projectMetadata in this) {
            Logger.logD(LOG_TAG, projectMetadata.toString())
        }
    }

    /**
     * Walks the merged list in order and runs one when per project, where the first matching
     * branch wins. A return inside the forEach lambda leaves performSync itself, because forEach
     * is inline; that is how a stop request or an unresolved case ends the whole pass.
     */
    @WorkerThread
    private fun performSync(combinedProjectMetadataList : List<ProjectMetadata>, syncResult : SyncResult) {
        delegate?.let {
            var projectIndex = 0
            combinedProjectMetadataList.forEach { projectMetadata ->
                if (DEBUGGING_ENABLED) debugLoggingFunction(LOG_TAG,"Checking project ${projectMetadata.localName} / ${projectMetadata.cloudName}")

                try {
                    // Execute check for request to stop during syncing
                    if (pendingPostSyncFunction != null || syncResult.type != SUCCESS) {
                        Logger.logW(LOG_TAG,"Abandoning sync : pendingPostSyncFunction = $pendingPostSyncFunction, syncResult.type = ${syncResult.type}")

                        return
                    }

                    // Update completion percentage
                    projectIndex++
                    if (onSyncProgressListenerList.isNotEmpty()) {
                        // Example: with 4 projects the posted values are 0.25, 0.5, 0.75 and 1.0.
                        // Each value is posted before that project's work starts, so 1.0 can
                        // arrive while the last project is still running.
                        val completionPercentage : Float = projectIndex.toFloat()/combinedProjectMetadataList.size
                        handler.post {
                            for (onSyncProgressListener in onSyncProgressListenerList) {
                                onSyncProgressListener.invoke(completionPercentage)
                            }
                        }
                    }

                    var localUID = projectMetadata.localUID
                    val localName = projectMetadata.localName
                    // Missing values become 0 or an empty string so the comparisons below never
                    // meet null. A project without a sync record compares its local time with 0,
                    // so any positive local time counts as newer.
                    val localLastUpdatedUTCMillis = projectMetadata.localLastUpdatedUTCMillis ?: 0
                    val syncUID = projectMetadata.syncUID
                    val syncLastLocalUpdatedUTCMillis = projectMetadata.syncLastLocalUpdatedUTCMillis ?: 0
                    val syncLastCloudName = projectMetadata.syncLastCloudName ?: ""
                    val syncLastCloudUpdatedDate = projectMetadata.syncLastCloudUpdatedDate ?: ""
                    val syncLastCloudVersion = projectMetadata.syncLastCloudVersion ?: 0
                    val syncLastCloudChecksum = projectMetadata.syncLastCloudChecksum ?: ""
                    var cloudUID = projectMetadata.cloudUID
                    val cloudURL = projectMetadata.cloudURL
                    var cloudName = projectMetadata.cloudName ?: ""
                    var cloudLastUpdatedDate = projectMetadata.cloudLastUpdatedDate ?: ""
                    var cloudLastVersion = projectMetadata.cloudLastVersion ?: 0
                    var cloudLastChecksum = projectMetadata.cloudLastChecksum ?: ""

                    // Set up comparisons
                    val syncUIDIsNull = syncUID == null
                    val localExists = (localUID != null)
                    val cloudExists = (cloudUID != null)
                    val localIsNewer = (localLastUpdatedUTCMillis > syncLastLocalUpdatedUTCMillis)
                    // True when any of name, date, version or checksum differs from what the sync
                    // record saved. Example: recorded version 3 and cloud version 4 give true.
                    // When the cloud file is gone, its defaults are compared with the recorded
                    // values instead.
                    val cloudHasChanged = !(cloudName == syncLastCloudName && (cloudLastUpdatedDate == syncLastCloudUpdatedDate)&& cloudLastVersion == syncLastCloudVersion && cloudLastChecksum == syncLastCloudChecksum)

                    // For resolution requirements with Sync UID & Project Name
                    syncResult.projectSyncUID = syncUID
                    syncResult.projectName = localName ?: cloudName

                    // Complete series of requirements for syncing
                    when {
                        // Branches are ordered: both syncUIDIsNull cases and the catch-all for
                        // null sync UIDs come first. The remaining branches cover every
                        // combination of local and cloud existence, so the final else is reached
                        // only when both exist, the local copy is not newer and the cloud file is
                        // unchanged.
                        syncUIDIsNull && localExists && !cloudExists
                        -> {
                            // NEW LOCAL PROJECT : Sync UID Is Null, No Cloud Metadata Record ==> Upload new project file to cloud
                            if (DEBUGGING_ENABLED) debugLoggingFunction(LOG_TAG,"$localName : New local project")

                            // A null encoded string skips the project. No record is written, so
                            // the next pass sees it as new again.
                            it.backgroundGetEncodedProjectString(localUID!!)?.let { encodedFileString ->
                                cloudAgent.uploadFileOrThrowSync(
                                    fileName = localName!!,
                                    fileEncoding = it.backgroundGetProjectFileEncoding(),
                                    fileType = it.backgroundGetProjectFileType(),
                                    fileEncodedString = encodedFileString
                                ) { apiFileResponse ->
                                    logCloudAPIFileResponse(apiFileResponse)
                                    // The outer cloud variables take the response values, so the
                                    // new record holds the cloud's state right after upload and
                                    // cloudHasChanged is false on the next pass.
                                    apiFileResponse.data.apply {
                                        cloudUID = uid
                                        cloudName = name
                                        cloudLastUpdatedDate = updatedDate
                                        cloudLastVersion = version
                                        cloudLastChecksum = checksum

                                        // The timestamp recorded is the local time read before the
                                        // upload, so localIsNewer is false on the next pass unless
                                        // the project was edited after that point.
                                        projectSyncDatabaseAgent.insertProject(
                                            localUID = localUID!!,
                                            cloudUID = cloudUID!!,
                                            updatedUTCMillis = localLastUpdatedUTCMillis,
                                            cloudName = cloudName,
                                            cloudLastUpdatedDate = cloudLastUpdatedDate,
                                            cloudLastVersion = cloudLastVersion,
                                            cloudLastChecksum = cloudLastChecksum
                                        )
                                    }

                                    syncResult.localChangesWereMade = true
                                }
                            }
                        }
                        syncUIDIsNull && !localExists && cloudExists
                        -> {
                            // NEW CLOUD PROJECT : Sync UID Is Null, No Local Project File ==> Download project file from cloud
                            if (DEBUGGING_ENABLED) debugLoggingFunction(LOG_TAG, "$cloudName : New cloud project")
                            // Saving with a null local UID lets the delegate create the project.
                            // The returned metadata supplies the local UID and timestamp for the
                            // new record. If the save returns null, nothing is recorded and the
                            // file is treated as new again next pass.
                            cloudAgent.getFileAsStringOrThrowSync(cloudURL!!) { encodedFileString ->
                                it.backgroundSaveEncodedProjectString(localUID, cloudName, encodedFileString)?.let { savedProjectMetadata ->
                                    localUID = savedProjectMetadata.localUID

                                    projectSyncDatabaseAgent.insertProject(
                                        localUID = localUID!!,
                                        cloudUID = cloudUID!!,
                                        updatedUTCMillis = savedProjectMetadata.localLastUpdatedUTCMillis ?: 0L,
                                        cloudName = cloudName,
                                        cloudLastUpdatedDate = cloudLastUpdatedDate,
                                        cloudLastVersion = cloudLastVersion,
                                        cloudLastChecksum = cloudLastChecksum
                                    )

                                    syncResult.localChangesWereMade = true
                                }
                            }
                        }
                        // Placed before the remaining branches so that each of them can rely on
                        // syncUID being non-null.
                        syncUIDIsNull
                        -> {
                            // No sync record and no new project on either side : nothing to do
                        }
                        localExists && cloudExists && localIsNewer && !cloudHasChanged
                        -> {
                            // LOCALLY UPDATED : Project has been updated locally ==> Upload new version to cloud
                            if (DEBUGGING_ENABLED) debugLoggingFunction(LOG_TAG,"$localName / $cloudName: Updated locally")

                            // Inside the update callback, it is the APIFileResponse and shadows
                            // the delegate. The record is updated only when the response has no
                            // errors.
                            it.backgroundGetEncodedProjectString(localUID!!)?.let { newEncodedFileString ->
                                cloudAgent.updateFileOrThrowSync(cloudUID!!, localName!!, it.backgroundGetProjectFileEncoding(), it.backgroundGetProjectFileType(), newEncodedFileString) {
                                    logCloudAPIFileResponse(it)
                                    // The record takes the cloud's own name, date, version and
                                    // checksum from the response, so the recorded state matches
                                    // what the cloud now holds.
                                    if (apiCallSuccessful(it)) projectSyncDatabaseAgent.updateProject(syncUID!!, updatedUTCMillis = localLastUpdatedUTCMillis, cloudName = it.data.name, cloudLastUpdatedDate = it.data.updatedDate, cloudLastVersion = it.data.version, cloudLastChecksum = it.data.checksum)

                                    syncResult.localChangesWereMade = true
                                }
                            }
                        }
                        localExists && cloudExists && !localIsNewer && cloudHasChanged
                        -> {
                            // UPDATED IN CLOUD : Project has been updated in the cloud ==> Download new version from cloud
                            if (DEBUGGING_ENABLED) debugLoggingFunction(LOG_TAG,"$localName / $cloudName : Updated in cloud")
                            // The record stores the cloud fields read at the start of the pass and
                            // the timestamp of the saved local copy, so both localIsNewer and
                            // cloudHasChanged are false next pass.
                            cloudAgent.getFileAsStringOrThrowSync(cloudURL!!) { encodedFileString ->
                                it.backgroundSaveEncodedProjectString(localUID, cloudName, encodedFileString)?.let { savedProjectMetadata ->
                                    projectSyncDatabaseAgent.updateProject(syncUID!!, updatedUTCMillis = savedProjectMetadata.localLastUpdatedUTCMillis ?: 0L, cloudName = cloudName, cloudLastUpdatedDate = cloudLastUpdatedDate, cloudLastVersion = cloudLastVersion, cloudLastChecksum = cloudLastChecksum)

                                    syncResult.localChangesWereMade = true
                                }
                            }
                        }
                        localExists && cloudExists && localIsNewer && cloudHasChanged
                        -> {
                            // UPDATE CONFLICT : Project has been updated in both places ==> Handle based on user preference
                            if (DEBUGGING_ENABLED) debugLoggingFunction(LOG_TAG,"$localName / $cloudName : Updated locally and in cloud")

                            // A resolution is looked up by sync UID. It is set by the alert
                            // actions in performMainPostSync and removed when used, so a later
                            // conflict of the same project asks the user again.
                            when (resolutionBySyncUID.remove(syncUID!!)) {
                                ProjectSyncResolution.USE_CLOUD -> {
                                    // Use cloud project
                                    if (DEBUGGING_ENABLED) debugLoggingFunction(LOG_TAG, "  --> Use cloud update")
                                    // The local project is overwritten with the cloud file, and
                                    // the record is reset to that cloud state and the new local
                                    // timestamp.
                                    cloudAgent.getFileAsStringOrThrowSync(cloudURL!!) { encodedFileString ->
                                        it.backgroundSaveEncodedProjectString(localUID, cloudName, encodedFileString)?.let { savedProjectMetadata ->
                                            projectSyncDatabaseAgent.updateProject(syncUID, updatedUTCMillis = savedProjectMetadata.localLastUpdatedUTCMillis ?: 0L, cloudName = cloudName, cloudLastUpdatedDate = cloudLastUpdatedDate, cloudLastVersion = cloudLastVersion, cloudLastChecksum = cloudLastChecksum)

                                            syncResult.localChangesWereMade = true
                                        }
                                    }
                                }
                                ProjectSyncResolution.USE_LOCAL -> {
                                    // Use local project
                                    if (DEBUGGING_ENABLED) debugLoggingFunction(LOG_TAG,"  --> Use local update")
                                    // The cloud file is overwritten with the local copy. The
                                    // record and the local-changes flag are updated only when the
                                    // response reports no errors.
                                    it.backgroundGetEncodedProjectString(localUID!!)?.let { newEncodedFileString ->
                                        cloudAgent.updateFileOrThrowSync(cloudUID!!, localName!!, it.backgroundGetProjectFileEncoding(), it.backgroundGetProjectFileType(), newEncodedFileString) {
                                            logCloudAPIFileResponse(it)
                                            if (apiCallSuccessful(it)) {
                                                projectSyncDatabaseAgent.updateProject(syncUID, updatedUTCMillis = localLastUpdatedUTCMillis, cloudName = it.data.name, cloudLastUpdatedDate = it.data.updatedDate, cloudLastVersion = it.data.version, cloudLastChecksum = it.data.checksum)

                                                syncResult.localChangesWereMade = true
                                            }
                                        }
                                    }
                                }
                                else -> {
                                    // No resolution specified yet, set flag, abandon background sync and refer action to user after posting to main thread
                                    if (DEBUGGING_ENABLED) debugLoggingFunction(LOG_TAG,"  --> No resolution - refer to user")

                                    // This return is non-local and ends performSync, skipping the
                                    // check at the top of the loop.
                                    syncResult.type = ProjectSyncResultType.UPDATE_CONFLICT
                                    return
                                }
                            }
                        }
                        !localExists && cloudExists && !cloudHasChanged
                        -> {
                            // LOCALLY DELETED : Project cannot be found locally ==> Delete cloud file and cloud project record
                            if (DEBUGGING_ENABLED) debugLoggingFunction(LOG_TAG,"$localName / $cloudName : Deleted locally")

                            // Reached when the local project is gone and the cloud file has not
                            // changed since the last sync, so the cloud copy is removed.
                            cloudAgent.deleteFileOrThrowSync(cloudUID!!, DELETE_CLOUD_FILES_PERMANENTLY) { deleteFileResponse ->
                                if (DEBUGGING_ENABLED) debugLoggingFunction(LOG_TAG, "Delete file response = |$deleteFileResponse")

                                // A 200 response with an error-free body removes the record. Codes
                                // 400 to 599 go to the user's resolution. Any other code changes
                                // nothing, so the next pass tries the delete again.
                                val responseCode = deleteFileResponse.code()
                                if (responseCode == 200) {
                                    // Project was successfully deleted from cloud
                                    deleteFileResponse.body()?.let { response ->
                                        logCloudAPIFileResponse(response)
                                        if (apiCallSuccessful(response)) {
                                            projectSyncDatabaseAgent.deleteProject(syncUID!!)

                                            syncResult.localChangesWereMade = true
                                        }
                                    }
                                } else if (responseCode in 400..599) {
                                    // Delete operation could not be completed for some reason (might be a permissions error)

                                    when (resolutionBySyncUID[syncUID!!]){
                                        ProjectSyncResolution.RESTORE_LOCAL -> {
                                            // Re-download project file
                                            cloudAgent.getFileAsStringOrThrowSync(cloudURL!!) { encodedFileString ->
                                                it.backgroundSaveEncodedProjectString(localUID, cloudName, encodedFileString)?.let { savedProjectMetadata ->
                                                    localUID = savedProjectMetadata.localUID

                                                    // Passing the new local UID re-links the existing
                                                    // record to the restored project instead of creating
                                                    // a second record.
                                                    projectSyncDatabaseAgent.updateProject(syncUID, localUID = localUID, updatedUTCMillis = savedProjectMetadata.localLastUpdatedUTCMillis ?: 0L, cloudName = cloudName)

                                                    syncResult.localChangesWereMade = true
                                                }
                                            }

                                        }
                                        else -> {
                                            // No resolution specified yet, set flag, abandon background sync and refer action to user after posting to main thread
                                            if (DEBUGGING_ENABLED) debugLoggingFunction(LOG_TAG,"  --> No resolution - refer to user")
                                            // No return follows, so the loop ends at the stop
                                            // check before the next project, or the pass ends if
                                            // this was the last one. projectSyncUID and
                                            // projectName still name this project, because they
                                            // are only set after that check.
                                            syncResult.type = ProjectSyncResultType.CLOUD_DELETE_FAILURE

                                        }
                                    }
                                }
                            }
                        }
                        localExists && !cloudExists && !localIsNewer
                        -> {
                            // CLOUD DELETED : Project has been deleted in the cloud but is not newer locally ==> Delete local project
                            if (DEBUGGING_ENABLED) debugLoggingFunction(LOG_TAG,"$localName / $cloudName : Deleted in cloud")

                            // The cloud file was removed and the local copy has not been edited
                            // since the last sync, so both the local project and its record are
                            // dropped.
                            it.backgroundDeleteProject(localUID!!)
                            projectSyncDatabaseAgent.deleteProject(syncUID!!)

                            syncResult.localChangesWereMade = true
                        }
                        !localExists && cloudExists && cloudHasChanged
                        -> {
                            // UPDATED IN CLOUD AND LOCALLY DELETED : Project has been deleted locally but was also updated in the cloud ==> Cloud reassumes supremacy
                            if (DEBUGGING_ENABLED) debugLoggingFunction(LOG_TAG,"$localName / $cloudName : Deleted locally, updated in cloud")

                            // The cloud edit wins over the local delete. The downloaded project
                            // gets a new local UID, and the record is re-pointed to it with the
                            // current cloud state.
                            cloudAgent.getFileAsStringOrThrowSync(cloudURL!!) { encodedFileString ->
                                it.backgroundSaveEncodedProjectString(localUID, cloudName, encodedFileString)?.let { savedProjectMetadata ->
                                    localUID = savedProjectMetadata.localUID

                                    projectSyncDatabaseAgent.updateProject(syncUID!!, localUID = localUID, updatedUTCMillis = savedProjectMetadata.localLastUpdatedUTCMillis ?: 0L, cloudName = cloudName, cloudLastUpdatedDate = cloudLastUpdatedDate, cloudLastVersion = cloudLastVersion, cloudLastChecksum = cloudLastChecksum)

                                    syncResult.localChangesWereMade = true
                                }
                            }
                        }
                        localExists && !cloudExists && localIsNewer
                        -> {
                            // DELETED IN CLOUD AND UPDATED LOCALLY : Project has been updated locally but was also deleted in the cloud ==> Hometown supremacy is enforced
                            if (DEBUGGING_ENABLED) debugLoggingFunction(LOG_TAG,"$localName / $cloudName : Updated locally, deleted in cloud")

                            // The local edit wins over the cloud delete. The project is uploaded
                            // as a new file, and the existing record is re-pointed to the new
                            // cloud UID.
                            it.backgroundGetEncodedProjectString(localUID!!)?.let { newEncodedFileString ->
                                cloudAgent.uploadFileOrThrowSync(
                                    fileName = localName!!,
                                    fileEncoding = it.backgroundGetProjectFileEncoding(),
                                    fileType = it.backgroundGetProjectFileType(),
                                    fileEncodedString = newEncodedFileString
                                ) { apiFileResponse ->

                                    logCloudAPIFileResponse(apiFileResponse)

                                    apiFileResponse.data.apply {
                                        cloudUID = uid
                                        cloudName = name
                                        cloudLastUpdatedDate = updatedDate
                                        cloudLastVersion = version
                                        cloudLastChecksum = checksum

                                        projectSyncDatabaseAgent.updateProject(
                                            syncUID = syncUID!!,
                                            cloudUID = cloudUID!!,
                                            updatedUTCMillis = localLastUpdatedUTCMillis,
                                            cloudName = cloudName,
                                            cloudLastUpdatedDate = cloudLastUpdatedDate,
                                            cloudLastVersion = cloudLastVersion,
                                            cloudLastChecksum = cloudLastChecksum
                                            )
                                    }

                                    syncResult.localChangesWereMade = true
                                }
                            }
                        }
                        !localExists && !cloudExists
                        -> {
                            // DELETED LOCALLY AND IN CLOUD : Project no longer exists in either place, straighten up the loose end ==> Delete sync record
                            if (DEBUGGING_ENABLED) debugLoggingFunction(LOG_TAG,"$localName / $cloudName : Deleted locally and in cloud")
                            // Nothing remains on either side, so only the sync record is removed.
                            projectSyncDatabaseAgent.deleteProject(syncUID!!)

                            syncResult.localChangesWereMade = true
                        }
                        else -> {
                            // UNCHANGED
                            if (DEBUGGING_ENABLED) debugLoggingFunction(LOG_TAG,"$localName / $cloudName : Unchanged")
                        }
                    }
                } catch (throwable : Throwable) {
                    Logger.logE(LOG_TAG, "Caught error during sync", throwable)
                    // Wraps the failure with the project's names. startSync catches it and reports
                    // THROWABLE, and its message becomes the alert's detail text.
                    throw RuntimeException("Unable to sync project '${projectMetadata.localName} / ${projectMetadata.cloudName}' : ${throwable.localizedMessage}")
                }
            }
        }
    }

    private fun logCloudAPIFileResponse(apiFileResponse : APIFileResponse?) {
        // A null response or an empty error list logs nothing.
        if (apiFileResponse != null && apiFileResponse.errors.isNotEmpty()) {
            Logger.logE(LOG_TAG, "File response error(s):")
            apiFileResponse.errors.forEachIndexed { index, error ->
                Logger.logE(LOG_TAG, "  #$index : code = ${error.code}, statusCode = ${error.statusCode}, name = ${error.name}")
            }
        }
    }

    private fun apiCallSuccessful(apiFileResponse: APIFileResponse?): Boolean {
        // A null response counts as a failure, as does any listed error.
        return (apiFileResponse?.errors?.isEmpty() == true)
    }
    // endregion

    // region Main Post-Sync
    @UiThread
    private fun performMainPostSync(result : SyncResult) {
        removeScheduledSyncChecks()

        // Cleared before any callback, so code run by listeners or the delegate sees that no pass
        // is in progress.
        isSyncing = false
        onSyncProgressListenerList.clear()

        // Pass 1 - Tell listeners that syncing has finished
        if (onSyncFinishedListenerList.isNotEmpty()) {
            for (onSyncFinishedListener in onSyncFinishedListenerList) {
                onSyncFinishedListener.invoke(result.type)
            }
            // Cleared after the loop, so each finished listener is told once and must be
            // registered again for a later pass.
            onSyncFinishedListenerList.clear()
        }

        // Pass 2 - If stopAutoSyncThenRun() has been called during syncing, run the pending function now.
        delegate?.let { syncDelegate ->
            pendingPostSyncFunction?.let { sharedPendingPostSyncFunction ->
                pendingPostSyncFunction = null

                // Through the setter, this produces a nested UNABLE_NOT_ALLOWED report to the
                // delegate before the STOPPED report below.
                autoSyncIsEnabled = false

                // STOPPED replaces the pass's own result type, but localChangesWereMade still
                // reflects work done before the stop.
                syncDelegate.onSyncFinished(ProjectSyncResultType.STOPPED, result.localChangesWereMade)
                sharedPendingPostSyncFunction()
            } ?:
            // Pass 3 : Otherwise, notify delegate of the results (including if local changes were made)
            run {
                // The delegate is told the result before the next check is scheduled or any alert
                // is shown.
                syncDelegate.onSyncFinished(result.type, result.localChangesWereMade)

                when (result.type) {
                    // Pass 4 : If the result was successful, schedule the next sync
                    SUCCESS -> {
                        if (autoSyncIsEnabled)
                            // The queued check re-runs startSyncIf, so it still honours the cloud
                            // flag and any later throttle.
                            scheduleNextSyncCheck(syncIntervalMillis)
                    }
                    // Pass 5 - Handle unexpected errors : Preventing starting of auto sync and show error message to user
                    THROWABLE -> {
                        // The setter's re-entry sends a nested UNABLE_NOT_ALLOWED report to the
                        // delegate after the THROWABLE report and before the alert.
                        autoSyncIsEnabled = false
                        syncDelegate.onUserAlert(
                            titleResourceID = R.string.mobileappkit_project_sync_error_title,
                            messageResourceID = R.string.mobileappkit_project_sync_error_message,
                            detailText = result.throwable?.message,
                            yesResourceID = R.string.mobileappkit_OK,
                            yesAction = {},
                        )
                    }
                    // Pass 6 - Handle project update conflict : Preventing starting of auto sync, show conflict-related message to user and qualify next sync automatically with resolution preference
                    UPDATE_CONFLICT -> {
                        autoSyncIsEnabled = false
                        // Yes stores USE_LOCAL and No stores USE_CLOUD for the conflicting sync
                        // UID. Each then calls startSync directly, so the retry runs with auto
                        // sync still off and without the cloud or throttle checks.
                        syncDelegate.onUserAlert(
                            titleResourceID = R.string.mobileappkit_project_sync_update_conflict_title,
                            messageResourceID = R.string.mobileappkit_project_sync_update_conflict_message,
                            detailText = result.projectName,
                            yesResourceID = R.string.mobileappkit_project_sync_update_conflict_local,
                            yesAction = {
                                setResolution(result.projectSyncUID, ProjectSyncResolution.USE_LOCAL)
                                startSync()
                            },
                            noResourceID = R.string.mobileappkit_project_sync_update_conflict_cloud,
                            noAction = {
                                setResolution(result.projectSyncUID, ProjectSyncResolution.USE_CLOUD)
                                startSync()
                            },
                        )
                    }
                    // Pass 7 - Handle cloud delete failure : Preventing starting of auto sync, show error to user and restore a local copy on confirmation
                    CLOUD_DELETE_FAILURE -> {
                        autoSyncIsEnabled = false
                        // The only button stores RESTORE_LOCAL and retries at once, so the
                        // delete-failure branch downloads the cloud copy again.
                        syncDelegate.onUserAlert(
                            titleResourceID = R.string.mobileappkit_project_sync_cloud_delete_title,
                            messageResourceID = R.string.mobileappkit_project_sync_cloud_delete_message,
                            detailText = result.projectName,
                            yesResourceID = R.string.mobileappkit_OK,
                            yesAction = {
                                setResolution(result.projectSyncUID, ProjectSyncResolution.RESTORE_LOCAL)
                                startSync()
                            },
                        )
                    }
                    else -> {}
                }
            }
        }
    }

    fun deleteAllSyncProjects() {
        // After this, no merged entry carries a sync UID, so on the next pass every project is
        // handled by the syncUIDIsNull branches of performSync.
        projectSyncDatabaseAgent.deleteAllProjects()
    }
    // endregion

    // region Flow Control
    // Initiates the sync logic with OnSyncProgressListener and OnSyncFinishedListener callbacks and immediate execution
    fun requestImmediateSync(
        enableAutoSync : Boolean = false,
        onSyncProgressListener : ((Float) -> Unit)? = null,
        onSyncFinishedListener : ((ProjectSyncResultType) -> Unit)? = null,
    ) {
        if (DEBUGGING_ENABLED) debugLoggingFunction(LOG_TAG,"requestImmediateSync( enableAutoSync = $enableAutoSync, onSyncProgressListener, onSyncFinishedListener )")

        // Clearing the throttle keeps an earlier onSyncDelayEvent from postponing this request.
        earliestNextSyncElapsedRealtime = 0L

        // The setter may already start a pass; in that case the call below finds isSyncing set and
        // does nothing more. If the setter reported an UNABLE result, the call below reports it
        // again, now to the listeners just added.
        if (enableAutoSync) autoSyncIsEnabled = true
        onSyncProgressListener?.let { onSyncProgressListenerList.add(it) }
        onSyncFinishedListener?.let { onSyncFinishedListenerList.add(it) }
        // Passes true so this pass runs even when auto sync is disabled, without turning auto sync
        // on.
        startSyncIf(true)

    }

    /**
     * Defers the next pass by one interval. Example: at elapsed time 100000 with a 30000 interval,
     * the earliest time becomes 130000 and a check is posted for 30000 ms later. A pass already
     * running is not affected.
     */
    fun onSyncDelayEvent() {
        removeScheduledSyncChecks()

        val currentTimeElapsedRealtime = SystemClock.elapsedRealtime()
        earliestNextSyncElapsedRealtime = currentTimeElapsedRealtime + syncIntervalMillis

        scheduleNextSyncCheck(syncIntervalMillis)
    }

    // Stops automatically scheduled sync checks, then runs the function now or once the current sync has finished
    fun stopAutoSyncThenRun(postSyncFunction : () -> Unit = {}) {

        // The queued check is removed first. The setter then calls startSyncIf(false): while idle,
        // this reports UNABLE_NOT_ALLOWED to the listeners and the delegate before the function
        // below runs.
        removeScheduledSyncChecks()
        autoSyncIsEnabled = false

        if (isSyncing) {
            // Only one function is held, so a second call during the same pass replaces the first.
            // The loop sees it before its next project and stops there; it does not stop in the
            // middle of a project.
            pendingPostSyncFunction = postSyncFunction
        } else {
            pendingPostSyncFunction = null
            postSyncFunction()
        }
    }

    fun stopAutoSyncWait() {
        // Stops auto sync with an empty function; if a pass is running, the delegate later
        // receives STOPPED.
        stopAutoSyncThenRun()
    }
    // endregion

    // region Singleton
    companion object {

        /**
         * A plain val rather than a const, gating every debug log and list dump in this class.
         */
        val DEBUGGING_ENABLED = false

        val debugLoggingFunction : (String, String) -> Unit = Logger::logD

        const val LOG_TAG = "ProjectSyncer"

        const val DELETE_CLOUD_FILES_PERMANENTLY = false

        /**
         * 30 s between passes.
         */
        const val SYNC_INTERVAL_MILLIS = 30 * 1000L

        /**
         * Starts from the local list and attaches each sync record to the local entry with the
         * same local UID. Example: local A and B plus records for A and C give A with sync fields,
         * B with none, and an added entry for C with no local UID.
         */
        internal fun combineSyncWithLocalMetadataLists(localProjectMetadataList : List<ProjectMetadata>, syncProjectMetadataList : List<ProjectMetadata>) : ArrayList<ProjectMetadata> {
            val combinedLocalSyncMetadataList = ArrayList<ProjectMetadata>(localProjectMetadataList)

            for (syncProjectMetadata in syncProjectMetadataList) {
                var localProjectMetadata : ProjectMetadata? = null

                combinedLocalSyncMetadataList.forEach {
                    // The first match wins. A sync record with a null local UID never matches and
                    // is always appended.
                    if (localProjectMetadata == null && syncProjectMetadata.localUID != null && it.localUID == syncProjectMetadata.localUID) {
                        localProjectMetadata = it
                    }
                }

                if (localProjectMetadata != null) {
                    localProjectMetadata?.syncUID = syncProjectMetadata.syncUID
                    localProjectMetadata?.syncLastLocalUpdatedUTCMillis = syncProjectMetadata.syncLastLocalUpdatedUTCMillis
                    localProjectMetadata?.syncLastCloudName = syncProjectMetadata.syncLastCloudName
                    localProjectMetadata?.syncLastCloudUpdatedDate = syncProjectMetadata.syncLastCloudUpdatedDate
                    localProjectMetadata?.syncLastCloudVersion = syncProjectMetadata.syncLastCloudVersion
                    localProjectMetadata?.syncLastCloudChecksum = syncProjectMetadata.syncLastCloudChecksum
                    localProjectMetadata?.cloudUID = syncProjectMetadata.cloudUID
                } else {
                    // Appended entries have no local UID, so performSync treats them as projects
                    // deleted locally.
                    combinedLocalSyncMetadataList.add(ProjectMetadata(
                        localUID = null,
                        syncUID = syncProjectMetadata.syncUID,
                        syncLastLocalUpdatedUTCMillis = syncProjectMetadata.syncLastLocalUpdatedUTCMillis,
                        syncLastCloudName = syncProjectMetadata.syncLastCloudName,
                        syncLastCloudUpdatedDate = syncProjectMetadata.syncLastCloudUpdatedDate,
                        syncLastCloudVersion = syncProjectMetadata.syncLastCloudVersion,
                        syncLastCloudChecksum = syncProjectMetadata.syncLastCloudChecksum,
                        cloudUID = syncProjectMetadata.cloudUID
                        ))
                }
            }

            return combinedLocalSyncMetadataList
        }

        /**
         * Starts from the cloud list, so cloud entries come first and local-only entries are
         * appended after them. Matching is by cloud UID, taken from the sync record.
         */
        internal fun combineWithCloudProjectMetadataList(localSyncProjectMetadataList: ArrayList<ProjectMetadata>, cloudProjectMetadataList : List<ProjectMetadata>): ArrayList<ProjectMetadata> {
            val combinedCloudLocalSyncMetadataList = ArrayList<ProjectMetadata>(cloudProjectMetadataList)

            // Pass 1: Loop through local/preliminary sync project metadata list to incorporate cloud project metadata list data containing pre-existing cloud UIDs
            for (localPreliminarySyncProjectMetadata in localSyncProjectMetadataList) {
                var cloudProjectMetadata : ProjectMetadata? = null

                // Identify any local/sync project metadata in the cloud metadata list to incorporate during Pass 2
                combinedCloudLocalSyncMetadataList.forEach {
                    // The search also walks entries appended in earlier rounds, but those have a
                    // null cloud UID and so can never match.
                    if (cloudProjectMetadata == null && localPreliminarySyncProjectMetadata.cloudUID != null && it.cloudUID == localPreliminarySyncProjectMetadata.cloudUID) {
                        cloudProjectMetadata = it
                    }
                }

                // If a cloud UID exists for a local/preliminary sync project metadata record, populate that item with appropriate data
                if (cloudProjectMetadata != null) {
                    // The local and sync fields are copied onto the cloud entry, which keeps its
                    // own fresh cloud fields.
                    cloudProjectMetadata?.localUID = localPreliminarySyncProjectMetadata.localUID
                    cloudProjectMetadata?.localName = localPreliminarySyncProjectMetadata.localName
                    cloudProjectMetadata?.localLastUpdatedUTCMillis = localPreliminarySyncProjectMetadata.localLastUpdatedUTCMillis
                    cloudProjectMetadata?.syncUID = localPreliminarySyncProjectMetadata.syncUID
                    cloudProjectMetadata?.syncLastLocalUpdatedUTCMillis = localPreliminarySyncProjectMetadata.syncLastLocalUpdatedUTCMillis
                    cloudProjectMetadata?.syncLastCloudName = localPreliminarySyncProjectMetadata.syncLastCloudName
                    cloudProjectMetadata?.syncLastCloudUpdatedDate = localPreliminarySyncProjectMetadata.syncLastCloudUpdatedDate
                    cloudProjectMetadata?.syncLastCloudVersion = localPreliminarySyncProjectMetadata.syncLastCloudVersion
                    cloudProjectMetadata?.syncLastCloudChecksum = localPreliminarySyncProjectMetadata.syncLastCloudChecksum
                    // Note: No change cloud UID data because cloud UID matches
                } else {
                    // Group-address any orphaned local/preliminary sync project metadata records to the end of the combined collection
                    combinedCloudLocalSyncMetadataList.add(ProjectMetadata(
                            localUID = localPreliminarySyncProjectMetadata.localUID,
                            localName = localPreliminarySyncProjectMetadata.localName,
                            localLastUpdatedUTCMillis = localPreliminarySyncProjectMetadata.localLastUpdatedUTCMillis,
                            syncUID = localPreliminarySyncProjectMetadata.syncUID,
                            syncLastLocalUpdatedUTCMillis = localPreliminarySyncProjectMetadata.syncLastLocalUpdatedUTCMillis,
                            syncLastCloudName = localPreliminarySyncProjectMetadata.syncLastCloudName,
                            syncLastCloudUpdatedDate = localPreliminarySyncProjectMetadata.syncLastCloudUpdatedDate,
                            syncLastCloudVersion = localPreliminarySyncProjectMetadata.syncLastCloudVersion,
                            syncLastCloudChecksum = localPreliminarySyncProjectMetadata.syncLastCloudChecksum,
                            cloudUID = null,
                            cloudURL = null,
                            cloudName = null,
                            cloudLastUpdatedDate = null,
                            cloudLastVersion = null,
                            cloudLastChecksum = null
                        )
                    )

                }
            }

            return combinedCloudLocalSyncMetadataList
        }
        // endregion
    }
}

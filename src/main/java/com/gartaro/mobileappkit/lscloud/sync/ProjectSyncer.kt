/*
 * Keeps local projects (reached through the delegate), a table of sync records and the files in
 * the cloud in step by running a full three-way sync. A sync marks isSyncing, then a GlobalScope
 * coroutine fetches the whole cloud file list and merges it with the local list and the sync table
 * using the two companion combine functions. performBackgroundSync walks each merged entry and
 * picks an upload, download, update or delete by comparing timestamps, writing the outcome into a
 * SyncResult. performMainPostSync then runs on the main thread: it clears isSyncing, reports to
 * the delegate, and either schedules the next automatic sync or raises an alert whose buttons
 * store a resolution and start again. stopSyncingThenRun sets pendingNonSyncFunction during a
 * sync; the loop then skips the remaining projects, and the function runs once the post-sync step
 * is reached.
 */
package com.gartaro.mobileappkit.lscloud.sync

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.collection.LongSparseArray
import com.gartaro.mobileappkit.R
import com.gartaro.mobileappkit.extensions.toUTCMillis
import com.gartaro.mobileappkit.lscloud.LSCloud
import com.gartaro.mobileappkit.lscloud.LSCloudService
import com.gartaro.mobileappkit.lscloud.executeSyncBody
import com.gartaro.mobileappkit.lscloud.executeSyncResponse
import com.gartaro.mobileappkit.lscloud.model.api.APIFileData
import com.gartaro.mobileappkit.lscloud.model.api.APIFileResponse
import com.gartaro.mobileappkit.utils.DateTimeUtils
import com.gartaro.mobileappkit.utils.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The context is used to reach LSCloudService and to build the sync database helper. The delegate
 * supplies local projects, their encoded data and file type, and receives the start, finish and
 * alert callbacks.
 */
class ProjectSyncer(
        private val context: Context,
        private val delegate: IProjectSyncDelegate
    ) {

    /**
     * Filled by the background coroutine and then handed to performMainPostSync on the main
     * dispatcher. Once type leaves SUCCESS, the loop processes no further projects.
     */
    internal class SyncResult {
        /**
         * Set to EXCEPTION, UPDATE_CONFLICT or CLOUD_DELETE_FAILURE by the background work;
         * performMainPostSync switches on it to choose between rescheduling and alerting.
         */
        var type = ProjectSyncResultType.SUCCESS
        /**
         * Set whenever a case writes the sync table or creates, updates or deletes a local
         * project, including uploads that only add a sync record. It is passed on to
         * onSyncFinished.
         */
        var localChangesWereMade = false
        /**
         * Overwritten for each project visited, so after an early stop it names the project that
         * caused it. It is null for entries without a sync record, and setResolution ignores null.
         */
        var projectSyncId: Long? = null
        /**
         * Local name when present, otherwise the cloud name; shown as the extra text in the
         * alerts.
         */
        var projectName: String? = null
        var exception: Exception? = null
    }

    // Function passed in via stopSyncingThenRun(...), to be run as soon as syncing has stopped.
    // @Volatile as it can be assigned by the main thread, and is checked by
    // performBackgroundSync() during its loop
    @Volatile
    private var pendingNonSyncFunction: (() -> Unit)? = null

    // Sync can be started, stopped or stopped and run (due to UI function requirement etc.)
    private var continueSyncing: Boolean = true

    // Is one sync currently in progress? May be initiation, performBackgroundSync(), and/or
    // performMainPostSync()
    private var isSyncing: Boolean = false

    /**
     * Reports the flag that startSync sets and performMainPostSync clears; it stays true for the
     * whole background pass and until the main-thread post step runs.
     */
    fun isSyncing(): Boolean {
        return isSyncing
    }

    /**
     * Bound to the main looper, so the delayed automatic sync always starts on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * A single Runnable instance, so removeCallbacks can cancel a pending automatic sync that
     * postDelayed queued earlier.
     */
    private val startSyncRunnable = Runnable { startSync() }
    /**
     * Created on first use, which may be on the background coroutine or on the caller of
     * getProjectSyncedStatusArray; Kotlin's default lazy is synchronized, so only one instance is
     * built.
     */
    private val projectSyncDatabaseHelper: ProjectSyncDatabaseHelper by lazy {
        ProjectSyncDatabaseHelper(context)
    }

    /**
     * Stores the user's choice for a sync record; the next pass reads it when that record hits a
     * conflict or a failed cloud delete. A null id stores nothing.
     */
    fun setResolution(syncId: Long?, resolution: ProjectSyncResolution) {
        syncId?.let { resolutionBySyncId.put(it, resolution) }
    }

    /**
     * Returns a map from local project id to whether that project's last recorded sync covers its
     * latest local change. It reads the delegate and the sync table on the calling thread, with no
     * cloud call.
     */
    fun getProjectSyncedStatusArray(): LongSparseArray<Boolean> {
        val result = LongSparseArray<Boolean>()
        getCombinedLocalSyncMetadataList().forEach {
            // Entries that exist only as sync records have no local id and are left out of the
            // result.
            val localId = it.localId ?: return@forEach
            // A missing sync time counts as 0 and a missing local time as Long.MAX_VALUE, so
            // either one gives false. Example: synced at 5000 and edited at 4000 gives true;
            // edited at 6000 gives false.
            result.put(localId, (it.syncLastLocalUpdatedUTCMillis ?: 0L) >= (it.localLastUpdatedUTCMillis ?: Long.MAX_VALUE))
        }
        return result
    }

    companion object {

        /**
         * Gates the list dumps in dumpToLog and the error logging in logCloudAPIFileResponse.
         */
        const val DEBUGGING_ENABLED = true

        const val LOG_TAG = "ProjectSyncer"

        /**
         * Delay of 30 seconds, counted from the end of a successful sync to the next automatic
         * start.
         */
        const val AUTO_SYNC_INTERVAL_MILLIS = 30000L

        /**
         * Passed as deleteForever when a locally deleted project's cloud file is removed.
         */
        const val DELETE_CLOUD_FILES_PERMANENTLY = false

        /**
         * Merges the local list with the sync records by localId. ArrayList(list) copies only the
         * references, so the sync fields are written into the same ProjectMetadata objects the
         * delegate returned. A sync record with a null localId, or one whose localId matches
         * nothing, is appended as a sync-only entry. If localIds repeat, find uses the first
         * match.
         */
        internal fun combineSyncWithLocalMetadataLists(
                    localProjectMetadataList: List<ProjectMetadata>,
                    syncProjectMetadataList: List<ProjectMetadata>
                ): ArrayList<ProjectMetadata>
        {
            // To begin the combined list, we start with all the local metadata..
            val combinedProjectMetadataList = ArrayList(localProjectMetadataList)

            // .. then include any additional sync projects that aren't currently in the local
            // project list (eg. local project was deleted since last sync)
            syncProjectMetadataList.forEach { syncProjectMetadata ->

                val combinedProjectMetadata: ProjectMetadata? = syncProjectMetadata.localId?.let { syncLocalId ->
                    combinedProjectMetadataList.find { it.localId == syncProjectMetadata.localId }
                }
                // A matched local entry takes the sync record's id, both sync timestamps and its
                // cloud UID. The let block yields Unit, which is not null, so the run branch is
                // skipped.
                combinedProjectMetadata?.let { nonNullCombinedProjectMetadata ->
                    nonNullCombinedProjectMetadata.syncId = syncProjectMetadata.syncId
                    nonNullCombinedProjectMetadata.syncLastLocalUpdatedUTCMillis = syncProjectMetadata.syncLastLocalUpdatedUTCMillis
                    nonNullCombinedProjectMetadata.syncLastCloudUpdatedUTCMillis = syncProjectMetadata.syncLastCloudUpdatedUTCMillis
                    // The cloud UID comes from the sync record;
                    // combineWithCloudProjectMetadataList later matches on it.
                    nonNullCombinedProjectMetadata.cloudUID = syncProjectMetadata.cloudUID
                } ?: run {
                    // Create the combination by using the sync metadata
                    combinedProjectMetadataList.add(ProjectMetadata(
                        localId = null,
                        localName = null,
                        localLastUpdatedUTCMillis = null,
                        syncId = syncProjectMetadata.syncId,
                        syncLastLocalUpdatedUTCMillis = syncProjectMetadata.syncLastLocalUpdatedUTCMillis,
                        syncLastCloudUpdatedUTCMillis = syncProjectMetadata.syncLastCloudUpdatedUTCMillis,
                        cloudUID = syncProjectMetadata.cloudUID,
                        cloudName = null,
                        cloudURL = null,
                        cloudLastUpdatedUTCMillis = null
                    ))
                }
            }

            // Holds every local entry plus every unmatched sync record, in that order.
            return combinedProjectMetadataList
        }

        /**
         * Second merge step, keyed on cloudUID: it starts from the cloud entries and copies the
         * local and sync fields onto any cloud entry with the same UID. An entry with no UID, or
         * whose UID is missing from the cloud list, is appended with cloudUID set to null. That
         * null is what later makes wasCloud false for a file that is gone from the cloud.
         */
        internal fun combineWithCloudProjectMetadataList(
            localSyncProjectMetadataList: ArrayList<ProjectMetadata>,
            cloudProjectMetadataList: List<ProjectMetadata>
        ): ArrayList<ProjectMetadata>
        {
            // To begin the combined list, we start with all the cloud metadata..
            val combinedProjectMetadataList = ArrayList(cloudProjectMetadataList)

            // .. then include any additional local/sync projects that aren't currently in the
            // project list (eg. new local project not yet uploaded)
            localSyncProjectMetadataList.forEach { localSyncProjectMetadata ->

                val combinedProjectMetadata: ProjectMetadata? = localSyncProjectMetadata.cloudUID?.let { localSyncProjectMetadataCloudUID ->
                    combinedProjectMetadataList.find { it.cloudUID == localSyncProjectMetadata.cloudUID }
                }
                // The cloud entry keeps its own name, URL and timestamp, and gains the local and
                // sync fields.
                combinedProjectMetadata?.let { nonNullCombinedProjectMetadata ->
                    nonNullCombinedProjectMetadata.localId = localSyncProjectMetadata.localId
                    nonNullCombinedProjectMetadata.localName = localSyncProjectMetadata.localName
                    nonNullCombinedProjectMetadata.localLastUpdatedUTCMillis = localSyncProjectMetadata.localLastUpdatedUTCMillis
                    nonNullCombinedProjectMetadata.syncId = localSyncProjectMetadata.syncId
                    nonNullCombinedProjectMetadata.syncLastLocalUpdatedUTCMillis = localSyncProjectMetadata.syncLastLocalUpdatedUTCMillis
                    // The cloud entry's own cloud fields are not overwritten, so the cloud list
                    // stays the source for the cloud state.
                    nonNullCombinedProjectMetadata.syncLastCloudUpdatedUTCMillis = localSyncProjectMetadata.syncLastCloudUpdatedUTCMillis
                } ?: run {
                    // Create the combination by using the local/sync metadata
                    combinedProjectMetadataList.add(ProjectMetadata(
                        localId = localSyncProjectMetadata.localId,
                        localName = localSyncProjectMetadata.localName,
                        localLastUpdatedUTCMillis = localSyncProjectMetadata.localLastUpdatedUTCMillis,
                        syncId = localSyncProjectMetadata.syncId,
                        syncLastLocalUpdatedUTCMillis = localSyncProjectMetadata.syncLastLocalUpdatedUTCMillis,
                        syncLastCloudUpdatedUTCMillis = localSyncProjectMetadata.syncLastCloudUpdatedUTCMillis,
                        cloudUID = null,
                        cloudName = null,
                        cloudURL = null,
                        cloudLastUpdatedUTCMillis = null
                    ))
                }
            }

            // Each result entry carries whatever local, sync and cloud fields were found for one
            // project; performBackgroundSync decides its case from which of these are null.
            return combinedProjectMetadataList
        }

    }

    /**
     * Runs the first merge step; startSync and getProjectSyncedStatusArray both use it.
     */
    private fun getCombinedLocalSyncMetadataList(): ArrayList<ProjectMetadata> {
        // Generate a combined list of all local and sync projects, so we can compare them with the cloud list.
        val localProjectMetadataList = delegate.getProjectMetadataList()
        // Reads every sync record from the database helper.
        val localSyncProjectMetadataList = projectSyncDatabaseHelper.selectAllProjects()
        dumpToLog(localProjectMetadataList, "Local")
        dumpToLog(localSyncProjectMetadataList, "Sync")
        // Local entries come first, then the sync records that have no local match.
        return combineSyncWithLocalMetadataLists(localProjectMetadataList, localSyncProjectMetadataList)
    }

    /**
     * The flag is stored even while a sync is running, so the running sync applies it when it
     * finishes. Otherwise any queued automatic run is cancelled and a sync starts at once.
     */
    fun startSyncing(continueSyncing: Boolean = true) {
        this.continueSyncing = continueSyncing
        if (!isSyncing) {
            handler.removeCallbacks(startSyncRunnable)
            startSync()
        }
    }

    /**
     * Entry point for startSyncing, the delayed runnable and the alert buttons. isSyncing is set
     * on the calling thread before launching, so a second call before the post step is a no-op.
     */
    private fun startSync() {
        if (!isSyncing) {
            isSyncing = true

            // GlobalScope.launch with no dispatcher runs on Dispatchers.Default; the blocking
            // network and database calls run there.
            GlobalScope.launch {

                // A separate child coroutine posts the start callback to the main thread; the sync
                // work does not wait for it.
                launch(Dispatchers.Main) { delegate.onSyncStarted() }

                // Starts as SUCCESS, so an empty cloud list, a null body or null data all finish
                // as a success with nothing done.
                val syncResult = SyncResult()

                try {
                    // We only perform full syncs, so we pull a complete list of project files from the cloud
                    val lsCloudService = LSCloudService.getInstance(context)
                    // Only a complete listing is used; if the body or its data is null, no project
                    // is processed.
                    lsCloudService.getAllFilesCall(delegate.getProjectFileType()).executeSyncBody()?.let { apiFileArrayResponse ->
                        apiFileArrayResponse.data?.let { apiFileDataList ->
                            val cloudProjectMetadataList = apiFileDataList.toProjectMetadataList()
                            // Logs the cloud entries before they are merged.
                            dumpToLog(cloudProjectMetadataList, "Cloud")

                            // Now combine those with the local list projects, as well as the sync table
                            val combinedLocalSyncMetadataList = getCombinedLocalSyncMetadataList()
                            // Local and sync entries are merged first, then matched to the cloud
                            // by UID, so each cloud file and its sync record end up in one entry.
                            val combinedProjectMetadataList = combineWithCloudProjectMetadataList(combinedLocalSyncMetadataList, cloudProjectMetadataList)
                            dumpToLog(combinedProjectMetadataList, "Combined")

                            // Any exception thrown while the entries are walked, including from a
                            // failed non-null assertion, reaches the catch below.
                            performBackgroundSync(combinedProjectMetadataList, lsCloudService, syncResult)
                        }
                    }
                } catch (exception: Exception) {
                    // A failure stops the rest of this pass; the exception is kept so its message
                    // can go in the alert.
                    Logger.logE(LOG_TAG, "Unable to perform full project sync", exception)
                    syncResult.type = ProjectSyncResultType.EXCEPTION
                    syncResult.exception = exception
                }

                // Posted in every case, success or exception, so isSyncing is always cleared on
                // the main thread after the work ends.
                launch(Dispatchers.Main) {
                    performMainPostSync(syncResult)
                }

            }
        }
    }

    /**
     * Converts the cloud listing, one entry per file, through the four-argument ProjectMetadata
     * constructor: UID, name, public URL, and the updated date turned into UTC millis.
     */
    private fun List<APIFileData>.toProjectMetadataList(): List<ProjectMetadata> {
        return mutableListOf<ProjectMetadata>().apply {
            this@toProjectMetadataList.forEach {
                add(ProjectMetadata(
                    it.uid,
                    it.name,
                    it.publicUrl,
                    LSCloud.calendarFromDateTime(it.updatedDate).toUTCMillis()
                ))
            }
        }
    }

    /**
     * Prints one line per entry with its ids and all four timestamps, and does nothing when
     * DEBUGGING_ENABLED is false.
     */
    private fun dumpToLog(projectMetadataList: List<ProjectMetadata>, description: String) {
        if (DEBUGGING_ENABLED) {
            Logger.logD(LOG_TAG, "$description Projects")
            Logger.logD(LOG_TAG, "------------------")
            projectMetadataList.forEach {
                // Nulls print as "null", which shows which of the three sources each entry came
                // from.
                Logger.logD(LOG_TAG, "  syncId = ${it.syncId}, "
                        + "localId = ${it.localId}, "
                        + "cloudUID = ${it.cloudUID}, "
                        + "localLastUpdatedUTCMillis = ${it.localLastUpdatedUTCMillis}, "
                        + "syncLastLocalUpdatedUTCMillis = ${it.syncLastLocalUpdatedUTCMillis}, "
                        + "syncLastCloudUpdatedUTCMillis = ${it.syncLastCloudUpdatedUTCMillis}, "
                        + "cloudLastUpdatedUTCMillis = ${it.cloudLastUpdatedUTCMillis}")
            }
        }
    }

    /**
     * Runs one decision per merged entry. It compares local and cloud timestamps with the ones
     * stored in the sync record at the last successful sync. return@forEach moves to the next
     * entry, while the bare return in the conflict branch leaves the whole function. Every branch
     * records new timestamps, so an unchanged project falls into the Unchanged case on the next
     * pass.
     */
    private fun performBackgroundSync(
        combinedProjectMetadataList: List<ProjectMetadata>,
        lsCloudService: LSCloudService,
        syncResult: SyncResult
    ) {

        // The list is visited in merge order, cloud entries first, so which project stops a pass
        // depends on that order.
        combinedProjectMetadataList.forEach { combinedProjectMetadata ->

            if (pendingNonSyncFunction != null) {
                // A stop was requested, so skip the remaining projects
                return@forEach
            }

            // An earlier entry set a failure type, such as CLOUD_DELETE_FAILURE, so every later
            // entry is skipped without work.
            if (syncResult.type != ProjectSyncResultType.SUCCESS) {
                // Fallback response
                return@forEach
            }

            // Gives direct access to the entry's fields; the copies below fix their values for
            // this decision.
            with(combinedProjectMetadata) {

                //--------------------------------------------------------------------------------------------------------------------------------------------------------------------
                // Make copies of all ProjectMetadata vals used in the analysis

                val eLocalId = localId
                // The local name is used for uploads and log lines, and comes first for the alert
                // name.
                val eLocalName = localName
                // A missing local time is 0, so a sync record with time 0 never counts as locally
                // newer.
                val eLocalLastUpdatedUTCMillis = localLastUpdatedUTCMillis ?: 0L

                val eSyncId = syncId
                // Without a sync record both sync times are 0, so any positive local or cloud time
                // counts as newer.
                val eSyncLastLocalUpdatedUTCMillis = syncLastLocalUpdatedUTCMillis ?: 0L
                val eSyncLastCloudUpdatedUTCMillis = syncLastCloudUpdatedUTCMillis ?: 0L

                val eCloudUID = cloudUID
                val eCloudName = cloudName
                val eCloudURL = cloudURL
                // Same default for the cloud side: a file absent from the listing has time 0.
                val eCloudLastUpdatedUTCMillis = cloudLastUpdatedUTCMillis ?: 0L

                //--------------------------------------------------------------------------------------------------------------------------------------------------------------------
                // Determine the cases we support

                val wasLocal = (eLocalId != null)
                // A sync record exists; this picks between the two outer branches below.
                val wasSync = (eSyncId != null)
                // False for a file absent from the cloud listing, because the cloud merge appends
                // such entries with a null UID.
                val wasCloud = (eCloudUID != null)

                // Example: local edit at 5000 and sync record at 4000 makes this true; an equal
                // time makes it false.
                val wasLocalNewer = (eLocalLastUpdatedUTCMillis > eSyncLastLocalUpdatedUTCMillis)
                // Example: cloud updated at 9000 and recorded cloud time 8000 makes this true.
                val wasCloudNewer = (eCloudLastUpdatedUTCMillis > eSyncLastCloudUpdatedUTCMillis)

                //--------------------------------------------------------------------------------------------------------------------------------------------------------------------
                // Cases

                // Record the project being processed, for reporting to the user
                syncResult.projectSyncId = eSyncId
                // Both fields are overwritten per entry, so the alert names the entry being
                // handled when the pass stopped.
                syncResult.projectName = eLocalName ?: eCloudName

                // In general, IDs created here for new projects can be assumed to be valid as FKs in future cases
                when {
                    // With no sync record, only "local only" and "cloud only" are acted on; local
                    // and cloud together without a record, or neither, does nothing.
                    !wasSync -> {
                        when {
                            // Upload the project, then record the link, so the next pass sees a
                            // sync record with matching times.
                            wasLocal && !wasCloud -> { /* New local project */
                                Logger.logD(LOG_TAG, "$eLocalName : New local project")

                                // Step 1: Create a new cloud file (use local name)
                                val projectString = delegate.getEncodedProjectString(eLocalId!!) ?: return@forEach
                                // A null encoded string from the delegate skips this entry, and it
                                // is tried again on the next pass. The cloud file takes the local
                                // name.
                                val apiFileResponse = lsCloudService.uploadFileCall(
                                    fileName = combinedProjectMetadata.localName!!,
                                    encoding = delegate.getProjectFileEncoding(),
                                    fileType = delegate.getProjectFileType(),
                                    data = projectString
                                ).executeSyncBody()

                                // Logs any error list the response carries; a null response logs
                                // nothing.
                                logCloudAPIFileResponse(apiFileResponse)
                                // A null response or null data creates no sync record, so the next
                                // pass treats the project as new again and uploads it again.
                                apiFileResponse?.data?.let { apiFileData ->

                                    // Step 2: Connect to the new cloud entry, creating a sync record
                                    val newCloudUID = apiFileData.uid!!
                                    // Stores the cloud's own updated time, so the next pass
                                    // compares it with itself and finds no cloud change.
                                    val newCloudLastUpdatedUTCMillis = LSCloud.calendarFromDateTime(apiFileData.updatedDate).toUTCMillis()
                                    // Stores the local time that was uploaded; a later local edit
                                    // pushes the local time past it and triggers an update.
                                    projectSyncDatabaseHelper.insertProject(
                                        localId = eLocalId,
                                        cloudUID = newCloudUID,
                                        syncLastLocalUpdatedUTCMillis = eLocalLastUpdatedUTCMillis,
                                        syncLastCloudUpdatedUTCMillis = newCloudLastUpdatedUTCMillis
                                    )

                                    // Counts even though only the sync table changed here.
                                    syncResult.localChangesWereMade = true
                                }

                            }
                            // Download the cloud file into a new local project, then record the
                            // link between them.
                            !wasLocal && wasCloud -> { /* New cloud project */

                                // The cloud name is used because no local name exists yet.
                                Logger.logD(LOG_TAG, "$eCloudName : New cloud project")

                                // Step 1: Download the cloud file and create a new local project from it
                                val projectString = lsCloudService.getFileCall(eCloudURL!!).executeSyncBody()?.string() ?: return@forEach
                                // The id returned by the delegate is asserted non-null in the
                                // insert below.
                                val newLocalId = delegate.createProject(eCloudName!!, projectString)

                                // Step 2: Connect to this local project, creating a sync record
                                projectSyncDatabaseHelper.insertProject(
                                    localId = newLocalId!!,
                                    cloudUID = eCloudUID!!,
                                    syncLastLocalUpdatedUTCMillis = DateTimeUtils.currentUTCMillis(),
                                    syncLastCloudUpdatedUTCMillis = eCloudLastUpdatedUTCMillis
                                )
                                // The new local project and its sync record are both reported as
                                // local changes.
                                syncResult.localChangesWereMade = true

                            }
                        }
                    }
                    else -> {
                        // A sync record exists. The branches are tried top to bottom and the first
                        // match wins, so the combination of the flags picks exactly one case.
                        when {
                            // Example: local 5000 against recorded 4000, cloud 3000 against
                            // recorded 3000: only the local side changed, so push it to the cloud.
                            wasLocal && wasCloud && wasLocalNewer && !wasCloudNewer -> { /* Updated locally */

                                Logger.logD(LOG_TAG, "$eLocalName / $eCloudName: Updated locally")

                                // Step 1: Update local changes to cloud file
                                val projectString = delegate.getEncodedProjectString(eLocalId!!) ?: return@forEach
                                // A null body skips this entry and leaves the sync record as it
                                // was, so the next pass retries the update.
                                val response = lsCloudService.updateFileCall(
                                    uid = eCloudUID!!,
                                    fileName = eLocalName!!,
                                    data = projectString,
                                    fileType = delegate.getProjectFileType(),
                                    encoding = delegate.getProjectFileEncoding()
                                ).executeSyncBody() ?: return@forEach

                                // Logs any errors before success is checked.
                                logCloudAPIFileResponse(response)

                                // Step 2: Update sync record, if cloud update was OK
                                if (apiCallSuccessful(response)) {
                                    // Records the uploaded local time and the cloud time from the
                                    // response, so both sides compare as unchanged next time. The
                                    // response data is asserted non-null.
                                    projectSyncDatabaseHelper.updateProject(
                                        syncId = eSyncId!!,
                                        localId = null,
                                        cloudUID = null,
                                        syncLastLocalUpdatedUTCMillis = eLocalLastUpdatedUTCMillis,
                                        syncLastCloudUpdatedUTCMillis = LSCloud.calendarFromDateTime(response.data!!.updatedDate).toUTCMillis()
                                    )

                                    // Set only when the cloud accepted the update and the record
                                    // was rewritten.
                                    syncResult.localChangesWereMade = true
                                }
                            }
                            // Only the cloud changed: download it and overwrite the local project.
                            wasLocal && wasCloud && !wasLocalNewer && wasCloudNewer -> { /* Updated in cloud */

                                Logger.logD(LOG_TAG, "$eLocalName / $eCloudName : Updated in cloud")

                                // Step 1: Get latest cloud changes and update local project
                                val projectString = lsCloudService.getFileCall(eCloudURL!!).executeSyncBody()?.string() ?: return@forEach
                                // A null from either the download or the delegate's update skips
                                // the entry, leaving the record for a retry.
                                val updatedLocalId = delegate.updateProject(eLocalId!!, eCloudName!!, projectString) ?: return@forEach

                                // Step 2: If success, update sync record
                                projectSyncDatabaseHelper.updateProject(
                                    syncId = eSyncId!!,
                                    localId = updatedLocalId,
                                    cloudUID = null,
                                    syncLastLocalUpdatedUTCMillis = DateTimeUtils.currentUTCMillis(),
                                    syncLastCloudUpdatedUTCMillis = eCloudLastUpdatedUTCMillis
                                )

                                // The local project was rewritten from the cloud, so local changes
                                // are reported.
                                syncResult.localChangesWereMade = true
                            }
                            // Both sides changed since the last sync, and only a stored user
                            // choice can settle it.
                            wasLocal && wasCloud && wasLocalNewer && wasCloudNewer -> { /* Updated locally and in cloud */

                                // Always logged before the stored choice is checked.
                                Logger.logD(LOG_TAG, "$eLocalName / $eCloudName : Updated locally and in cloud")

                                // A stored choice for this sync id is used once and then removed,
                                // so a later conflict on the same record asks the user again.
                                when (resolutionBySyncId.get(eSyncId!!).also { resolutionBySyncId.remove(eSyncId) }) {
                                    // Same steps as "Updated locally": upload the local data and
                                    // record both new times.
                                    ProjectSyncResolution.USE_LOCAL -> { /* User chooses local update */

                                        Logger.logD(LOG_TAG, "  --> Use local update")

                                        // Step 1: Attempt to use sync process for updating cloud file.
                                        val projectString = delegate.getEncodedProjectString(eLocalId!!) ?: return@forEach
                                        // A null body skips this entry, and the choice has already
                                        // been removed, so the next pass asks again.
                                        val apiFileResponse = lsCloudService.updateFileCall(
                                            uid = eCloudUID!!,
                                            fileName = eLocalName!!,
                                            data = projectString,
                                            fileType = delegate.getProjectFileType(),
                                            encoding = delegate.getProjectFileEncoding()
                                        ).executeSyncBody() ?: return@forEach

                                        // Logs any errors returned by the forced upload.
                                        logCloudAPIFileResponse(apiFileResponse)

                                        // Step 2: If success, update sync record
                                        if (apiCallSuccessful(apiFileResponse)) {
                                            // Writes the same timestamps as the plain local
                                            // update, so the conflict does not come back.
                                            projectSyncDatabaseHelper.updateProject(
                                                syncId = eSyncId,
                                                localId = null,
                                                cloudUID = null,
                                                syncLastLocalUpdatedUTCMillis = eLocalLastUpdatedUTCMillis,
                                                syncLastCloudUpdatedUTCMillis = LSCloud.calendarFromDateTime(apiFileResponse.data!!.updatedDate).toUTCMillis()
                                            )

                                            // Set only when the cloud accepted the forced local
                                            // update.
                                            syncResult.localChangesWereMade = true
                                        }
                                    }
                                    // Same steps as "Updated in cloud": download and overwrite the
                                    // local project.
                                    ProjectSyncResolution.USE_CLOUD -> { /* User chooses cloud update */

                                        Logger.logD(LOG_TAG, "  --> Use cloud update")

                                        // Step 1: Get latest cloud changes and update local project
                                        val projectString = lsCloudService.getFileCall(eCloudURL!!).executeSyncBody()?.string() ?: return@forEach
                                        // A null download or delegate result skips the entry and
                                        // leaves the record unchanged.
                                        val updatedLocalId = delegate.updateProject(eLocalId!!, eCloudName!!, projectString) ?: return@forEach

                                        // Step 2: If success, update sync record
                                        projectSyncDatabaseHelper.updateProject(
                                            syncId = eSyncId,
                                            localId = updatedLocalId,
                                            cloudUID = null,
                                            syncLastLocalUpdatedUTCMillis = DateTimeUtils.currentUTCMillis(),
                                            syncLastCloudUpdatedUTCMillis = eCloudLastUpdatedUTCMillis
                                        )

                                        // The local project was replaced with the cloud version,
                                        // so local changes are reported.
                                        syncResult.localChangesWereMade = true
                                    }
                                    else -> { /* Wait for resolution request from the user and return */

                                        // No choice has been stored yet for this record, so the
                                        // user must pick one.
                                        Logger.logD(LOG_TAG, "  --> No resolution - refer to user")

                                        // performMainPostSync turns this into the alert, and its
                                        // buttons store USE_LOCAL or USE_CLOUD for projectSyncId.
                                        syncResult.type = ProjectSyncResultType.UPDATE_CONFLICT
                                        // Leaves performBackgroundSync entirely, since forEach is
                                        // inline; the remaining entries wait for the next pass.
                                        return
                                    }
                                }

                            }
                            // No local project, cloud unchanged since the last sync: the local
                            // deletion is carried to the cloud.
                            !wasLocal && wasCloud && !wasCloudNewer -> { /* Deleted locally */

                                Logger.logD(LOG_TAG, "$eLocalName / $eCloudName : Deleted locally")

                                // Step 1: Delete the cloud file (not permanently)
                                val response = lsCloudService.deleteFileCall(eCloudUID!!, deleteForever = DELETE_CLOUD_FILES_PERMANENTLY).executeSyncResponse()
                                // The raw response is logged whatever its status.
                                Logger.logD(LOG_TAG, "Delete file response = |$response")

                                // Step 2: If success, delete sync record
                                when (response.code()) {
                                    // A 200 deletes the sync record only when the body reports no
                                    // errors; any other status outside 400 to 599 does nothing
                                    // this pass.
                                    200 -> {
                                        response.body()?.let { apiFileResponse ->
                                            logCloudAPIFileResponse(apiFileResponse)
                                            if (apiCallSuccessful(apiFileResponse)) {
                                                // Deleting the record ends tracking, so this project
                                                // is gone from the next merge.
                                                projectSyncDatabaseHelper.deleteProject(eSyncId!!)
                                                syncResult.localChangesWereMade = true
                                            }
                                        }
                                    }
                                    in 400..599 -> {
                                        // The cloud refused the delete; the stored resolution
                                        // decides whether to bring the project back from the
                                        // cloud.
                                        when (resolutionBySyncId.get(eSyncId!!)) {
                                            // Set by the OK button of the cloud-delete alert.
                                            ProjectSyncResolution.RESTORE_LOCAL -> {
                                                // Step 1: Get latest cloud changes and generate a new local project
                                                val projectString = lsCloudService.getFileCall(eCloudURL!!).executeSyncBody()?.string() ?: return@forEach
                                                // Re-creates a local project from the cloud copy and
                                                // links it back to the existing record.
                                                val newLocalId = delegate.createProject(eCloudName!!, projectString)

                                                // Step 2: Reconnected to local project
                                                projectSyncDatabaseHelper.updateProject(
                                                    syncId = eSyncId,
                                                    localId = newLocalId,
                                                    cloudUID = null,
                                                    syncLastLocalUpdatedUTCMillis = DateTimeUtils.currentUTCMillis(),
                                                    syncLastCloudUpdatedUTCMillis = null
                                                )

                                                // The project came back locally, so local changes
                                                // are reported.
                                                syncResult.localChangesWereMade = true
                                            }
                                            else -> {
                                                // No choice has been stored yet, so the user is told
                                                // instead.
                                                Logger.logD(LOG_TAG, "  --> No resolution - refer to user")
                                                // The loop does not return here, but the type check
                                                // at its top skips every later entry.
                                                syncResult.type = ProjectSyncResultType.CLOUD_DELETE_FAILURE
                                            }
                                        }
                                    }
                                }
                            }
                            // The cloud file is gone and there are no local edits since the last
                            // sync, so the local copy is deleted as well.
                            wasLocal && !wasCloud && !wasLocalNewer -> { /* Deleted in cloud */

                                Logger.logD(LOG_TAG, "$eLocalName / $eCloudName : Deleted in cloud")

                                // Step 1: Delete local project and its sync record
                                delegate.deleteProject(eLocalId!!)
                                // Its record goes too, so nothing is left for this project.
                                projectSyncDatabaseHelper.deleteProject(eSyncId!!)
                                // The local project and its record were both deleted, so local
                                // changes are reported.
                                syncResult.localChangesWereMade = true

                            }
                            // The local copy was deleted, but the cloud copy changed after the
                            // last sync; the cloud copy wins and is restored locally.
                            !wasLocal && wasCloud && wasCloudNewer -> { /* Deleted locally, updated in cloud */

                                Logger.logD(LOG_TAG, "$eLocalName / $eCloudName : Deleted locally, updated in cloud")

                                // Step 1: Get latest cloud changes and generate a new local project
                                val projectString = lsCloudService.getFileCall(eCloudURL!!).executeSyncBody()?.string() ?: return@forEach
                                // The restored project gets a new local id, which is written into
                                // the existing sync record.
                                val newLocalId = delegate.createProject(eCloudName!!, projectString)

                                // Step 2: Reconnected to local project
                                projectSyncDatabaseHelper.updateProject(
                                    syncId = eSyncId!!,
                                    localId = newLocalId,
                                    cloudUID = null,
                                    syncLastLocalUpdatedUTCMillis = DateTimeUtils.currentUTCMillis(),
                                    syncLastCloudUpdatedUTCMillis = eCloudLastUpdatedUTCMillis
                                )

                                // A new local project was created from the cloud, so local changes
                                // are reported.
                                syncResult.localChangesWereMade = true

                            }
                            // The cloud file is gone, but there are local edits since the last
                            // sync; the local copy is uploaded as a new cloud file.
                            wasLocal && !wasCloud && wasLocalNewer -> { /* Updated locally, deleted in cloud */

                                Logger.logD(LOG_TAG, "$eLocalName / $eCloudName : Updated locally, deleted in cloud")

                                // Step 1: Re-update local changes to cloud file
                                val projectString = delegate.getEncodedProjectString(eLocalId!!) ?: return@forEach
                                // An upload, not an update, because the old cloud UID no longer
                                // exists.
                                val apiFileResponse = lsCloudService.uploadFileCall(
                                    fileName = combinedProjectMetadata.localName!!,
                                    encoding = delegate.getProjectFileEncoding(),
                                    fileType = delegate.getProjectFileType(),
                                    data = projectString
                                ).executeSyncBody()

                                // Logs any errors in the upload response.
                                logCloudAPIFileResponse(apiFileResponse)

                                // Step 2: Reconnect to cloud entry, updating sync record's cloud info
                                apiFileResponse?.data?.let { apiFileData ->
                                    val newCloudUID = apiFileData.uid!!
                                    // Example: a new UID with a cloud time of 12000 replaces the
                                    // old UID in the record, so the next pass matches the new
                                    // file.
                                    val newCloudLastUpdatedUTCMillis = LSCloud.calendarFromDateTime(apiFileData.updatedDate).toUTCMillis()
                                    // Keeps the same sync record and points it at the new cloud
                                    // file.
                                    projectSyncDatabaseHelper.updateProject(
                                        syncId = eSyncId!!,
                                        localId = null,
                                        cloudUID = newCloudUID,
                                        syncLastLocalUpdatedUTCMillis = eLocalLastUpdatedUTCMillis,
                                        syncLastCloudUpdatedUTCMillis = newCloudLastUpdatedUTCMillis
                                    )
                                    // Set only when the upload returned data, as in the first
                                    // upload case; otherwise the next pass tries again.
                                    syncResult.localChangesWereMade = true
                                }

                            }
                            // Only the sync record is left, so it is removed.
                            !wasLocal && !wasCloud -> { /* Deleted locally and in cloud */

                                Logger.logD(LOG_TAG, "$eLocalName / $eCloudName : Deleted locally and in cloud")

                                // Step 1: Delete sync record
                                projectSyncDatabaseHelper.deleteProject(eSyncId!!)
                                // Only the table changed, but it is still reported as a local
                                // change.
                                syncResult.localChangesWereMade = true

                            }
                            else -> { /* Unchanged */

                                // Reached only when local and cloud both exist and neither is
                                // newer than the sync record.
                                Logger.logD(LOG_TAG, "$eLocalName / $eCloudName : Unchanged")

                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Logs each entry of a non-empty error list with its index; a null response or a null or empty
     * error list logs nothing.
     */
    private fun logCloudAPIFileResponse(apiFileResponse: APIFileResponse?) {

        if (DEBUGGING_ENABLED) {
            apiFileResponse?.let { nonNullApiFileResponse ->
                if (nonNullApiFileResponse.errors?.isNotEmpty() == true) {
                    Logger.logE(LOG_TAG, "File response error(s):")
                    nonNullApiFileResponse.errors!!.forEachIndexed { index, apiError ->
                        Logger.logE(LOG_TAG, "  #$index : code = ${apiError.code}, statusCode = ${apiError.statusCode}, name = ${apiError.name}")
                    }
                }
            }
        }

    }

    /**
     * True only when the response exists and its error list is non-null and empty; a response
     * whose errors field is null counts as failed.
     */
    private fun apiCallSuccessful(apiFileResponse: APIFileResponse?): Boolean {
        apiFileResponse?.let { nonNullApiFileResponse ->
            return nonNullApiFileResponse.errors?.isEmpty() ?: false
        } ?: return false
    }

    /**
     * Always runs on the main thread after a pass. A pending stop takes precedence over the real
     * result: the delegate is told STOPPED and no alert or reschedule follows.
     */
    internal fun performMainPostSync(syncResult: SyncResult) {

        // Cancels any automatic run queued while the pass was in progress, so at most one is
        // queued, the one posted below.
        handler.removeCallbacks(startSyncRunnable)
        // Cleared before the delegate callbacks, so a startSync from a callback or an alert button
        // is allowed to run.
        isSyncing = false

        // Set by stopSyncingThenRun while this pass was running.
        pendingNonSyncFunction?.let { nonSyncFunction ->
            pendingNonSyncFunction = null
            // Syncing stays off until startSyncing is called again.
            continueSyncing = false
            // STOPPED is reported in place of the pass's own type, but the local-changes flag is
            // still passed on.
            delegate.onSyncFinished(ProjectSyncResultType.STOPPED, syncResult.localChangesWereMade)
            nonSyncFunction()    // Any code here should assume that syncing is stopped, and that sync records (if used) are up to date.
        } ?: run {

            // Provide result to delegate, so it can update any UI etc.
            delegate.onSyncFinished(syncResult.type, syncResult.localChangesWereMade)

            // Only SUCCESS with continueSyncing still on schedules another pass; every alert case
            // also turns continueSyncing off.
            when(syncResult.type) {
                ProjectSyncResultType.SUCCESS ->  {
                    if (continueSyncing) {
                        // Starts the next pass 30 seconds from now through the shared runnable.
                        handler.postDelayed(startSyncRunnable, AUTO_SYNC_INTERVAL_MILLIS)
                    }
                }
                // The buttons store the choice and call startSync directly, which leaves
                // continueSyncing false, so a successful resolved pass does not reschedule until
                // startSyncing is called.
                ProjectSyncResultType.UPDATE_CONFLICT -> {
                    continueSyncing = false
                    delegate.onUserAlert(
                        title = R.string.mobileappkit_project_sync_update_conflict_title,
                        message = R.string.mobileappkit_project_sync_update_conflict_message,
                        extra = syncResult.projectName,
                        button1Title = R.string.mobileappkit_project_sync_update_conflict_local,
                        button1Action = {
                            setResolution(syncResult.projectSyncId, ProjectSyncResolution.USE_LOCAL)
                            startSync()
                        },
                        button2Title = R.string.mobileappkit_project_sync_update_conflict_cloud,
                        button2Action = {
                            setResolution(syncResult.projectSyncId, ProjectSyncResolution.USE_CLOUD)
                            startSync()
                        }
                    )
                }
                // The single button stores RESTORE_LOCAL, so the next pass restores the project
                // from the cloud after a refused delete.
                ProjectSyncResultType.CLOUD_DELETE_FAILURE -> {
                    continueSyncing = false
                    delegate.onUserAlert(
                        title = R.string.mobileappkit_project_sync_cloud_delete_title,
                        message = R.string.mobileappkit_project_sync_cloud_delete_message,
                        extra = syncResult.projectName,
                        button1Title = R.string.mobileappkit_OK,
                        button1Action = {
                            setResolution(syncResult.projectSyncId, ProjectSyncResolution.RESTORE_LOCAL)
                            startSync()
                        },
                        button2Title = null,
                        button2Action = null
                    )
                }
                // The exception message is shown as the extra text, and the button does nothing
                // more.
                ProjectSyncResultType.EXCEPTION -> {
                    continueSyncing = false
                    delegate.onUserAlert(
                        title = R.string.mobileappkit_project_sync_error_title,
                        message = R.string.mobileappkit_project_sync_error_message,
                        extra = syncResult.exception?.message,
                        button1Title = R.string.mobileappkit_OK,
                        button1Action = {},
                        button2Title = null,
                        button2Action = null
                    )
                }
                else -> {
                }
            }
        }
    }

    // Pending sync resolution requests (eg. version conflict), chosen by the user
    private val resolutionBySyncId = LongSparseArray<ProjectSyncResolution>()

    /**
     * Empties the sync table, so on the next pass no project has a sync record and each entry is
     * handled by the no-record cases.
     */
    fun deleteAllSyncProjects() {
        projectSyncDatabaseHelper.deleteAllProjects()
    }

    /**
     * Turns off automatic syncing and cancels any queued run. During a sync the function is stored
     * to run from performMainPostSync; otherwise it runs at once on the calling thread. A later
     * call replaces an earlier pending function.
     */
    fun stopSyncingThenRun(nonSyncFunction: () -> Unit = {}) {
        continueSyncing = false
        // Cancelling here stops a queued run from starting before the stop takes effect.
        handler.removeCallbacks(startSyncRunnable)

        // Checks the same flag that startSync sets, so a pass that was just launched counts as
        // running.
        if (isSyncing) {
            pendingNonSyncFunction = nonSyncFunction
        } else {
            pendingNonSyncFunction = null
            // No pass is running, so the function runs now with syncing already off.
            nonSyncFunction()
        }
    }

    /**
     * Stops syncing without running anything afterwards; the empty default function is what gets
     * stored or run.
     */
    fun stopSyncing() {
        stopSyncingThenRun()
    }

}

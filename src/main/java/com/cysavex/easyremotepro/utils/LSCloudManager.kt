/*
 * Keeps the app's local projects in step with copies stored as files in a cloud service reached
 * through CloudAgent. Each cloud call is wrapped in an RxJava Single that runs on the io scheduler
 * and returns its result on the main thread. Some calls go through a one-at-a-time task queue
 * (runningTask and pendingTasks); others run directly. A full sync first downloads the cloud file
 * list and builds a merged project list. It then uploads or updates whatever is still marked
 * notSynced. Two counters, changed only on the main thread, decide when areAllProjectsSynCallback
 * reports the overall result.
 */
package com.cysavex.easyremotepro.utils

import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.util.Log
import com.gartaro.mobileappkit.cloud.CloudAgent
import com.gartaro.mobileappkit.cloud.model.api.APIFileData
import com.gartaro.mobileappkit.cloud.model.api.APIFileResponse
import com.cysavex.remotesdk.data.ProjectsManager
import com.cysavex.remotesdk.files.FilesManager
import com.cysavex.remotesdk.models.Project
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import okhttp3.ResponseBody.Companion.toResponseBody
import retrofit2.HttpException
import retrofit2.Response

class LSCloudManager(
    private val cloudAgent: CloudAgent,
    private val filesManager: FilesManager,
    private val projectsManager: ProjectsManager
) {

    companion object {
        private const val LOG_TAG = "LSCloudManager"
        private const val DEBUGGING_ENABLED = false
    }

    /**
     * Sync progress: numberProjectsToSync is the target and numberProjectSynchronized counts files
     * that have finished. Each cloud file adds one to the target, and so does each local project
     * that has never been uploaded.
     */
    var numberProjectsToSync : Int = 0
    var numberProjectSynchronized : Int = 0
    /**
     * Becomes true only in syncProjects. It stops the completion check from firing while pushes
     * are still being queued.
     */
    var loadIsFinished = false

    /**
     * Sent with every upload and update, and used to filter getFilesSync, so only files of this
     * type count as projects.
     */
    private val LIGHTINGSOFTCLOUD_PROJECT_FILE_TYPE = "easyremotepro_project"
    private val LIGHTINGSOFTCLOUD_PROJECT_FILE_ENCODING = "base64"

    /**
     * Format of the cloud's updatedDate strings. Every parse in this class creates its own
     * SimpleDateFormat with this pattern.
     */
    internal val DISPLAY_DATE_FORMAT_WITH_TIMEZONE = "yyyy-MM-dd HH:mm:ss Z"

    /**
     * startCloudProjectSync assigns it. updateProjectSyncCounter calls it only after
     * loadIsFinished is set, and reportSyncFailure checks isInitialized first.
     */
    lateinit var areAllProjectsSynCallback : (Boolean) -> Unit

    /**
     * At most one queued task runs at a time. The others wait in pendingTasks in FIFO order until
     * onTaskComplete starts them.
     */
    private var runningTask : Task<*>? = null
    private val pendingTasks = ArrayList<Task<*>>()
    /**
     * Holds every subscription so that quitApp can cancel them all together.
     */
    private val compositeDisposable = CompositeDisposable()


    /**
     * Creates the project as a new cloud file, off the serialised queue. createSingle turns a null
     * response into an error, so the error branch also covers a call that returned nothing.
     */
    fun uploadProjectFile(project : Project){
        if(DEBUGGING_ENABLED) Log.d(LOG_TAG, "uploadProjectFile( project )")

        runSingleWithDisposable(
            {uploadCloudProject(project)},
            {
                it?.let {
                    Log.i("upload success", it.toString())
                    val sdf = SimpleDateFormat(DISPLAY_DATE_FORMAT_WITH_TIMEZONE, Locale.getDefault())
                    val updateDate = sdf.parse(it.data.updatedDate)
                    // Unlike the update and rename paths, this one also stores the uid the cloud
                    // assigned, which later updates and renames use.
                    projectsManager.updateProjectSynchroStatus(project,Project.SyncStatus.synced,updateDate!!, it.data.uid)
                    updateProjectSyncCounter(1)
                }
            },
            {
                it.printStackTrace()
                reportSyncFailure()
            }
        )
    }

    /**
     * Sends the project's file content as Base64 without line breaks (NO_WRAP). It blocks, so it
     * must run off the main thread, as runSingleWithDisposable arranges.
     */
    fun uploadCloudProject(project: Project) : APIFileResponse?{
        if(DEBUGGING_ENABLED) Log.d(LOG_TAG, "uploadCloudProject( project )")

        val response = cloudAgent.uploadFileSync(
            project.name,
            LIGHTINGSOFTCLOUD_PROJECT_FILE_ENCODING,
            LIGHTINGSOFTCLOUD_PROJECT_FILE_TYPE,
            android.util.Base64.encodeToString(
                filesManager.getFileContent(project.name).toByteArray(),
                android.util.Base64.NO_WRAP
            )
        )

        return response
    }

    /**
     * Pushes local changes to the existing cloud file identified by project.dasuid. Success adds
     * one to the sync counter.
     */
    fun updateProjectFile(project : Project){
        if(DEBUGGING_ENABLED) Log.d(LOG_TAG, "updateProjectFile( project )")

        runSingleWithDisposable(
            {updateCloudProject(project)},
            {
                it?.let {
                    Log.i("update success", it.toString())
                    val sdf = SimpleDateFormat(DISPLAY_DATE_FORMAT_WITH_TIMEZONE, Locale.getDefault())
                    val updateDate = sdf.parse(it.data.updatedDate)
                    projectsManager.updateProjectSynchroStatus(project,Project.SyncStatus.synced,updateDate!!)
                    updateProjectSyncCounter(1)
                }
            },
            {
                it.printStackTrace()
                // A 404 means the cloud file is gone, so the project is uploaded again as a new
                // file and gets a new uid. Any other error counts as a sync failure.
                if( it is HttpException && it.code() == 404 ){
                    uploadProjectFile(project)
                } else {
                    reportSyncFailure()
                }
            }
        )
    }

    /**
     * The response is captured inside the updateFileSync callback. When the result is not
     * RESPONSE_SUCCESS it stays null, and createSingle then reports an error.
     */
    fun updateCloudProject(project: Project) : APIFileResponse?{
        if(DEBUGGING_ENABLED) Log.d(LOG_TAG, "updateCloudProject( project )")
        var response : APIFileResponse? = null
        cloudAgent.updateFileSync(
            project.dasuid,
            project.name,
            LIGHTINGSOFTCLOUD_PROJECT_FILE_ENCODING,
            LIGHTINGSOFTCLOUD_PROJECT_FILE_TYPE,
            android.util.Base64.encodeToString(
                filesManager.getFileContent(project.name).toByteArray(),
                android.util.Base64.NO_WRAP
            )
        ){ result, fileResponse ->
            // CloudAgent gives no exception for an HTTP error, so a 404 is raised here for
            // updateProjectFile's re-upload branch.
            if( result.responseCode == 404 ) throw HttpException(Response.error<Any>(404, "".toResponseBody()))
            if( result.type == CloudAgent.ResultType.RESPONSE_SUCCESS ) response = fileResponse
        }
        // A null here reaches updateProjectFile as a generic error rather than a 404, so it leads
        // to reportSyncFailure.
        return response
    }

    /**
     * Renames the cloud file to the project's current name. The outcome goes only to callback and
     * does not change the sync counters.
     */
    fun renameProjectFile( project : Project, callback : (Boolean) -> Unit){
        if(DEBUGGING_ENABLED) Log.d(LOG_TAG, "renameProjectFile( project, callback )")

        runSingleWithDisposable(
            { renameCloudProject( project, project.dasuid ) },
            {
                it?.let {
                    Log.i(LOG_TAG, "Rename success : $it" )

                    val sdf = SimpleDateFormat(DISPLAY_DATE_FORMAT_WITH_TIMEZONE, Locale.getDefault())
                    val updateDate = sdf.parse(it.data.updatedDate)
                    projectsManager.updateProjectSynchroStatus(project,Project.SyncStatus.synced,updateDate!!)
                    callback(true)
                }

            },
            {
                it.printStackTrace()
                callback(false)
            }
        )
    }

    /**
     * Passes null as the content, so this update carries the name, encoding and type but no file
     * data.
     */
    fun renameCloudProject(project: Project, fileUid : String) : APIFileResponse? {
        if(DEBUGGING_ENABLED) Log.d(LOG_TAG, "renameCloudProject( project, fileUid = $fileUid )")

        return cloudAgent.updateFileSync(
            fileUid,
            project.name,
            LIGHTINGSOFTCLOUD_PROJECT_FILE_ENCODING,
            LIGHTINGSOFTCLOUD_PROJECT_FILE_TYPE,
            null
        )
    }

    /**
     * Fire-and-forget. No result reaches this class.
     */
    fun deleteCloudProjectAsync(projectDasUid: String) {
        if(DEBUGGING_ENABLED) Log.d(LOG_TAG, "deleteCloudProjectAsync( projectDasUid = $projectDasUid )")

        cloudAgent.deleteFileAsync(projectDasUid, false)
    }

    /**
     * Runs the diff as a serialised task, so it cannot overlap another queued request such as
     * checkIfProjectIsUpToDate. The pushes it triggers run unqueued.
     */
    fun startCloudProjectSync( callback: (Boolean) -> Unit ){
        if(DEBUGGING_ENABLED) Log.d(LOG_TAG, "startCloudProjectSync( callback )")

        areAllProjectsSynCallback = callback
        // Counts and the finished flag start afresh, so a count left by an earlier sync neither
        // reports completion early nor blocks it. The target is set in loadAndCompareRemoteProjects,
        // which runs as a serialised task.
        numberProjectSynchronized = 0
        numberProjectsToSync = 0
        loadIsFinished = false

        runSerialisedSingleWithDisposable(
            emitterFunction = { loadAndCompareRemoteProjects(projectsManager.listProject) },
            onSuccessFunction = { syncProjects(it) },
            onErrorFunction = { e ->
                Log.e(LOG_TAG, "Failed to get remote / local project diff", e)
                areAllProjectsSynCallback(false)
            }
        )
    }

    /**
     * Adds to the finished count and checks for completion. Passing 0 only re-runs the check,
     * which loadAndCompareRemoteProjects and syncProjects use once the target or the flag changes.
     */
    fun updateProjectSyncCounter( numberToAdd : Int){
        if(DEBUGGING_ENABLED) Log.d(LOG_TAG, "updateProjectSyncCounter( numberToAdd = $numberToAdd )")

        // The counters are only touched on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler(Looper.getMainLooper()).post { updateProjectSyncCounter(numberToAdd) }
            return
        }

        numberProjectSynchronized += numberToAdd
        Log.i(LOG_TAG, "Update project sync counter : number to sync = $numberProjectsToSync, number are synchronized = $numberProjectSynchronized")
        // Example: 3 cloud files plus 1 local project never uploaded. The target is 3 and becomes
        // 4 in syncProjects. The callback fires on the fourth increment, or at the final check if
        // that increment came earlier.
        if(numberProjectSynchronized == numberProjectsToSync && loadIsFinished){
            areAllProjectsSynCallback(true)
        }
    }

    /**
     * Reports false only while the sync is still incomplete, and never before a callback has been
     * set.
     */
    private fun reportSyncFailure() {
        if (::areAllProjectsSynCallback.isInitialized && numberProjectSynchronized < numberProjectsToSync) {
            areAllProjectsSynCallback(false)
        }
    }

    /**
     * Runs on the io thread and returns the list that syncProjects must push or save. It mutates
     * the shared local Project objects, resets their status, and may delete local projects.
     */
    private fun loadAndCompareRemoteProjects( projectList : List<Project> ) : ArrayList<Project> {
        val finalProjectList = arrayListOf<Project>()
        var remoteSiteData : APIFileData? = null
        var remoteProjectDetails : Project? = null

        if(DEBUGGING_ENABLED) Log.d(LOG_TAG, "loadAndCompareRemoteProjects( projectList )")

        // Get remote files
        val responses = cloudAgent.getFilesSync( LIGHTINGSOFTCLOUD_PROJECT_FILE_TYPE )

        // Without a cloud file list nothing is merged. syncProjects then receives an empty list,
        // so the target stays 0.
        if(responses == null){
            return finalProjectList
        }else{
            // Everything starts as notSynced. Entries still marked that way at the end are the
            // ones syncProjects pushes.
            finalProjectList.addAll(projectList)
            for (project in finalProjectList){
                project.syncStatus = Project.SyncStatus.notSynced
            }

            // The counters are only touched on the main thread, so the target is set there.
            Handler(Looper.getMainLooper()).post {
                // Posts to the main Handler run in order. This target is therefore set before any
                // increment this thread posts afterwards.
                numberProjectsToSync = responses.size
                updateProjectSyncCounter(0)
            }

            // Delete local projects that no longer exist on the cloud
            for (projectDetails in projectList) {
                // An empty dasuid means the project was never uploaded, so its absence from the
                // cloud list is expected and it is kept.
                if (projectDetails.dasuid != "") {
                    remoteSiteData = null
                    for (site in responses) {
                        if (site.uid == projectDetails.dasuid) {
                            remoteSiteData = site
                            break
                        }
                    }

                    if (remoteSiteData == null) {
                        val mHandler = Handler(Looper.getMainLooper())
                        // The local delete runs on the main thread. The entry is also dropped from
                        // the merged list so it is not pushed back.
                        mHandler.post(Runnable {
                            projectsManager.deleteProject(projectDetails.name)
                        })
                        finalProjectList.remove(projectDetails)
                    }
                }
            }
            // load and compare data
            for (remoteProject in responses) {
                remoteProjectDetails = null
                for (i in projectList.indices) {
                    if (projectList[i].dasuid == remoteProject.uid) {
                        remoteProjectDetails = projectList[i]
                        break
                    }
                }

                Log.i(
                    "compare date",
                    remoteProject.name
                        .toString() + " remote: " + remoteProject.updatedDate + "locale: " + remoteProjectDetails?.creationDate
                        .toString()
                )
                val format = SimpleDateFormat(DISPLAY_DATE_FORMAT_WITH_TIMEZONE, Locale.getDefault())
                // The cloud file's updatedDate is compared with the local creationDate, which this
                // class sets to the cloud date after each download.
                val remoteProjectUpdatedAt: Date? = format.parse(remoteProject.updatedDate)
                // No local match means the file exists only in the cloud. It is counted whether or
                // not the download succeeds.
                if (remoteProjectDetails == null) {
                    //load cloud projects and add to final list
                    val projectDetails: Project? = loadCloudProject(
                        remoteProject.publicUrl,
                        remoteProject.name,
                        remoteProject.uid,
                        remoteProjectUpdatedAt!!
                    )
                    if (projectDetails != null) {
                        finalProjectList.add(projectDetails)
                    }
                    updateProjectSyncCounter(1)
                } else if (remoteProjectDetails.creationDate!!
                        .before(remoteProjectUpdatedAt)
                ) {
                    // The cloud copy is newer, so it replaces the local entry. The counter moves
                    // whether or not the download works.
                    val projectDetails: Project? = loadCloudProject(
                        remoteProject.publicUrl,
                        remoteProject.name,
                        remoteProject.uid,
                        remoteProjectUpdatedAt!!
                    )
                    updateProjectSyncCounter(1)
                    // Left out of the push when the download fails, so the older local copy never
                    // overwrites the newer cloud one.
                    finalProjectList.remove(remoteProjectDetails)
                    if (projectDetails != null) {
                        // Renamed on the cloud: replaceProject saves under the new name only
                        if (projectDetails.name != remoteProjectDetails.name) filesManager.deleteFile(remoteProjectDetails.name)
                        finalProjectList.add(projectDetails)
                    }
                } else if (remoteProjectDetails.creationDate == remoteProjectUpdatedAt) {
                    // Equal dates mean the copies already match, so the project is counted done
                    // here. If the local copy is newer, it stays notSynced and is counted when its
                    // update finishes in syncProjects.
                    remoteProjectDetails.syncStatus = Project.SyncStatus.synced
                    updateProjectSyncCounter(1)
                }
            }

        }

        return finalProjectList
    }

    /**
     * Runs on the main thread as the diff task's success handler. It only starts the cloud calls,
     * and their results arrive later through the counter.
     */
    fun syncProjects( projectList : ArrayList<Project> ){
        if(DEBUGGING_ENABLED) Log.d(LOG_TAG, "syncProjects( projectList )")

        // Upload modified sites and add new cloud project
        if(projectList.size > 0){
            for (projectDetails in projectList) {
                Log.i("syncProject", projectDetails.name.toString() + " " + projectDetails.syncStatus)
                if (projectDetails.syncStatus === Project.SyncStatus.notSynced) {
                    // Already known to the cloud, so it is updated in place. A 404 falls back to a
                    // fresh upload, and the target is not raised because this file was counted in
                    // the diff.
                    if (projectDetails.dasuid != "") {
                        updateProjectFile(projectDetails)
                    } else {
                        // A local-only project was not in the cloud list, so it adds to the target
                        // before its upload can complete.
                        numberProjectsToSync++
                        uploadProjectFile(projectDetails)
                    }
                }else{
                    val projectName = projectDetails.name
                    // Synced entries (downloaded, or with matching dates) are saved locally. If
                    // replaceProject leaves the project under a different name, the cloud file is
                    // renamed to match.
                    projectsManager.replaceProject(projectDetails)
                    if( projectName != projectDetails.name ){
                        renameProjectFile( projectDetails ){}
                    }
                }
            }
        }

        // Setting the flag and then re-checking lets the sync end at once when every count was
        // already reached during the diff.
        loadIsFinished = true
        updateProjectSyncCounter(0)
        Log.i("sync Project", "is finishhhhh !!")
    }

    /**
     * Downloads a project by its public URL and rebuilds it with getProjectFromJson. It returns
     * null when the content is null or empty, when parsing gives null, or when any exception
     * occurs.
     */
    fun loadCloudProject( url : String, name : String, uid : String, lastChangedDate : Date ) : Project?{
        if(DEBUGGING_ENABLED) Log.d(LOG_TAG, "loadCloudProject( url = $url, name = $name, uid = $uid, lastChangedDate = $lastChangedDate )")

        try{
            val cloudProject = cloudAgent.getFileAsStringSync(url)
            Log.i("loadCloud", "${name}is finish" )

            return when {
                cloudProject.isNullOrEmpty() -> {
                    null
                }
                else -> {
                    // The cloud's name and uid replace whatever the JSON holds. creationDate is
                    // set to the cloud's updatedDate so the next comparison finds them equal.
                    projectsManager.getProjectFromJson( name, cloudProject )?.apply {
                        this.name = name
                        this.dasuid = uid
                        this.syncStatus = Project.SyncStatus.synced
                        this.creationDate = lastChangedDate
                    }
                }
            }
        }catch(e: Exception){
            e.printStackTrace()
        }

        return null
    }

    /**
     * Compares one project with its cloud file. It downloads a newer cloud copy, pushes a newer
     * local one, or does nothing. The callback receives false on a failed list fetch or a failed
     * download.
     */
    fun checkIfProjectIsUpToDate(project : Project, callback : (Boolean) -> Unit){
        if(DEBUGGING_ENABLED) Log.d(LOG_TAG, "checkIfProjectIsUpToDate( project, callback )")

        runSerialisedSingleWithDisposable(
            emitterFunction = { getCloudAPIFileDataList() },
            onSuccessFunction = {
                var remoteSiteData: APIFileData? = null
                if (it != null) {
                    for (site in it) {
                        if (site.uid == project.dasuid) {
                            remoteSiteData = site
                            break
                        }
                    }

                    if (remoteSiteData != null) {
                        Log.i(
                            "compare date",
                            remoteSiteData.name
                                .toString() + " remote: " + remoteSiteData.updatedDate + " locale: " + project.creationDate
                        )
                        val format = SimpleDateFormat(DISPLAY_DATE_FORMAT_WITH_TIMEZONE, Locale.getDefault())
                        val remoteProjectUpdatedAt: Date? = format.parse(remoteSiteData.updatedDate)
                        if (project.creationDate!!
                                .before(remoteProjectUpdatedAt)
                        ) {
                            Log.i("compare date ", "load project")
                            // The download runs outside the serialised queue. The queue moves on
                            // as soon as this success handler returns.
                            runSingleWithDisposable(
                                { cloudAgent.getFileAsStringSync(remoteSiteData.publicUrl) },
                                {
                                    if (!it.isNullOrEmpty()) {
                                        val cloudProject: Project? = projectsManager.getProjectFromJson( project.name, it )?.apply {
                                            this.name = remoteSiteData.name
                                            this.dasuid = remoteSiteData.uid
                                            this.syncStatus = Project.SyncStatus.synced
                                            this.creationDate = remoteProjectUpdatedAt

                                        }
                                        if (cloudProject != null) {
                                            projectsManager.replaceProject(cloudProject)
                                            // The file saved under the old local name is removed
                                            // when the cloud copy carries a different name.
                                            if (cloudProject.name != project.name) filesManager.deleteFile(project.name)
                                            callback(true)
                                        } else {
                                            callback(false)
                                        }
                                    } else {
                                        callback(false)
                                    }
                                },
                                {
                                    it.printStackTrace()
                                    callback(false)
                                }

                            )

                        } else if (project.creationDate!!
                                .after(remoteProjectUpdatedAt)
                        ) {
                            Log.i("compare date ", "update project")
                            // The update is only started. callback(true) does not wait for its
                            // result.
                            updateProjectFile(project)
                            callback(true)
                        } else if (project.creationDate == remoteProjectUpdatedAt) {
                            Log.i("compare date ", "do nothing")
                            callback(true)
                        }
                    } else {
                        // No cloud copy (never uploaded or removed from the cloud): nothing to fetch
                        callback(true)
                    }
                }
            },
            onErrorFunction = {
                it.printStackTrace()
                callback(false)
            }
        )



    }

    /**
     * Blocking call. A null return becomes an error in createSingle.
     */
    fun getCloudAPIFileDataList() : List<APIFileData>?{
        if(DEBUGGING_ENABLED) Log.d(LOG_TAG, "getCloudAPIFileDataList()")

        return cloudAgent.getFilesSync( LIGHTINGSOFTCLOUD_PROJECT_FILE_TYPE )
    }

/*  --- Handle running Rx request serially ---  */

    fun quitApp(){
        // Cancels every subscription still running. A CompositeDisposable that has been disposed
        // also disposes anything added to it later.
        compositeDisposable.dispose()
    }

    /**
     * Used to iterate through the running task (eg. Synchronizing lists could interfere with each other if run together)
     */
    private fun onTaskComplete(){
        // Runs after a task's success or error handler and starts the oldest waiting task. When
        // none is waiting it clears runningTask, so the next request runs at once.
        if( pendingTasks.size > 0 ){
            val task : Task<*> = pendingTasks.removeAt(0)
            runTask( task )
        }else{
            runningTask = null
        }
    }

    /**
     * Tracked so quitApp can cancel it.
     */
    private fun addDisposable(disposable: Disposable?) {
        disposable?.let { compositeDisposable.add(disposable) }
    }

    /**
     * Queues the request behind the running task, or runs it at once when the queue is idle. With
     * a non-null key, a waiting task with the same key is replaced, so only the latest request for
     * that key runs.
     */
    protected fun <T> runSerialisedSingleWithDisposable(
        key: Any? = null,
        emitterFunction: () -> T,
        onSuccessFunction: (T) -> Unit,
        onErrorFunction: (Throwable) -> Unit
    ){
        val task = Task(
            key,
            emitterFunction,
            onSuccessFunction,
            onErrorFunction
        )

        if( runningTask != null ){
            key?.let{
                // try to find an existing pending task with same key and replace it with this task
                // so only the latest request for that key is run
                if( !pendingTaskReplaced(key, task ) ){
                    pendingTasks.add(task)
                }
            }?:run{
                pendingTasks.add( task )
            }
        }else{
            runTask( task )
        }
    }

    /**
     * Check if an existing pending task with the same key exists and replace it with pending task
     * @return Boolean : true if an existing task was replaced
     */
    private fun pendingTaskReplaced( key: Any, pendingTask: Task<*> ) : Boolean{
        // Replaces only the first match, which keeps that task's place in the queue.
        pendingTasks.forEachIndexed { i, task ->
            if(task.key == key) {
                pendingTasks[i] = pendingTask
                return true
            }
        }

        return false
    }

    /**
     * The error handler comes before the success handler in this overload's parameters. The other
     * overload passes them in that order.
     */
    private fun <T> runSingleWithDisposable(
        single: Single<T>?,
        onErrorFunction: (Throwable) -> Unit,
        onSuccessFunction: (T) -> Unit
    ){
        // The work runs on the io scheduler and both handlers run on the main thread. That is why
        // counter updates from these handlers need no posting.
        single?.subscribeOn( Schedulers.io() )
            ?.observeOn( AndroidSchedulers.mainThread() )
            ?.let {
                addDisposable(
                    it.subscribe(
                        {
                            onSuccessFunction( it )
                        },
                        {
                            onErrorFunction( it )
                        }
                    )
                )
            }

    }

    private fun <T> runSingleWithDisposable(
        emitterFunction: () -> T,
        onSuccessFunction: (T) -> Unit,
        onErrorFunction: (Throwable) -> Unit
    ){
        runSingleWithDisposable(
            createSingle {
                emitterFunction()
            },
            onErrorFunction,
            onSuccessFunction
        )
    }

    /**
     * Runs the function when the Single is subscribed. A null result, a returned Throwable or a
     * thrown exception becomes onError, and anything else becomes onSuccess.
     */
    private fun <T> createSingle( function: () -> T) :Single<T>{
        return Single.create() { emitter ->
            try {
                val result = function()
                if(DEBUGGING_ENABLED) Log.d(LOG_TAG, "result: T = function() = $result")
                when{
                    result == null  || result is Throwable -> {
                        if( result != null ) {
                            emitter.onError(result as Throwable)
                        }
                        else{
                            emitter.onError( Exception( "null result returned" ) )
                        }
                    }
                    else ->{
                        when(result) {
                            null -> emitter.onError(Exception("null result returned"))
                            else -> emitter.onSuccess(result)
                        }
                    }
                }
            } catch (e: Throwable) {
                Log.e(LOG_TAG, "Error running emitter functions", e)
                emitter.onError(e)
            }
        }
    }

    /**
     * Run a serialised task
     */
    private fun <T> runTask( task: Task<T> ){
        // Set before the work starts, so any request made meanwhile waits in pendingTasks.
        runningTask = task

        runSingleWithDisposable(
            task.emitterFunction,
            {
                task.onSuccessFunction( it )
                onTaskComplete()
            },
            {
                task.onErrorFunction(it)
                onTaskComplete()
            }
        )
    }

    /**
     * One queued request: an optional key used for replacement, the blocking work, and its two
     * handlers.
     */
    class Task<T>(
        val key : Any?,
        val emitterFunction: () -> T,
        val onSuccessFunction: (T) -> Unit,
        val onErrorFunction: (Throwable) -> Unit
    )

}

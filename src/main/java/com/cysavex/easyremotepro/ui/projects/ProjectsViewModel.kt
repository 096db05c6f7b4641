/*
 * Backs the projects screen: it holds a LiveData list of cells built from ProjectsManager, in date
 * or name order, and mirrors create, rename, delete, duplicate and open actions to LSCloudManager.
 * Delete, rename and duplicate work in two steps: a projectPositionTo* setter stores the row
 * index, then the matching action reads it and resets it to -1. Cloud sync starts when CloudAgent
 * reports a logged-in user. When a sync ends, it schedules itself again on the main looper every
 * 30 seconds until the ViewModel is cleared.
 */
package com.cysavex.easyremotepro.ui.projects

import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.gartaro.mobileappkit.agent.InternetConnectivityMonitor
import com.gartaro.mobileappkit.app.ADeviceSpecificActivity
import com.gartaro.mobileappkit.cloud.CloudAgent
import com.gartaro.mobileappkit.cloud.model.User
import com.cysavex.easyremotepro.R
import com.cysavex.easyremotepro.utils.LSCloudManager
import com.cysavex.remotesdk.data.ProjectsManager
import com.cysavex.remotesdk.files.FilesManager
import com.cysavex.remotesdk.models.Project

class ProjectsViewModel(
    private val filesManager: FilesManager,
    private val projectsManager: ProjectsManager,
    private val cloudAgent: CloudAgent,
    private val lsCloudManager: LSCloudManager
) : ViewModel() {

    /**
     * Bound to the main looper, so the delayed startSyncRunnable runs syncProjects on the main
     * thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val startSyncRunnable = Runnable { syncProjects() }
    private val internetConnectivityMonitor: InternetConnectivityMonitor = InternetConnectivityMonitor()

    /**
     * Stops syncs from overlapping; onCloudSyncFinished and viewIsDetached set it back to false.
     */
    var cloudSyncRunning = false
    private var isCleared = false
    var projects = MutableLiveData<MutableList<ProjectCellViewModel>>()
    private var sortByAlphabeticOrder = false
    var mutableIsProjectsRefreshing = MutableLiveData<Boolean>()
    var user = MutableLiveData<User?>()
    val textMenuSort = MutableLiveData<Int>()
    /**
     * -1 means no row is selected; the delete, rename and duplicate actions do nothing while their
     * index is -1.
     */
    var positionProjectToDelete = -1
    var positionProjectToRename = -1
    var positionProjectToDuplicate = -1

    /**
     * Each cell copies only the name and sync status, in the same order as the input list.
     */
    fun createProjectsCellVMList(projects: List<Project>): MutableList<ProjectCellViewModel> {
        val list = mutableListOf<ProjectCellViewModel>()
        for (project in projects) {
            list.add(ProjectCellViewModel(project.name, project.syncStatus))
        }
        return list
    }

    init {
        internetConnectivityMonitor.onConnectivityStateListener = { isOnline ->
            cloudAgent.setInternetConnectivity(isOnline)
        }
        internetConnectivityMonitor.start()
        // Starts in date order, which matches sortByAlphabeticOrder being false.
        projects.value = createProjectsCellVMList(projectsManager.listProjectByDate)
        // cloud initialization
        user.value = cloudAgent.user
        // On every login-state change, a non-null user starts a sync. A null user only clears the
        // refreshing flag and re-arms the timer, and the timed syncProjects call then returns at
        // once because user.value is null.
        cloudAgent.onStateListener = { user, isLoggedIn ->
            this.user.value = user
            Log.i(LOG_TAG, "Cloud user = $user, is logged in = $isLoggedIn")
            if (user != null) {
                syncProjects()
            } else {
                onCloudSyncFinished()
            }
        }
    }

    // event methods
    fun createProject(name: String, isSmartphone: Boolean): Boolean {
        var isCreated = false
        var alreadyExists = false
        for (project in projectsManager.listProject) {
            if (project.name == name) {
                alreadyExists = true
                break
            }
        }
        // Matching is exact and case-sensitive, and an empty name is rejected. projectType is 0
        // when isSmartphone or ADeviceSpecificActivity.isNATOUCH1() is true, otherwise 1.
        if (!alreadyExists && name != "") {
            val projectType =
                if (isSmartphone || ADeviceSpecificActivity.isNATOUCH1()) 0
                else 1
            if (projectsManager.createProject(name, projectType)) {
                isCreated = true
                // Appends the cell in place, at the end, without setting the LiveData value, so
                // the current sort order is not applied to it.
                projects.value?.add(ProjectCellViewModel(name, Project.SyncStatus.notSynced))
                projectsManager.setCurrentProject(name)
            }
        }

        return isCreated
    }

    fun renameProject(name: String): Boolean {
        var isRenamed = false
        var alreadyExists = false
        for (project in projectsManager.listProject) {
            if (project.name == name) {
                alreadyExists = true
                break
            }
        }
        // Only rejects a name that is already in use; the name is not checked for being empty
        // here.
        if (!alreadyExists) {
            if (positionProjectToRename != -1) {
                if (projectsManager.renameProject(
                        projects.value?.get(positionProjectToRename)?.name.orEmpty(),
                        name,
                        positionProjectToRename
                    )
                ) {
                    isRenamed = true
                    // Rebuilt in the current sort order, because a new name can move the project
                    // to another row under name ordering.
                    projects.value = if (sortByAlphabeticOrder) {
                        createProjectsCellVMList(projectsManager.listProjectByName)
                    } else {
                        createProjectsCellVMList(projectsManager.listProjectByDate)
                    }
                    positionProjectToRename = -1
                    // Rebuilt again with postValue once the cloud rename calls back, so the list
                    // reflects the state after the cloud step.
                    lsCloudManager.renameProjectFile(projectsManager.getProjectWithName(name)) {
                        projects.postValue(
                            if (sortByAlphabeticOrder) createProjectsCellVMList(projectsManager.listProjectByName)
                            else createProjectsCellVMList(projectsManager.listProjectByDate)
                        )
                    }
                }
            }
        }
        return isRenamed
    }

    fun deleteProject() {
        if (positionProjectToDelete != -1) {
            val nameToDelete = projects.value?.get(positionProjectToDelete)?.name.orEmpty()
            // The dasuid is read before the local delete because the project is gone afterwards;
            // first throws if no project has that name.
            val dasuid = projectsManager.listProject.first { it.name == nameToDelete }.dasuid
            if (projectsManager.deleteProject(
                    projects.value?.get(positionProjectToDelete)?.name.orEmpty()
                )
            ) {
                // Removes the row in place, so its index matches the one stored before the delete.
                projects.value?.removeAt(positionProjectToDelete)
                positionProjectToDelete = -1
                lsCloudManager.deleteCloudProjectAsync(dasuid)
            }
        }
    }

    fun duplicateProject() {
        if (positionProjectToDuplicate != -1) {
            // ProjectsManager derives the copy's name from the source project's name.
            val duplicatedName = projectsManager.calculNameOfDuplicateProject(
                projects.value?.get(positionProjectToDuplicate)?.name.orEmpty()
            )
            if (projectsManager.duplicateProject(
                    projects.value?.get(positionProjectToDuplicate)?.name.orEmpty(),
                    duplicatedName,
                    positionProjectToDuplicate
                )
            ) {
                projects.value = if (sortByAlphabeticOrder)
                    createProjectsCellVMList(projectsManager.listProjectByName)
                else createProjectsCellVMList(
                    projectsManager.listProjectByDate
                )
                // Uploads the new copy by looking it up under the derived name.
                lsCloudManager.uploadProjectFile(
                    projectsManager.getProjectWithName(
                        duplicatedName
                    )
                )
            }
            // Reset even when duplication fails, whereas rename and delete keep their index when
            // the manager call fails.
            positionProjectToDuplicate = -1
        }
    }

    fun sortProject() {
        // The menu label names the other ordering: after switching to alphabetical, it offers sort
        // by date, and the other way round.
        sortByAlphabeticOrder = !sortByAlphabeticOrder
        projects.value = if (sortByAlphabeticOrder) {
            createProjectsCellVMList(projectsManager.listProjectByName)
        } else {
            createProjectsCellVMList(projectsManager.listProjectByDate)
        }

        if (sortByAlphabeticOrder) {
            textMenuSort.value = R.string.menu_projects_settings_sort_date
        } else {
            textMenuSort.value = R.string.menu_projects_settings_sort_alphabetical
        }
    }

    fun projectClicked(filename: String) {
        // The refreshing flag stays on until the up-to-date check calls back. Only then does the
        // project become current, opening on page index 0.
        mutableIsProjectsRefreshing.postValue(true)
        lsCloudManager.checkIfProjectIsUpToDate(projectsManager.getProjectWithName(filename)) {
            mutableIsProjectsRefreshing.postValue(false)
            projectsManager.setCurrentProject(filename)
            projectsManager.pageSelectedIndex = 0
        }
    }

    fun onCloudLogOutClicked() {
        cloudAgent.logOut()
    }

    // other methods
    fun syncProjects() {
        // A second call while one sync is running, or any call with no user, does nothing.
        // Example: login triggers a sync, and the 30-second timer then fires while that sync is
        // still running, so it is skipped.
        if (!cloudSyncRunning && user.value != null) {
            cloudSyncRunning = true
            mutableIsProjectsRefreshing.postValue(true)
            lsCloudManager.startCloudProjectSync {
                Log.i("syncProjectssss", it.toString())
                // The list is refreshed only when the callback reports true, but
                // onCloudSyncFinished runs in both cases, so the flag and the timer are always
                // reset.
                if (it) {
                    Log.i("syncProjectssss", "isFinish")
                    projects.postValue(if (sortByAlphabeticOrder) createProjectsCellVMList(projectsManager.listProjectByName) else createProjectsCellVMList(projectsManager.listProjectByDate))
                }
                onCloudSyncFinished()
            }
        }
    }

    private fun onCloudSyncFinished() {
        cloudSyncRunning = false
        mutableIsProjectsRefreshing.postValue(false)
        // Removing callbacks before posting keeps at most one timed sync pending.
        handler.removeCallbacks(startSyncRunnable)
        if (AUTO_SYNC && !isCleared) {
            // 30000 ms is a 30-second delay before the next automatic sync.
            handler.postDelayed(startSyncRunnable, 30000)
        }
    }

    /**
     * Cancels the pending timer without setting isCleared, so a later login change or syncProjects
     * call starts the cycle again.
     */
    fun viewIsDetached() {
        cloudSyncRunning = false
        mutableIsProjectsRefreshing.postValue(false)
        handler.removeCallbacks(startSyncRunnable)
    }

    override fun onCleared() {
        // Set before the callbacks are removed, so a sync still in flight that finishes afterwards
        // will not schedule another run.
        isCleared = true
        handler.removeCallbacks(startSyncRunnable)
        super.onCleared()
    }

    fun projectPositionToDelete(position: Int) {
        positionProjectToDelete = position
    }

    fun projectPositionToDuplicate(position: Int) {
        positionProjectToDuplicate = position
    }

    fun projectPositionToRename(position: Int) {
        positionProjectToRename = position
    }

    companion object {
        const val LOG_TAG = "ProjectsViewModel"
        /**
         * When false, onCloudSyncFinished never schedules a repeat sync.
         */
        const val AUTO_SYNC = true
    }
}

/*
 * Decides where the app opens after the splash. It loads local projects, waits for the cloud agent
 * to report a user and connectivity, runs one cloud project sync, then posts to goToLiveScreen.
 * goToNextView is reached by several paths: no user at load time, a cloud error once local
 * projects are loaded, sync completion, or a 30-second fallback timer. goToNextView cancels the
 * timer and posts true only when the saved project name matches a loaded project.
 */
package com.cysavex.easyremotepro.ui.splashScreen

import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.gartaro.mobileappkit.cloud.CloudAgent
import com.gartaro.mobileappkit.cloud.model.User
import com.gartaro.mobileappkit.network.NetworkUtils
import com.cysavex.easyremotepro.utils.LSCloudManager
import com.cysavex.remotesdk.data.ProjectsManager

import java.util.Timer
import java.util.TimerTask

class SplashScreenViewModel(private val projectManager: ProjectsManager,
                            private val cloudAgent: CloudAgent,
                            private val lsCloudManager: LSCloudManager) : ViewModel()  {

    var goToLiveScreen = MutableLiveData<Boolean>()

    private var lastOpenProjectName: String? = null
    private var localProjectsAreLoaded = false
    private var cloudReturnError = false
    private var connectedToCloud = false
    private var cloudSyncRunning = false

    private var userInfo : User? = null

    private var waitTimer: Timer? = null

    init {
        // May fire before or after checkLastProjectLoad; a sync started here only goes ahead once
        // local projects are loaded, because syncProjects checks that flag.
        this.cloudAgent.onStateListener = { user, internetConnection ->
            userInfo = user
            connectedToCloud = internetConnection
            if (user != null) {
                syncProjects()
            }
        }

        // If local projects are not loaded yet, the flag is picked up at the end of
        // checkLastProjectLoad instead.
        this.cloudAgent.onErrorListener = { query, exception ->
            Log.i("Splash","cloud error" + exception.message)
            cloudReturnError = true
            if (localProjectsAreLoaded) {
                goToNextView()
            }
        }

        // The agent sends nothing until it is told the internet is there; the answer comes back on
        // the main thread.
        NetworkUtils.hasInternetConnectionAsync { this.cloudAgent.setInternetConnectivity(it) }
        this.cloudAgent.start()
    }

    fun checkLastProjectLoad(fileProjectName: String?) {
        lastOpenProjectName = fileProjectName
        localProjectsAreLoaded = this.projectManager.loadProjects()

        // Fallback in case the cloud sync takes too long or local projects fail to load
        waitTimer = Timer("Wait", false)
        // Fires after 30000 ms on the timer's own thread, which is why goToNextView uses
        // postValue. It does nothing only when connected, loaded and no sync is running; e.g. a
        // sync still running at 30 s still leaves the splash.
        waitTimer?.schedule(object: TimerTask() {
            override fun run() {
                Log.i("Splash", "syn is too long")
                if (!connectedToCloud || cloudSyncRunning || !localProjectsAreLoaded) {
                    this@SplashScreenViewModel.goToNextView()
                }
            }
        }, 30000)

        // A user already known to the agent counts as connected and starts the sync; without a
        // user the app moves on at once.
        userInfo = this.cloudAgent.user
        if (userInfo !=null) {
            connectedToCloud = true
            syncProjects()
        }
        else {
            goToNextView()
        }

        if (localProjectsAreLoaded && connectedToCloud) {
            syncProjects()
        }

        if (localProjectsAreLoaded && cloudReturnError) {
            this.goToNextView()
        }
    }

    fun syncProjects() {
        Log.i("Splash", "Sync projects : localProjectsAreLoaded = $localProjectsAreLoaded, connectedToCloud = $connectedToCloud, user = $userInfo")

        // cloudSyncRunning stops the several callers, the state listener and checkLastProjectLoad,
        // from starting a second sync while one runs.
        if (localProjectsAreLoaded && connectedToCloud && !cloudSyncRunning) {
            if (userInfo == null) {
                this.goToNextView()
            }
            else {
                cloudSyncRunning = true
                this.lsCloudManager.startCloudProjectSync() {
                    Log.i("Splash", "Syncing has finished")
                    cloudSyncRunning = false
                    this.goToNextView()
                }
            }
        }
    }

    fun goToNextView() {
        waitTimer?.cancel()
        waitTimer = null

        if (lastOpenProjectName?.isNotEmpty() == true) {

            // Returns at the first project whose name matches, after making it current; if none
            // matches, the code after the loop posts false.
            this.projectManager.listProject.forEachIndexed { index, project ->
                val name = project.name
                if (name == lastOpenProjectName) {
                    this.projectManager.setCurrentProject(lastOpenProjectName!!)
                    this.goToLiveScreen.postValue(true)
                    return
                }
            }
        }
        this.goToLiveScreen.postValue(false)
    }

    override fun onCleared() {
        waitTimer?.cancel()
        waitTimer = null
        super.onCleared()
    }
}

/*
 * Runs the cloud features of the project list end to end: before each test a CloudServer Java
 * process starts, and ICloudAPI and the NetworkUtils internet probe are pointed at the URL it
 * prints; then SplashScreenActivity and ProjectsActivity run under Robolectric. A second
 * CloudAgent from otherDevice acts as another device of the same user that uploads, renames and
 * deletes files, while the checks read ProjectsManager, FilesManager and LSCloudManager from Koin
 * and the cells on screen. Cloud work runs off the main thread, so idleUntil alternates idling the
 * main looper with short sleeps. stopAll stops Koin, kills the server and restores the overridden
 * globals.
 */
package com.cysavex.easyremotepro.ui.projects

import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.cysavex.easyremotepro.R
import com.cysavex.easyremotepro.ui.splashScreen.SplashScreenActivity
import com.cysavex.easyremotepro.utils.LSCloudManager
import com.cysavex.remotesdk.data.ProjectsManager
import com.cysavex.remotesdk.files.FilesManager
import com.cysavex.remotesdk.models.Project
import com.gartaro.mobileappkit.cloud.Cloud
import com.gartaro.mobileappkit.cloud.CloudAccountActivity
import com.gartaro.mobileappkit.cloud.CloudAgent
import com.gartaro.mobileappkit.cloud.ICloudAPI
import com.gartaro.mobileappkit.cloud.model.api.APIFileData
import com.gartaro.mobileappkit.network.NetworkUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration
import java.util.Date
import kotlin.concurrent.thread

/**
 * Cloud jobs of the project list, from the program's start, against the cloud stand-in
 * (stubs/cloud/CloudServer.java, one per test on loopback). "Internet" is the stand-in's port
 * answering the connectivity probe.
 */
@RunWith(RobolectricTestRunner::class)
class CloudJobsTest {

    companion object {
        /**
         * File type under which projects are stored on the cloud; every upload and listing here
         * uses it.
         */
        private const val TYPE = "easyremotepro_project"
        /**
         * Fill colour of a cell's sync dot when its project is synced; shownProjects compares
         * against it.
         */
        private const val SYNCED_DOT = 0xFF43A047.toInt()
    }

    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Captured before startCloudStandIn changes them, so stopAll can put them back.
     */
    private val probeHost = NetworkUtils.internetProbeHost
    private val probePort = NetworkUtils.internetProbePort
    private lateinit var server: Process
    private val koin get() = KoinContextHandler.get()
    private val mainLooper get() = shadowOf(Looper.getMainLooper())

    @Before
    fun startCloudStandIn() {
        val java = File(System.getProperty("java.home"), "bin/java").path
        // The server prints the URL it listens on as its first line, read just below.
        server = ProcessBuilder(java, "stubs/cloud/CloudServer.java", "0").redirectErrorStream(true).start()
        val reader = server.inputStream.bufferedReader()
        // readLine blocks until that line arrives, so the URL is known before any override is set.
        val url = reader.readLine().substringAfter("listening on ")
        // A daemon thread keeps draining the server's output so the process can't stall on a full
        // pipe, and it doesn't keep the JVM alive.
        thread(isDaemon = true) { reader.forEachLine { } }
        // From here every cloud call, of the app and of otherDevice, goes to this server.
        ICloudAPI.hostOverride = url
        NetworkUtils.internetProbeHost = "127.0.0.1"
        // The probe uses the server's port, the text after the URL's last colon: a URL ending in
        // :41234 gives 41234.
        NetworkUtils.internetProbePort = url.substringAfterLast(':').toInt()
    }

    @After
    fun stopAll() {
        // Koin first, then the server, then the globals; the host goes back to the cloud.api.url
        // system property, which is null if unset.
        stopKoin()
        server.destroy()
        ICloudAPI.hostOverride = System.getProperty("cloud.api.url")
        NetworkUtils.internetProbeHost = probeHost
        NetworkUtils.internetProbePort = probePort
    }

    private fun idleUntil(condition: () -> Boolean) {
        // Gives up 15 s after the start, checking every 20 ms after each idle.
        val end = System.currentTimeMillis() + 15_000
        while (true) {
            mainLooper.idle()
            if (condition()) return
            // Fails only once a check has failed past the deadline, so a condition met late still
            // passes.
            assertTrue("condition not met in time", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    /** Splash screen until it opens the next screen; the internet check answers before its delay ends. */
    private fun leaveSplash(): Intent {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup()
        val end = System.currentTimeMillis() + 5_000
        // Waits up to 5 s for the splash's background check to post to the main looper, so the
        // idle below doesn't run on an empty queue.
        while (mainLooper.isIdle && System.currentTimeMillis() < end) Thread.sleep(20)
        // Advancing the looper's clock a second runs the delayed messages due within it.
        mainLooper.idleFor(Duration.ofSeconds(1))
        var next: Intent? = null
        // nextStartedActivity consumes the intent, so it is kept in next when it first appears.
        idleUntil { shadowOf(splash.get()).nextStartedActivity?.also { next = it } != null }
        splash.pause().stop().destroy()
        assertEquals(ProjectsActivity::class.java.name, next!!.component?.className)
        // The intent is handed on so ProjectsActivity starts with what the splash passed it.
        return next!!
    }

    private fun openProjects(intent: Intent): ProjectsActivity {
        val projects = Robolectric.buildActivity(ProjectsActivity::class.java, intent).setup().get()
        // Waits for the refresh the screen starts on opening to end.
        idleUntil { !swipe(projects).isRefreshing }
        return projects
    }

    private fun swipe(projects: ProjectsActivity) = projects.findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh)

    private fun pullToRefresh(projects: ProjectsActivity) {
        // Refresh is offered only while logged in; the first test checks it is disabled after
        // logout.
        assertTrue(swipe(projects).isEnabled)
        // What SwipeRefreshLayout calls once the list has been pulled down and let go
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener")
            .apply { isAccessible = true }.get(swipe(projects)) as SwipeRefreshLayout.OnRefreshListener
        // Called directly, because the layout only calls this listener after a real drag.
        listener.onRefresh()
        idleUntil { !swipe(projects).isRefreshing }
    }

    /** Project cells on screen: name to whether the sync dot shows synced. */
    private fun shownProjects(projects: ProjectsActivity): Map<String, Boolean> {
        val list = projects.findViewById<RecyclerView>(R.id.projects_fragment_rv_project_list)
        // A fixed 1080 × 4000 measure and layout makes the RecyclerView bind holders for the rows;
        // an unlaid list has none.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        // A short idle lets work posted during layout run.
        mainLooper.idleFor(Duration.ofMillis(50))
        // The last adapter position is left out; every other position is read as a project cell.
        return (0 until list.adapter!!.itemCount - 1).associate { i ->
            val cell = list.findViewHolderForAdapterPosition(i)!!.itemView as ViewGroup
            cell.findViewById<TextView>(R.id.cell_project_tv_name).text.toString() to
                ((cell.getChildAt(1).background as GradientDrawable).color?.defaultColor == SYNCED_DOT)
        }
    }

    /** Another device of the same user: logs in at the stand-in, which also leaves the session in the app's preferences. */
    private fun otherDevice(): CloudAgent {
        // A separate agent with its own state but the same application context, and so the same
        // preferences file.
        val agent = CloudAgent(context, "1.3.10", true)
        agent.start()
        // Completes a login with the redirect URI carrying a code, as the sign-in page's redirect
        // would.
        agent.onLoginURLReceived(Cloud.getRedirectURIString(context) + "?code=any-code")
        // Marks the agent online so its calls go out.
        agent.setInternetConnectivity(true)
        // queued after the login, so the session is stored when it returns
        assertEquals(emptyList<APIFileData>(), agent.getFilesSync(TYPE))
        return agent
    }

    /**
     * Sends the content Base64-encoded with NO_WRAP and returns the server's file data, whose uid
     * and publicUrl later checks use.
     */
    private fun CloudAgent.upload(name: String, content: String) =
        uploadFileSync(name, "base64", TYPE, Base64.encodeToString(content.toByteArray(), Base64.NO_WRAP))!!.data

    private fun projectJson(pageName: String) =
        """{"creationDate":"2020-01-01 00:00:00 +0000","pages":[{"id":0,"page_name":"$pageName","size_cell":0,"elements":[]}],"staticIp":[],"dasuid":"","syncStatus":"notSynced"}"""

    /** Local projects from an earlier run, last saved an hour ago, each with its cloud uid ("" = never uploaded). */
    private fun localProjects(vararg nameAndUid: Pair<String, String>) {
        // Each project gets notSynced, a save time 3,600,000 ms (one hour) back and its uid, so a
        // cloud file written now counts as newer.
        val projectsManager = koin.get<ProjectsManager>()
        projectsManager.loadProjects()
        for ((name, uid) in nameAndUid) {
            projectsManager.createProject(name, 0)
            projectsManager.updateProjectSynchroStatus(projectsManager.getProjectWithName(name),
                Project.SyncStatus.notSynced, Date(System.currentTimeMillis() - 3_600_000), uid)
        }
    }

    /**
     * Names of the files FilesManager created, as a set so order doesn't matter.
     */
    private fun localFiles() = koin.get<FilesManager>().appCreatedFile.map { it.name }.toSet()

    @Test
    fun cloudButtonLogsInShowsTheAccountAndDisconnectLogsOut() {
        // With no session the splash goes straight on to the project list.
        val projects = openProjects(leaveSplash())
        val cloudAgent = koin.get<CloudAgent>()

        shadowOf(projects).clickMenuItem(R.id.cloudButton)
        // The cloud button starts CloudAccountActivity for a result.
        val login = shadowOf(projects).nextStartedActivityForResult.intent
        assertEquals(CloudAccountActivity::class.java.name, login.component?.className)
        // The sign-in page ends with the redirect carrying a code; the web view hands it over
        val loginScreen = Robolectric.buildActivity(CloudAccountActivity::class.java, login).setup().get()
        shadowOf(loginScreen.webView).webViewClient
            .shouldOverrideUrlLoading(loginScreen.webView, Cloud.getRedirectURIString(context) + "?code=any-code")
        // The login screen's result is fed back to the project list as the framework would deliver
        // it.
        shadowOf(projects).receiveResult(login, shadowOf(loginScreen).resultCode, shadowOf(loginScreen).resultIntent)
        // Login is done when the name is filled and the refresh it starts has ended.
        idleUntil { projects.findViewById<TextView>(R.id.textview_user_name).text.isNotEmpty() && !swipe(projects).isRefreshing }

        shadowOf(projects).clickMenuItem(R.id.cloudButton)
        // A second press, now logged in, opens the account popup instead of the login screen.
        assertEquals(View.VISIBLE, projects.findViewById<View>(R.id.frame_popup).visibility)
        assertEquals("Stand-in User", projects.findViewById<TextView>(R.id.textview_user_name).text.toString())
        assertEquals("user@localhost", projects.findViewById<TextView>(R.id.textview_email).text.toString())
        assertTrue(swipe(projects).isEnabled)

        projects.findViewById<View>(R.id.button_disconnect).performClick()
        idleUntil { cloudAgent.user == null && projects.findViewById<TextView>(R.id.textview_user_name).text.isEmpty() }
        assertEquals(View.GONE, projects.findViewById<View>(R.id.frame_popup).visibility)
        // Without an account refresh is disabled, and the stored access token is gone from the
        // cloud preferences.
        assertFalse(swipe(projects).isEnabled)
        assertNull(context.getSharedPreferences(Cloud.getPreferencesFileName(context), Context.MODE_PRIVATE).getString("access_token", null))
    }

    @Test
    fun splashSyncsALoggedInUsersProjectsBothWaysAndEachDotFollows() {
        // Every upload is made now, so each is newer than the hour-old local saves below.
        val cloud = otherDevice()
        val old = cloud.upload("Old", projectJson("Cloud page"))
        val broken = cloud.upload("Broken", "not a project")
        val gone = cloud.upload("Gone", projectJson("Page"))
        // Gone is deleted on the cloud while the local project below still holds its uid.
        cloud.deleteFileAsync(gone.uid, false)
        cloud.upload("Remote", projectJson("Remote page"))
        // Local has no cloud uid, so it was never uploaded; Remote exists only on the cloud.
        localProjects("Local" to "", "Old" to old.uid, "Broken" to broken.uid, "Gone" to gone.uid)

        val next = leaveSplash()
        // Synced before the project list opens: new cloud file downloaded, newer cloud copy taken,
        // file deleted on the cloud deleted here, local-only project uploaded
        assertEquals(setOf("Local", "Old", "Broken", "Remote"), localFiles())
        // Old took the cloud copy's page name.
        assertTrue(koin.get<FilesManager>().getFileContent("Old").contains("Cloud page"))
        assertTrue(koin.get<FilesManager>().getFileContent("Remote").contains("Remote page"))
        assertEquals(setOf("Old", "Broken", "Remote", "Local"), cloud.getFilesSync(TYPE)!!.map { it.name }.toSet())
        // A newer cloud copy that can't be read is not overwritten by the older local one
        assertEquals("not a project", cloud.getFileAsStringSync(broken.publicUrl))
        // Broken keeps its local page, the default "Page" its project was created with.
        assertTrue(koin.get<FilesManager>().getFileContent("Broken").contains("\"page_name\":\"Page\""))

        val projects = openProjects(next)
        // Broken's dot shows not synced, since its cloud copy could neither be taken nor replaced.
        assertEquals(mapOf("Local" to true, "Old" to true, "Remote" to true, "Broken" to false), shownProjects(projects))
        // Stopping the agent ends its background work before stopAll.
        cloud.stop()
    }

    @Test
    fun pullToRefreshAndAutoSyncFollowTheCloudAndACloudErrorKeepsTheList() {
        val cloud = otherDevice()
        val projects = openProjects(leaveSplash())

        // Uploaded after the list opened, so only the pull brings it in.
        val remote = cloud.upload("Remote", projectJson("Remote page"))
        pullToRefresh(projects)
        assertEquals(mapOf("Remote" to true), shownProjects(projects))

        // Renamed on the other device a second later; the 30 s auto-sync brings the name here
        Thread.sleep(1100)
        // Renames the file by its uid, passing no content.
        cloud.updateFileSync(remote.uid, "Renamed", "base64", TYPE, null)
        // Advancing the main looper 30 s lets the auto-sync timer fire.
        mainLooper.idleFor(Duration.ofSeconds(30))
        idleUntil { !swipe(projects).isRefreshing }
        assertEquals(mapOf("Renamed" to true), shownProjects(projects))
        // The rename replaces the local file instead of adding a second one.
        assertEquals(setOf("Renamed"), localFiles())

        // Cloud unreachable: the refresh ends, the list and the files stay
        ICloudAPI.hostOverride = "http://127.0.0.1:1"
        pullToRefresh(projects)
        assertEquals(mapOf("Renamed" to true), shownProjects(projects))
        assertEquals(setOf("Renamed"), localFiles())
        cloud.stop()
    }

    @Test
    fun aRefreshEndsWhenACloudOnlyFileIsUnreadableOrTheUploadFailsAndAutoSyncGoesOn() {
        val cloud = otherDevice()
        val projects = openProjects(leaveSplash())

        // Stored by the other device, but not a project: nothing to take, the refresh still ends
        cloud.upload("Notes", "not a project")
        // Notes can't be read as a project, so no local file or cell appears.
        pullToRefresh(projects)
        assertEquals(emptyMap<String, Boolean>(), shownProjects(projects))
        assertEquals(emptySet<String>(), localFiles())

        // The cloud answers the list, then can't be reached when the local-only project is uploaded
        localProjects("Local" to "")
        val cloudUrl = ICloudAPI.hostOverride
        // Fired here rather than through pullToRefresh, so the host can be switched while the
        // refresh is still running.
        SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(swipe(projects)).let { (it as SwipeRefreshLayout.OnRefreshListener).onRefresh() }
        // Idles once, then waits up to 5 s for the listing's reply to post to the main looper
        // before cutting the host, so only the upload of Local fails.
        mainLooper.idle()
        val end = System.currentTimeMillis() + 5_000
        while (mainLooper.isIdle && System.currentTimeMillis() < end) Thread.sleep(5)
        ICloudAPI.hostOverride = "http://127.0.0.1:1"
        // The refresh must still end after the failed upload.
        idleUntil { !swipe(projects).isRefreshing }

        // Back online: the 30 s auto-sync uploads it
        ICloudAPI.hostOverride = cloudUrl
        // With the host back, the next 30 s auto-sync uploads Local.
        mainLooper.idleFor(Duration.ofSeconds(30))
        idleUntil { !swipe(projects).isRefreshing }
        assertEquals(mapOf("Local" to true), shownProjects(projects))
        // Notes stays on the cloud, since the app took nothing from it.
        assertEquals(setOf("Notes", "Local"), cloud.getFilesSync(TYPE)!!.map { it.name }.toSet())
        cloud.stop()
    }

    @Test
    fun upToDateCheckOfAProjectRenamedOnTheCloudKeepsOnlyTheNewName() {
        val cloud = otherDevice()
        val stage = cloud.upload("Stage", projectJson("Page"))
        openProjects(leaveSplash())
        val projectsManager = koin.get<ProjectsManager>()

        // Renamed on the other device a second later, then opened here
        Thread.sleep(1100)
        cloud.updateFileSync(stage.uid, "Tour", "base64", TYPE, null)
        var upToDate: Boolean? = null
        // Checking Stage after the rename answers up to date and renames the local project to
        // Tour.
        koin.get<LSCloudManager>().checkIfProjectIsUpToDate(projectsManager.getProjectWithName("Stage")) { upToDate = it }
        idleUntil { upToDate != null }
        assertEquals(true, upToDate)
        assertEquals(setOf("Tour"), localFiles())
        // The renamed project keeps the same cloud uid, so it is the same file, not a copy.
        assertEquals(stage.uid, projectsManager.getProjectWithName("Tour").dasuid)
        cloud.stop()
    }

    @Test
    fun savingAProjectWhoseCloudFileIsGoneUploadsItAgain() {
        val cloud = otherDevice()
        val gone = cloud.upload("Stage", projectJson("Page"))
        // Deleted before the list opens, so the startup sync finds nothing of it.
        cloud.deleteFileAsync(gone.uid, false)
        openProjects(leaveSplash())
        val projectsManager = koin.get<ProjectsManager>()
        // Deleted on the other device after this one's last sync
        localProjects("Stage" to gone.uid)

        // Saving a project whose uid has no file on the cloud uploads a new one.
        koin.get<LSCloudManager>().updateProjectFile(projectsManager.getProjectWithName("Stage"))
        // Done when the project's uid moves away from the deleted one.
        idleUntil { projectsManager.getProjectWithName("Stage").dasuid != gone.uid }
        // single() also checks that no second copy was uploaded.
        val uploaded = cloud.getFilesSync(TYPE)!!.single()
        assertEquals("Stage", uploaded.name)
        assertEquals(uploaded.uid, projectsManager.getProjectWithName("Stage").dasuid)
        assertNotEquals(gone.uid, uploaded.uid)
        cloud.stop()
    }
}

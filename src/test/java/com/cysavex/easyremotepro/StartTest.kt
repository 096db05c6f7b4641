package com.cysavex.easyremotepro

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cysavex.easyremotepro.ui.live.LiveActivity
import com.cysavex.easyremotepro.ui.projects.ProjectsActivity
import com.cysavex.easyremotepro.ui.splashScreen.SplashScreenActivity
import com.cysavex.easyremotepro.utils.PreferenceHelper
import com.cysavex.remotesdk.data.ProjectsManager
import com.cysavex.remotesdk.files.FilesManager
import com.google.android.material.tabs.TabLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The program's start (README): Robolectric creates the manifest's Application, which starts Koin;
 * the launcher activity is launched, its splash delay passes and the screen it opens is printed.
 */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    @After
    fun stopKoinAfterTest() {
        stopKoin()
    }

    private fun start(): Intent {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val next = shadowOf(splash.get()).nextStartedActivity
        splash.pause().stop().destroy()
        println("Start: SplashScreenActivity opened ${next.component?.shortClassName}")
        return next
    }

    @Test
    fun startWithNoProjectsOpensTheProjectListWithTheNewProjectCell() {
        val next = start()
        assertEquals(ProjectsActivity::class.java.name, next.component?.className)

        val projects = Robolectric.buildActivity(ProjectsActivity::class.java, next).setup()
        shadowOf(Looper.getMainLooper()).idle()
        val list = projects.get().findViewById<RecyclerView>(R.id.projects_fragment_rv_project_list)
        // No project cell: the only cell is the footer that creates a project.
        assertEquals(1, list.adapter?.itemCount)
        assertNotNull(list.findViewHolderForAdapterPosition(0)?.itemView?.findViewById(R.id.imageView))
        println("Start: the project list shows the new-project cell only")
        // BaseActivity's plain onCreate locks the orientation: portrait on a phone.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, projects.get().requestedOrientation)
        projects.pause().stop().destroy()
    }

    @Test
    fun startWithAStoredLastProjectOpensThatProjectLive() {
        // A project made in an earlier run: its file is in the app's folder.
        val projectsManager = KoinContextHandler.get().get<ProjectsManager>()
        projectsManager.loadProjects()
        projectsManager.createProject("Stage", 0)
        PreferenceHelper.defaultPrefs(RuntimeEnvironment.getApplication()).edit()
            .putString("PROJECT_NAME_LOADED_KEY", "Stage").apply()

        val next = start()
        assertEquals(LiveActivity::class.java.name, next.component?.className)

        val live = Robolectric.buildActivity(LiveActivity::class.java, next).setup()
        shadowOf(Looper.getMainLooper()).idle()
        // The live screen works on the stored project, one tab per page: its first page.
        assertEquals("Stage", KoinContextHandler.get().get<FilesManager>().currentFileName)
        val tabs = live.get().findViewById<TabLayout>(R.id.live_activity_tl)
        assertEquals(1, tabs.tabCount)
        val title = tabs.getTabAt(0)?.customView?.findViewById<TextView>(R.id.custom_tab_layout_tv_title)?.text
        assertEquals("Page", title.toString())
        println("Start: LiveActivity shows project Stage, page $title")
        live.pause().stop().destroy()
    }
}

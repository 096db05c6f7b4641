/*
 * Drives the project list screen end to end under Robolectric. Each test saves projects through
 * the ProjectsManager held by Koin, runs SplashScreenActivity until it starts its next activity,
 * then builds ProjectsActivity from that intent. Helpers find list cells, toolbar items, the
 * long-press menu dialog and the fragment's "CurrentDialog". Every action is followed by idling
 * the main looper so posted work and dialogs settle. Assertions read toasts, started intents,
 * preference keys, FilesManager state and the JSON files on external storage.
 */
package com.cysavex.easyremotepro.ui.projects

import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.cysavex.easyremotepro.R
import com.cysavex.easyremotepro.ui.edit.EditActivity
import com.cysavex.easyremotepro.ui.live.LiveActivity
import com.cysavex.easyremotepro.ui.splashScreen.SplashScreenActivity
import com.cysavex.easyremotepro.utils.LSCloudManager
import com.cysavex.easyremotepro.utils.PreferenceHelper
import com.cysavex.remotesdk.data.ProjectsManager
import com.cysavex.remotesdk.files.FilesManager
import com.cysavex.remotesdk.models.Project
import com.gartaro.mobileappkit.cloud.CloudAgent
import com.gartaro.mobileappkit.cloud.ICloudAPI
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import java.util.Date

/** The project list as the program opens it (splash, then ProjectsActivity), driven through its views, menus and dialogs. */
@RunWith(RobolectricTestRunner::class)
class ProjectsScreenTest {

    /**
     * JUnit makes a new instance per test, so these fields are never shared between tests.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so every read asks PreferenceHelper.defaultPrefs again instead of keeping one
     * object.
     */
    private val prefs get() = PreferenceHelper.defaultPrefs(app)
    /**
     * Set only by start(); any helper that reads the screen throws
     * UninitializedPropertyAccessException if start() has not run.
     */
    private lateinit var activity: ProjectsActivity

    @After
    fun stopKoinAfterTest() {
        // Koin is started again by each test's application, so the context is stopped after every
        // test, whatever its outcome.
        stopKoin()
    }

    /** Projects saved by an earlier run, then the program's start. */
    private fun start(vararg saved: Project) {
        // Needs the Koin context that already exists before any activity is built; the projects
        // are loaded first and then each given one is added, so the splash sees them as already
        // saved.
        val projectsManager = KoinContextHandler.get().get<ProjectsManager>()
        projectsManager.loadProjects()
        saved.forEach { projectsManager.addProject(it) }
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup()
        // Moves the main looper's clock on by one second so the splash's delayed work runs and it
        // fires its next intent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val next = shadowOf(splash.get()).nextStartedActivity
        // The splash is taken through its whole teardown so it does not live on next to the
        // projects screen.
        splash.pause().stop().destroy()
        // Built from the intent the splash sent, so whatever that intent carries reaches
        // ProjectsActivity as in a real start.
        activity = Robolectric.buildActivity(ProjectsActivity::class.java, next).setup().get()
        idle()
    }

    /**
     * Runs every task due within the next 50 ms of looper time, including ones posted with a short
     * delay.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    /**
     * For example "Show" maps to EasyRemotePro/Show.json under the app's external files directory.
     */
    private fun file(name: String) = File(app.getExternalFilesDir(null), "EasyRemotePro/$name.json")
    private val list get() = activity.findViewById<RecyclerView>(R.id.projects_fragment_rv_project_list)
    /**
     * Throws if that position has no laid-out view holder.
     */
    private fun cell(position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView

    /** The names shown, in order (the last cell is the "+" one). */
    private fun names(): List<String> {
        idle()
        // The count stops one short of itemCount to skip the "+" cell: with two projects itemCount
        // is 3 and cells 0 and 1 are read.
        return (0 until list.adapter!!.itemCount - 1).map { cell(it).findViewById<TextView>(R.id.cell_project_tv_name).text.toString() }
    }

    private fun menu(id: Int): MenuItem = activity.findViewById<Toolbar>(androidx.appcompat.R.id.action_bar).menu.findItem(id)
    private fun select(id: Int) {
        // performIdentifierAction runs the item's action as if the user picked it, so the
        // activity's menu handling and title updates run.
        activity.findViewById<Toolbar>(androidx.appcompat.R.id.action_bar).menu.performIdentifierAction(id, 0)
        idle()
    }

    /** Long-press on the project's cell, then the context menu item with that title. */
    private fun cellMenu(name: String, itemTitle: Int) {
        // If the name is not listed, indexOf gives -1 and cell(-1) fails on its null check.
        cell(names().indexOf(name)).performLongClick()
        idle()
        val items = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // first() throws if no entry of the context menu has the requested title.
        val index = (0 until items.adapter.count).first { (items.adapter.getItem(it) as MenuItem).title == app.getString(itemTitle) }
        items.performItemClick(null, index, 0)
        idle()
    }

    /**
     * The dialog is a child of the "ProjectsFragment" fragment; the result is null once it has
     * been dismissed.
     */
    private fun projectDialog() = activity.supportFragmentManager.findFragmentByTag("ProjectsFragment")!!
        .childFragmentManager.findFragmentByTag("CurrentDialog") as DialogFragment?

    private fun confirm(name: String? = null) {
        // With no name the field is left as filled in by the dialog, as used for duplicate and
        // delete.
        val view = projectDialog()!!.requireView()
        name?.let { view.findViewById<EditText>(R.id.base_dialog_edit_text).setText(it) }
        view.findViewById<View>(R.id.base_dialog_positive_btn).performClick()
        idle()
    }

    @Test
    fun createRefusesEmptyUsedAndUnwritableNamesThenOpensTheNewProjectLiveAndInEdit() {
        // The list is then [Stage, +], so cell 1 is the "+" cell that opens the create dialog.
        start(Project("Stage"))
        cell(1).performClick()
        idle()

        // A refused name leaves the dialog open, so each following confirm types into the same
        // dialog.
        confirm("")
        assertEquals(app.getString(R.string.mobileappkit_project_name_blank), ShadowToast.getTextOfLatestToast())
        confirm("Stage")
        assertEquals(app.getString(R.string.project_name_already_exists), ShadowToast.getTextOfLatestToast())
        // A name the file system refuses: no project file, so nothing opens
        confirm("x".repeat(300))
        // Three hundred characters is too long for a file name; the refusal shows the same toast
        // as a used name.
        assertEquals(app.getString(R.string.project_name_already_exists), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)

        confirm("Show")
        assertTrue(file("Show").exists())
        // Latest first: EditActivity over LiveActivity
        assertEquals(EditActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        // nextStartedActivity pops the most recently started intent first, so the order here is
        // the reverse of the start order.
        assertEquals(LiveActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertEquals("Show", prefs.getString("PROJECT_NAME_LOADED_KEY", null))
        assertEquals("Show", KoinContextHandler.get().get<FilesManager>().currentFileName)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun tappingAProjectOpensItLiveWhenNobodyIsLoggedIn() {
        start(Project("Stage"))
        cell(0).performClick()

        var next: Intent? = null
        // The up-to-date check runs on a background thread, so the wait is in real time too.
        for (i in 0 until 200) {
            idle()
            next = shadowOf(activity).nextStartedActivity
            if (next != null) break
            Thread.sleep(20)
        }
        assertEquals(LiveActivity::class.java.name, next?.component?.className)
        assertEquals("Stage", prefs.getString("PROJECT_NAME_LOADED_KEY", null))
        assertEquals("Stage", KoinContextHandler.get().get<FilesManager>().currentFileName)
    }

    @Test
    fun renameDuplicateAndDeleteThroughTheCellMenu() {
        // Rename, duplicate and delete each go through cellMenu and then the shared project
        // dialog.
        start(Project("Stage"), Project("Show"))

        cellMenu("Stage", R.string.menu_project_rename)
        // Renaming to an existing name is refused and the dialog stays open for the next try.
        confirm("Show")
        assertEquals(app.getString(R.string.project_name_already_exists), ShadowToast.getTextOfLatestToast())
        confirm("Tour")
        // Sorted because the on-screen order depends on the current sort mode.
        assertEquals(listOf("Show", "Tour"), names().sorted())
        assertFalse(file("Stage").exists())
        assertTrue(file("Tour").exists())

        cellMenu("Tour", R.string.menu_project_duplicate)
        confirm()
        // The copy of "Tour" gets the name "Tour.1" and a file of its own.
        assertEquals(listOf("Show", "Tour", "Tour.1"), names().sorted())
        assertTrue(file("Tour.1").exists())

        cellMenu("Show", R.string.menu_project_delete)
        confirm()
        assertEquals(listOf("Tour", "Tour.1"), names().sorted())
        assertFalse(file("Show").exists())
    }

    @Test
    fun sortByNameAndByDateWithTheMenuTitleOfferingTheOtherOrder() {
        // Dates are milliseconds since the epoch; Beta is the newer one, so the default order
        // lists it first.
        start(Project("Alpha", Date(1_500_000_000_000)), Project("Beta", Date(1_600_000_000_000)))
        assertEquals(listOf("Beta", "Alpha"), names())
        // The item's title names the order not in use, the one a tap would switch to.
        assertEquals(app.getString(R.string.menu_projects_settings_sort_alphabetical), menu(R.id.project_sort).title)

        select(R.id.project_sort)
        assertEquals(listOf("Alpha", "Beta"), names())
        assertEquals(app.getString(R.string.menu_projects_settings_sort_date), menu(R.id.project_sort).title)

        select(R.id.project_sort)
        assertEquals(listOf("Beta", "Alpha"), names())
        assertEquals(app.getString(R.string.menu_projects_settings_sort_alphabetical), menu(R.id.project_sort).title)
    }

    @Test
    fun lockWithAConfirmedPinOfFourDigitsThenUnlockWithIt() {
        // No projects are needed; only the toolbar's lock item is used.
        start()
        assertEquals(app.getString(R.string.menu_projects_settings_lock), menu(R.id.project_lock).title)
        select(R.id.project_lock)
        val dialog = activity.supportFragmentManager.findFragmentByTag("LockDialogFragment")!!.requireView()
        fun type(digits: String) = digits.forEach {
            // Each digit button is found by its resource name, so '1' looks up dialog_lock_btn_1.
            dialog.findViewById<View>(app.resources.getIdentifier("dialog_lock_btn_$it", "id", app.packageName)).performClick()
        }
        fun ok(): String? {
            dialog.findViewById<View>(R.id.dialog_lock_positive_btn).performClick()
            idle()
            // The message is read from the custom toast view's text field; null when no toast has
            // been shown.
            return ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.text)?.text?.toString()
        }

        type("123")
        assertEquals(app.getString(R.string.lock_dialog_error_password_too_short), ok())
        // The "4" completes 1234 in the password field, which still has focus.
        type("4")
        // Moving focus makes the next digits land in the confirmation field.
        dialog.findViewById<View>(R.id.dialog_lock_fragment_et_confirmation).requestFocus()
        type("1235")
        assertEquals(app.getString(R.string.lock_dialog_error_password_not_identical), ok())
        // A mismatched confirmation saves no PIN.
        assertNull(prefs.getString("PROJECT_PWD_KEY", null))
        // setText replaces the confirmation outright instead of appending more digits.
        dialog.findViewById<EditText>(R.id.dialog_lock_fragment_et_confirmation).setText("1234")
        ok()
        assertNull(activity.supportFragmentManager.findFragmentByTag("LockDialogFragment"))
        assertEquals("1234", prefs.getString("PROJECT_PWD_KEY", null))
        assertEquals(app.getString(R.string.menu_projects_settings_unlock), menu(R.id.project_lock).title)

        select(R.id.project_lock)
        val unlock = activity.supportFragmentManager.findFragmentByTag("LockDialogFragment")!!.requireView()
        // When a PIN is set the dialog opens in unlock mode and hides the confirmation field.
        assertEquals(View.GONE, unlock.findViewById<View>(R.id.dialog_lock_fragment_et_confirmation).visibility)
        unlock.findViewById<EditText>(R.id.dialog_lock_fragment_et_password).setText("9999")
        unlock.findViewById<View>(R.id.dialog_lock_positive_btn).performClick()
        idle()
        assertEquals(app.getString(R.string.lock_dialog_error_wrong_password),
            ShadowToast.getLatestToast().view?.findViewById<TextView>(R.id.text)?.text?.toString())
        // A wrong PIN leaves the stored PIN as it was.
        assertEquals("1234", prefs.getString("PROJECT_PWD_KEY", null))
        unlock.findViewById<EditText>(R.id.dialog_lock_fragment_et_password).setText("1234")
        unlock.findViewById<View>(R.id.dialog_lock_positive_btn).performClick()
        idle()
        // The right PIN removes the key, and the menu goes back to offering lock.
        assertNull(prefs.getString("PROJECT_PWD_KEY", null))
        assertEquals(app.getString(R.string.menu_projects_settings_lock), menu(R.id.project_lock).title)
    }

    @Test
    fun upToDateCheckCallsBackWhenTheCloudHasNoCopyOfTheProject() {
        // Uses the java binary of the running JVM to launch stubs/cloud/CloudServer.java as a
        // single source file, with "0" as its argument.
        val java = File(System.getProperty("java.home"), "bin/java").path
        val server = ProcessBuilder(java, "stubs/cloud/CloudServer.java", "0").redirectErrorStream(true).start()
        // Saved so the finally block can restore the host for later tests.
        val host = ICloudAPI.hostOverride
        try {
            // The first line the server prints gives the host; everything after "listening on " is
            // used.
            ICloudAPI.hostOverride = server.inputStream.bufferedReader().readLine().substringAfter("listening on ")
            // The login is completed by handing the agent a login URL with a code.
            val agent = CloudAgent(app, "1.3.10", true).apply { start(); onLoginURLReceived("intent://cloud-login?code=any-code") }
            val end = System.currentTimeMillis() + 10_000
            // Waits up to ten seconds for the login; if it never happens the later assertion is
            // what fails.
            while (!agent.userIsLoggedIn && System.currentTimeMillis() < end) Thread.sleep(20)
            agent.setInternetConnectivity(true)
            val projectsManager = KoinContextHandler.get().get<ProjectsManager>()
            projectsManager.loadProjects()
            projectsManager.createProject("Stage", 0)

            var upToDate: Boolean? = null
            // The middle argument is resolved from Koin by the type the constructor expects.
            LSCloudManager(agent, KoinContextHandler.get().get(), projectsManager)
                .checkIfProjectIsUpToDate(projectsManager.getProjectWithName("Stage")) { upToDate = it }
            // Idles the looper until the callback has set a value or the same ten-second deadline
            // passes.
            while (upToDate == null && System.currentTimeMillis() < end) idle()
            assertEquals(true, upToDate)
            agent.stop()
        } finally {
            ICloudAPI.hostOverride = host
            server.destroy()
        }
    }
}

/*
 * Drives the live activity under Robolectric against the ProjectsManager from the global Koin
 * context, checking page tabs, the page options dialog, device discovery and password login, the
 * messages the grid sends to a lighting-interface StandIn, and reconnection. Each test builds a
 * project with the project helper, starts an activity, then clicks views and idles the main
 * looper. Networking runs on other threads, so waitUntil polls a condition between idles. Tests
 * that use a StandIn point EnumeratorManager's discovery port and broadcast targets at it, and
 * tearDown destroys the activity, closes the StandIn, restores those three values and stops Koin
 * so the next test starts fresh.
 */
package com.cysavex.easyremotepro.ui.live

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.cysavex.easyremotepro.R
import com.cysavex.easyremotepro.ui.edit.EditActivity
import com.cysavex.easyremotepro.ui.live.dialogs.PageOptionsDialog
import com.cysavex.easyremotepro.ui.projects.ProjectsActivity
import com.cysavex.graphicsremotesdk.ButtonView
import com.cysavex.graphicsremotesdk.FaderView
import com.cysavex.graphicsremotesdk.NumberSelectorView
import com.cysavex.graphicsremotesdk.colorSwatch.ColorSwatchView
import com.cysavex.remotesdk.StandIn
import com.cysavex.remotesdk.commands.TriggerType
import com.cysavex.remotesdk.data.ProjectsManager
import com.cysavex.remotesdk.devices.DeviceManager
import com.cysavex.remotesdk.devices.models.Dina
import com.cysavex.remotesdk.enumerator.EnumeratorManager
import com.cysavex.remotesdk.files.FilesManager
import com.cysavex.remotesdk.models.Button
import com.cysavex.remotesdk.models.ColorSwatch
import com.cysavex.remotesdk.models.Element
import com.cysavex.remotesdk.models.Fader
import com.cysavex.remotesdk.models.NumberSelector
import com.google.android.material.tabs.TabLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/** The live screen: pages as tabs, page options, devices, live control and state. */
@RunWith(RobolectricTestRunner::class)
class LiveScreenTest {
    /**
     * Resolved from the current global Koin context on every access rather than once, since
     * tearDown stops Koin after each test.
     */
    private val projects get() = KoinContextHandler.get().get<ProjectsManager>()
    /**
     * Set by openLive and connectedLive so tearDown can take the activity through pause, stop and
     * destroy; stays null in tests that build their own controller.
     */
    private var live: ActivityController<LiveActivity>? = null
    /**
     * Kept so tearDown closes the server startStandIn opened, even when an assertion fails first.
     */
    private var standIn: StandIn? = null
    // discovery's addresses as the test found them (surefire points them at loopback)
    private val foundPort = EnumeratorManager.enumPort
    private val foundBroadcastIp = EnumeratorManager.broadcastIp
    private val foundSubnetBroadcastIp = EnumeratorManager.subnetBroadcastIp

    @After
    fun tearDown() {
        // The null checks let tearDown run for tests that never opened the live screen or started
        // a StandIn.
        live?.pause()?.stop()?.destroy()
        standIn?.close()
        // Restoring discovery's globals keeps a later test from probing a port that this test's
        // server no longer listens on.
        EnumeratorManager.enumPort = foundPort
        EnumeratorManager.broadcastIp = foundBroadcastIp
        EnumeratorManager.subnetBroadcastIp = foundSubnetBroadcastIp
        // Stopping Koin drops the managers and their state, so each test begins with a fresh
        // context.
        stopKoin()
    }

    /** The lighting-interface stand-in on 127.0.0.2, where discovery looks. */
    private fun startStandIn(): StandIn = StandIn().also {
        // Recorded first so tearDown closes it even if a later line fails.
        standIn = it
        // Discovery then probes this server's UDP port, and with both broadcast targets set below
        // it reaches this server's address.
        EnumeratorManager.enumPort = it.udpPort
        EnumeratorManager.broadcastIp = "127.0.0.2"
        EnumeratorManager.subnetBroadcastIp = "127.0.0.2"
    }

    /** Idles the main looper until the condition holds (the network runs on other threads). */
    private fun waitUntil(what: String, seconds: Int = 20, condition: () -> Boolean) {
        // Twenty rounds per second: the default of 20 seconds gives 400 rounds of idle, check and
        // 50 ms sleep before failing.
        for (i in 0 until seconds * 20) {
            // Idling before the check lets callbacks that network threads posted to the main
            // thread run first.
            idle()
            if (condition()) return
            Thread.sleep(50)
        }
        // The message names the step that timed out.
        throw AssertionError("never: $what")
    }

    /**
     * Runs every task queued on Robolectric's main looper now; posted work otherwise stays
     * pending.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Project "Stage" with the named pages, opened live. */
    private fun openLive(vararg pages: String): LiveActivity {
        // The project is set up before the activity is built, so the screen opens on it.
        project(*pages)
        // setup() takes the activity through create, start, post-create, resume and visible.
        live = Robolectric.buildActivity(LiveActivity::class.java).setup()
        idle()
        return live!!.get()
    }

    private fun project(vararg pages: String) {
        // Loading first gives the manager its stored projects before "Stage" is created and made
        // current.
        projects.loadProjects()
        projects.createProject("Stage", 0)
        projects.setCurrentProject("Stage")
        // Pages are appended after the project's own first page, which the tests know as "Page":
        // openLive("Second") yields the tabs Page and Second.
        pages.forEach { projects.addPage(it, 0) }
        // Index 0 makes the first page the one shown when the activity opens.
        projects.pageSelectedIndex = 0
    }

    private fun LiveActivity.tabs() = findViewById<TabLayout>(R.id.live_activity_tl)
    /**
     * Each tab carries a custom view; the !! fail at once if the tab or its view is absent.
     */
    private fun LiveActivity.tab(i: Int) = tabs().getTabAt(i)!!.customView!!
    private fun LiveActivity.pager() = findViewById<ViewPager>(R.id.live_activity_vp)
    /**
     * Null when no fragment has that tag, which lets tests assert that a dialog is gone.
     */
    private fun FragmentActivity.dialog(tag: String) =
        supportFragmentManager.findFragmentByTag(tag) as DialogFragment?
    private fun pageNames() = projects.projectPages.map { it.pageName }

    /** Long press on tab i, then the option row. */
    private fun LiveActivity.option(i: Int, row: Int) {
        // The long press opens PageOptionsDialog for that tab's page, or, on a locked project, the
        // lock dialog first.
        tab(i).performLongClick()
        idle()
        // row is a view id inside the options dialog; clicking it runs that option.
        dialog(PageOptionsDialog.TAG)!!.requireView().findViewById<View>(row).performClick()
        idle()
    }

    /** The BaseDialogFragment the screen shows: text typed, positive button. */
    private fun FragmentActivity.answer(text: String?) {
        // The screen's prompts are found under the "CurrentDialog" tag.
        val view = dialog("CurrentDialog")!!.requireView()
        // A null text leaves the field as it is, for confirmations that take no input.
        text?.let { view.findViewById<EditText>(R.id.base_dialog_edit_text).setText(it) }
        view.findViewById<View>(R.id.base_dialog_positive_btn).performClick()
        idle()
    }

    /**
     * Compares the drawable resource the dot's background was created from, as Robolectric's
     * shadow records it.
     */
    private fun dotOf(tab: View) =
        shadowOf(tab.findViewById<ImageView>(R.id.custom_tab_layout_iv).background).createdFromResId

    @Test
    fun pagesAreTabsWithTheirDeviceDotAndATapSwitchesPage() {
        // One added page plus the first one gives two tabs; a page with no device shows
        // gray_circle_dot_view.
        val activity = openLive("Second")
        assertEquals(2, activity.tabs().tabCount)
        assertEquals(R.drawable.gray_circle_dot_view, dotOf(activity.tab(1)))
        // The tap must both move the pager and update the manager's selected index.
        activity.tab(1).performClick()
        idle()
        assertEquals(1, activity.pager().currentItem)
        assertEquals(1, projects.pageSelectedIndex)
    }

    @Test
    fun pageOptionsDoWhatTheyName() {
        val activity = openLive("Second")
        // The started screen; coming back from it resumes the live screen
        val started = {
            waitUntil("a screen starts") { shadowOf(activity).peekNextStartedActivity() != null }
            shadowOf(activity).nextStartedActivity?.component?.className.also { live!!.pause().resume(); idle() }
        }

        // Edit page on tab 1 selects that page first, then starts EditActivity.
        activity.option(1, R.id.dialog_page_options_tv_edit_page)
        assertEquals(1, projects.pageSelectedIndex)
        assertEquals(EditActivity::class.java.name, started())

        // The lock option opens LockDialogFragment; it is dismissed so the next long press isn't
        // covered.
        activity.option(1, R.id.dialog_page_options_tv_lock_page)
        assertTrue(activity.dialog("LockDialogFragment") != null)
        activity.dialog("LockDialogFragment")!!.dismiss()

        // New page asks for a name, appends the page at the end and then starts the editor.
        activity.option(0, R.id.dialog_page_options_tv_new_page)
        activity.answer("Third")
        assertEquals(listOf("Page", "Second", "Third"), pageNames())
        assertEquals(EditActivity::class.java.name, started())

        // Duplicating "Second" appends a copy with the same name, so two pages are now called
        // Second.
        activity.option(1, R.id.dialog_page_options_tv_duplicate_page)
        assertEquals(EditActivity::class.java.name, started())
        assertEquals(listOf("Page", "Second", "Third", "Second"), pageNames())

        // Tab 3 is the duplicate, the later of the two "Second" pages.
        activity.option(3, R.id.dialog_page_options_tv_delete_page)
        // the confirmation names the long-pressed page
        assertEquals(activity.getString(R.string.delete_page_dialog_text, "Second"),
            activity.dialog("CurrentDialog")!!.requireView().findViewById<TextView>(R.id.base_dialog_tv_text).text.toString())
        // Confirming removes one "Second", leaving three pages and three tabs.
        activity.answer(null)
        assertEquals(listOf("Page", "Second", "Third"), pageNames())
        assertEquals(3, activity.tabs().tabCount)

        // Browse projects starts ProjectsActivity and finishes the live screen.
        activity.option(0, R.id.dialog_page_options_tv_browse_projects)
        assertEquals(ProjectsActivity::class.java.name, started())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aLockedProjectAsksThePinThenActsOnThePressedPage() {
        // With a project password stored, a long press shows the lock dialog before the page
        // options, and 1234 must be typed on its keypad.
        KoinContextHandler.get().get<FilesManager>().setPasswordProject("PROJECT_PWD_KEY", "1234")
        val activity = openLive("Second")
        activity.tab(1).performLongClick()
        idle()
        val lock = activity.dialog("LockDialogFragment")!!.requireView()
        // Digits 1 to 4, pressed one at a time as on the keypad.
        listOf(R.id.dialog_lock_btn_1, R.id.dialog_lock_btn_2, R.id.dialog_lock_btn_3, R.id.dialog_lock_btn_4)
            .forEach { lock.findViewById<View>(it).performClick() }
        lock.findViewById<View>(R.id.dialog_lock_positive_btn).performClick()
        idle()
        // the page options under their own tag, not the lock dialog's
        assertEquals(null, activity.dialog("LockDialogFragment"))
        // The options dialog must still act on tab 1, the long-pressed page, although the PIN step
        // came in between.
        activity.dialog(PageOptionsDialog.TAG)!!.requireView()
            .findViewById<View>(R.id.dialog_page_options_tv_delete_page).performClick()
        idle()
        activity.answer(null)
        // The pressed page went, not the one shown before.
        assertEquals(listOf("Page"), pageNames())
    }

    @Test
    fun devicesAreDiscoveredAddedByAddressAndConnectedWithTheirPassword() {
        // The device list is reached from EditActivity's action bar, on a project with only its
        // first page.
        val device = startStandIn()
        project()
        val controller = Robolectric.buildActivity(EditActivity::class.java).setup()
        val edit = controller.get()
        idle()
        // the connection item of the action bar
        (edit.window.decorView.findViewById<View>(R.id.custom_action_bar_bolt_iv).parent as View).performClick()
        idle()
        // The device list is a full-screen dialog holding the rows and a SwipeRefreshLayout.
        val list = edit.dialog("BaseFullScreenDialog")!!.requireView()
        val rows = list.findViewById<RecyclerView>(R.id.dialog_devices_rv_devices)
        val swipe = list.findViewById<SwipeRefreshLayout>(R.id.dialog_devices_swipe_refresh)
        // Discovery is done when refreshing stops; exactly one row means the StandIn alone
        // answered.
        waitUntil("the list shows the stand-in") { !swipe.isRefreshing && rows.adapter!!.itemCount == 1 }
        // pull to refresh: the layout's refresh listener
        val pull = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        // The spinner is set as a real pull would set it, so the wait below sees it clear only
        // once discovery ends.
        swipe.isRefreshing = true
        (pull.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitUntil("discovery lists the stand-in again") { !swipe.isRefreshing && rows.adapter!!.itemCount == 1 }
        idle()
        assertTrue(((rows.getChildAt(0) as ViewGroup).getChildAt(0) as TextView).text.contains("Stand-in"))

        list.findViewById<View>(R.id.dialog_devices_btn_add_device).performClick()
        idle()
        // The typed address has no device behind it, so the add fails and a toast reports it.
        edit.answer("127.0.0.3")
        waitUntil("the unknown address is reported") {
            ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.text)?.text ==
                edit.getString(R.string.no_device_found_with_this_ip_address)
        }

        // After the failed add the list must be back with its row laid out, so the row can be
        // clicked.
        waitUntil("the list is back") { rows.adapter!!.itemCount == 1 && rows.childCount == 1 }
        rows.getChildAt(0).performClick()
        // the first login goes with no password: refused, the password is asked
        waitUntil("the password dialog") {
            edit.dialog("CurrentDialog")?.view?.findViewById<TextView>(R.id.base_dialog_tv_title)?.text ==
                edit.getString(R.string.password_device_dialog_tv_title)
        }
        // awaitLine blocks until the StandIn's log shows the successful authentication result.
        edit.answer("1234")
        device.awaitLine("result=0 OK")
        val dot = edit.supportActionBar!!.customView.findViewById<ImageView>(R.id.action_bar_edit_iv_device_connected)
        waitUntil("the dot turns green") { shadowOf(dot.background).createdFromResId == R.drawable.green_circle_dot_view }
        // The connected device is saved on the current page with the serial the StandIn reports.
        assertEquals(123456, projects.currentPage.device?.serial)
        // This controller is not kept in live, so the test tears it down itself.
        controller.pause().stop().destroy()
    }

    /** A finger on the fader's thumb, moved to x and lifted. */
    private fun drag(fader: SeekBar, x: Float) {
        // Down lands on the thumb's centre, then move and up at x, all at the thumb's vertical
        // centre.
        val thumb = fader.thumb.bounds
        listOf(MotionEvent.ACTION_DOWN to thumb.exactCenterX(), MotionEvent.ACTION_MOVE to x, MotionEvent.ACTION_UP to x)
            .forEach { (action, at) ->
                val time = SystemClock.uptimeMillis()
                // dispatchTouchEvent delivers each event at once, so the progress has changed when
                // drag returns.
                fader.dispatchTouchEvent(MotionEvent.obtain(time, time, action, at, thumb.exactCenterY(), 0))
            }
    }

    /** The live screen on a page with the stand-in as its device, logged in through the password dialog. */
    private fun connectedLive(device: StandIn, vararg elements: Element): LiveActivity {
        // A project with only its first page, holding the given elements.
        project()
        elements.forEach { projects.addElement(it) }
        // Saving a Dina with the StandIn's address, TCP port and serial 123456 as the page's
        // device makes the live screen connect on start.
        projects.saveDevice(Dina("Stand-in", device.address, device.tcpPort, 123456))
        live = Robolectric.buildActivity(LiveActivity::class.java).setup()
        val activity = live!!.get()
        waitUntil("the password dialog") {
            activity.dialog("CurrentDialog")?.view?.findViewById<TextView>(R.id.base_dialog_tv_title)?.text ==
                activity.getString(R.string.password_device_dialog_tv_title)
        }
        activity.answer("1234")
        // The first tab's dot becoming green_circle_dot_view marks the login done.
        waitUntil("the dot turns green") { dotOf(activity.tab(0)) == R.drawable.green_circle_dot_view }
        // after the login the device reads the scenes' statuses zone by zone (the second zone's start at
        // scene 3), then the first zone's current scene again: until that reply the device's zone, which
        // "Selected Zone" stands for, is the zone last read
        device.awaitLine("SCENE_STATUS scene=3")
        device.awaitLine("SCENE_STATUS")
        // areaId 0 is the first zone; "Selected Zone" elements then address zone 0, as the trigger
        // lines below expect.
        waitUntil("the device is on the first zone") { KoinContextHandler.get().get<DeviceManager>().currentDevice?.areaId == 0 }
        return activity
    }

    @Test
    fun theGridDrivesTheDeviceAndShowsWhatItReports() {
        val device = startStandIn()
        // Scene and zone are given as text: "2" and "0" name them directly, while "Selected Zone"
        // and "Selected Scene" follow the device's current one; scene "2" is sent as scene=1, one
        // below the number.
        val activity = connectedLive(
            device,
            Button(1, 0, 0, 1, 1, 0).apply { scene = "2"; area = "Selected Zone" },
            Fader(2, 0, 1, 3, 1, 0).apply { scene = "2"; area = "Selected Zone"; triggerType = TriggerType.SCENE_DIMMER },
            ColorSwatch(3, 0, 2, 2, 2, 0).apply { scene = "2"; area = "Selected Zone"; triggerType = TriggerType.SCENE_COLOR },
            NumberSelector(4, 1, 0, 2, 1, 0).apply { area = "Selected Zone"; triggerType = TriggerType.SCENE_NUMBER },
            NumberSelector(5, 2, 2, 2, 1, 0).apply { scene = "Selected Scene"; triggerType = TriggerType.ZONE_NUMBER },
            Fader(6, 2, 3, 2, 1, 0).apply { scene = "2"; area = "0"; triggerType = TriggerType.SCENE_SPEED }
        )
        val grid = activity.findViewById<ViewGroup>(R.id.grid_fragment_rl_container)
        // Waits for at least six children, one per element.
        waitUntil("the elements are placed") { grid.childCount >= 6 }
        val views = (0 until grid.childCount).map { grid.getChildAt(it) }
        // Index 0 is taken as the dimmer fader and index 1 further down as the speed fader,
        // following the grid's child order.
        val fader = views.filterIsInstance<FaderView>()[0].findViewById<SeekBar>(R.id.custom_fader_view_seek_bar)

        views.filterIsInstance<ButtonView>().single().findViewById<View>(R.id.custom_btn_view_cl_container).performClick()
        // Scene "2" goes out as scene index 1 and "Selected Zone" as zone 0.
        val start = device.awaitLine("TRIGGER")
        assertTrue(start, start.contains("scene=1 zone=0 command=1 START"))
        // the scene status the stand-in sends back (dimmer full) moves the fader
        waitUntil("the fader shows the reported dimmer") { fader.progress == fader.max }
    
        // the fader dragged from its thumb to the middle
        drag(fader, fader.width / 2f)
        val dimmer = device.awaitLine("DIMMER")
        // 0..255 → 0..FFFF
        assertTrue(dimmer, fader.progress > 0 && dimmer.contains("scene=1 zone=0 command=5 DIMMER value=${fader.progress * 257} "))

        val swatch = views.filterIsInstance<ColorSwatchView>().single().findViewById<RecyclerView>(R.id.custom_color_swatch_rv_colors)
        // Child 1 is the second cell of the swatch's RecyclerView.
        swatch.getChildAt(1).performClick()
        // the second colour of the swatch, FF6C00
        val colour = device.awaitLine("COLOR")
        // Each 8-bit channel is multiplied by 257: FF gives 65535, 6C (108) gives 27756, 00 gives
        // 0.
        assertTrue(colour, colour.contains("scene=1 zone=0 command=7 COLOR value=65535,27756,0 "))
        // the colour the device reports back (opaque ARGB) keeps its cell highlighted
        waitUntil("the swatch holds the reported colour") { projects.getCurrentPage().elements.single { it.id == 3 }.value == 0xFFFF6C00.toInt() }
        // The highlighted cell's background is rounded_border_view.
        assertEquals(R.drawable.rounded_border_view, shadowOf(swatch.getChildAt(1).findViewById<View>(R.id.cell_color_view_ll).background).createdFromResId)

        val number = views.filterIsInstance<NumberSelectorView>()[0]
        // Choosing a spinner position only selects; the send icon then triggers it.
        number.findViewById<Spinner>(R.id.custom_number_selector_sp_scene).setSelection(3)
        number.findViewById<View>(R.id.custom_number_selector_iv_send).performClick()
        // scene number 3 is the device's scene index 2
        val number3 = device.awaitLine("START")
        assertTrue(number3, number3.contains("scene=2 zone=0 command=1 START"))

        val zone = views.filterIsInstance<NumberSelectorView>()[1]
        // Position 1 picks the second zone, sent as zone=1.
        zone.findViewById<Spinner>(R.id.custom_number_selector_sp_scene).setSelection(1)
        zone.findViewById<View>(R.id.custom_number_selector_iv_send).performClick()
        // zone B: the zone's current scene, its first (index 3), starts
        val zoneB = device.awaitLine("TRIGGER")
        assertTrue(zoneB, zoneB.contains("scene=3 zone=1 command=1 START"))

        val speed = views.filterIsInstance<FaderView>()[1].findViewById<SeekBar>(R.id.custom_fader_view_seek_bar)
        // Dragged to the last pixel of the track's width.
        drag(speed, speed.width - 1f)
        val speedLine = device.awaitLine("SPEED")
        // 0..255 → 0..6000
        assertTrue(speedLine, speedLine.contains("scene=1 zone=0 command=6 SPEED value=${speed.progress * 6000 / 255} "))
    }

    @Test
    fun theLiveScreenReconnectsWhenTheDeviceComesBack() {
        val first = startStandIn()
        val activity = connectedLive(first)
        // Closing the first StandIn drops the connection the live screen holds.
        first.close()
        // the same device back on the same ports
        val args = arrayOf("--address", "127.0.0.2", "--udp-port", "${first.udpPort}", "--tcp-port", "${first.tcpPort}")
        // A new StandIn process run from its Java source with the JDK that runs the tests, on the
        // same address and ports as the saved device.
        val again = ProcessBuilder(java.io.File(System.getProperty("java.home"), "bin/java").path,
            "stubs/lighting-interface/LightingInterface.java", *args).redirectErrorStream(true).start()
        try {
            val log = again.inputStream.bufferedReader()
            // readLine blocks until the process prints its first line, which starts with READY
            // once it listens.
            assertTrue(log.readLine().startsWith("READY"))
            // the lost connection is seen within the 10 s keep-alive, then the 10 s poll logs in
            waitUntil("the dot turns red", 30) { dotOf(activity.tab(0)) == R.drawable.red_circle_dot_view }
            waitUntil("the dot turns green again", 30) { dotOf(activity.tab(0)) == R.drawable.green_circle_dot_view }
            // Reads the process log up to the first AUTHENTICATE line and checks that it
            // succeeded.
            assertTrue(generateSequence { log.readLine() }.first { "AUTHENTICATE" in it }.contains("result=0 OK"))
        } finally {
            // Destroying in finally stops the child process even when a wait fails.
            again.destroy()
        }
    }
}

/*
 * Drives EditActivity under Robolectric from start to finish. Each test creates a project named
 * "Stage" through the Koin-provided ProjectsManager, makes it current, launches the activity and
 * then works it only through its views: grid cells, the add-element picker, the params dialog's
 * spinners and buttons, the touch listeners set on element views, and the toolbar's save and
 * settings items. After each action the main looper is idled so that posted work and fragment
 * transactions finish before the next assertion. Results are checked both in the in-memory current
 * page and in the project file, which is read through FilesManager and parsed back with
 * getProjectFromJson; reading it is polled because the write is asynchronous. Every activity
 * controller is tracked so that @After can destroy all of them before Koin is stopped.
 */
package com.cysavex.easyremotepro.ui.edit

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.util.Base64
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.GradientDrawable
import android.content.Intent
import android.os.Looper
import android.util.TypedValue
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.cysavex.easyremotepro.ui.base.BaseDialogFragment
import com.cysavex.easyremotepro.utils.ScreenUtils
import com.cysavex.graphicsremotesdk.grid.GridManagerImpl
import com.cysavex.remotesdk.models.Button
import org.robolectric.fakes.RoboMenuItem
import android.view.MenuItem
import android.widget.ListView
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.cysavex.easyremotepro.R
import com.cysavex.easyremotepro.ui.edit.dialogs.ParamsElementDialogFragment
import com.cysavex.graphicsremotesdk.ElementView
import com.cysavex.remotesdk.data.ProjectsManager
import com.cysavex.remotesdk.files.FilesManager
import com.cysavex.remotesdk.models.Element.TypeElement
import com.cysavex.remotesdk.models.FaderCollection
import com.cysavex.remotesdk.models.ImageElement
import com.cysavex.remotesdk.models.NumberSelector
import com.cysavex.remotesdk.models.Project
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File

/**
 * The edit screen of a project opened as the program does (project file made through the SDK's
 * ProjectsManager, made current, then EditActivity as ProjectsFragment starts it), driven through
 * its views, and the project file read back.
 */
@RunWith(RobolectricTestRunner::class)
class EditScreenTest {

    /**
     * The screen under test; only open() and restart() assign it, so each test must call open()
     * before any helper that reads it.
     */
    private lateinit var edit: ActivityController<EditActivity>

    /**
     * Resolved from the current Koin context on every access, so after stopKoin each test sees the
     * ProjectsManager of its own container.
     */
    private val projects get() = KoinContextHandler.get().get<ProjectsManager>()

    /**
     * Controllers that are built and not yet closed; close() removes them, and the teardown closes
     * whatever remains.
     */
    private val controllers = mutableListOf<ActivityController<EditActivity>>()

    @After
    fun stopKoinAfterTest() {
        // Every screen is closed, so that none stays registered on the EventBus for the next test.
        try {
            // Iterates over a copy, because close() removes each controller from the list being
            // walked.
            controllers.toList().forEach { close(it) }
        } finally {
            // In finally, so Koin is stopped even when closing a screen throws.
            stopKoin()
        }
    }

    private fun close(controller: ActivityController<EditActivity>) {
        controllers.remove(controller)
        // Runs the lifecycle down in order, so onDestroy runs for each screen.
        controller.pause().stop().destroy()
        // Drains work queued by the teardown before the next screen or test starts.
        idle()
    }

    /** The edit screen again, as LiveActivity starts it, once the finished one is gone. */
    private fun restart(intent: Intent = EditActivity.getIntent(RuntimeEnvironment.getApplication())) {
        // The previous screen is destroyed first, so only one EditActivity is live at a time.
        close(edit)
        // setup() takes the activity through create, start and resume to a visible state.
        edit = Robolectric.buildActivity(EditActivity::class.java, intent).setup().also { controllers.add(it) }
        idle()
    }

    /**
     * Runs every due task on the main looper; almost every helper ends with this so that
     * assertions see the settled UI.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** A project file made through the SDK, made current as ProjectsViewModel does, then the edit screen. */
    private fun open() {
        // Projects are loaded before one is created; setCurrentProject then selects it by the same
        // name, and the activity is built only after that.
        projects.loadProjects()
        projects.createProject("Stage", 0)
        projects.setCurrentProject("Stage")
        edit = Robolectric.buildActivity(EditActivity::class.java, EditActivity.getIntent(RuntimeEnvironment.getApplication())).setup().also { controllers.add(it) }
        idle()
    }

    /**
     * Looks in the activity's fragment manager first, then in the child manager of each top-level
     * fragment, returning the first match or null when no fragment has the tag.
     */
    private fun dialog(tag: String): DialogFragment? =
        (edit.get().supportFragmentManager.findFragmentByTag(tag)
            ?: edit.get().supportFragmentManager.fragments.firstNotNullOfOrNull { it.childFragmentManager.findFragmentByTag(tag) }) as DialogFragment?

    private fun params() = dialog("ParamsElementDialogFragment") as ParamsElementDialogFragment

    /**
     * The layout that holds the element views on top of the grid.
     */
    private fun container() = edit.get().findViewById<ViewGroup>(R.id.edit_fragment_rl_container)

    /**
     * Only the direct children that are ElementViews, in child order; any other child of the
     * container is ignored.
     */
    private fun elementViews() = (0 until container().childCount).map { container().getChildAt(it) }.filterIsInstance<ElementView>()

    /** Taps a grid cell and picks the element type at [icon] in dialog_add_element. */
    private fun add(icon: Int, cell: Int = 0) {
        // The cell is an adapter position; the !! fails the test if that cell's holder is not laid
        // out.
        grid().findViewHolderForAdapterPosition(cell)!!.itemView.performClick()
        idle()
        // A full-screen dialog on a phone, a popup next to the cell on a tablet.
        val picker = (dialog("BaseFullScreenDialog")?.requireView() ?: shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView)
            .findViewById<RecyclerView>(R.id.dialog_add_element_rv_elements)
        // The picker offers 14 types; the first test's expected list follows the same positions 0
        // to 13.
        assertEquals(14, picker.adapter!!.itemCount)
        // Scrolled first, so the holder at icon exists before it is looked up.
        picker.scrollToPosition(icon)
        idle()
        val item = picker.findViewHolderForAdapterPosition(icon)!!.itemView
        // Records the resource the icon drawable was created from; the first test checks that all
        // 14 are different.
        pickedIcons.add(shadowOf(item.findViewById<ImageView>(R.id.cell_add_element_iv_logo).drawable).createdFromResId)
        item.performClick()
        idle()
    }

    /**
     * A fresh list for each test, since JUnit makes a new instance of the class per test method.
     */
    private val pickedIcons = mutableListOf<Int>()

    private fun grid() = edit.get().findViewById<RecyclerView>(R.id.edit_fragment_rv_cell_list)

    /**
     * Each params row is found by its own id, and the spinner is then found inside it by the id
     * shared across rows.
     */
    private fun spinner(id: Int) = params().requireView().findViewById<View>(id).findViewById<Spinner>(R.id.custom_item_params_dialog_sp)

    private fun select(id: Int, value: String) {
        val sp = spinner(id)
        // Position of the first adapter item equal to value; throws NoSuchElementException if the
        // spinner offers no such item.
        val pos = (0 until sp.adapter.count).first { sp.adapter.getItem(it) == value }
        sp.setSelection(pos)
        // Idled so that the selection listener has run before the next step.
        idle()
    }

    private fun click(fragment: DialogFragment, id: Int) {
        fragment.requireView().findViewById<View>(id).performClick()
        idle()
    }

    /** The part of an element view that the edit screen listens to (and tints on an overlap). */
    private fun touchTarget(view: View) =
        generateSequence(listOf(view)) { level -> level.filterIsInstance<ViewGroup>().flatMap { g -> (0 until g.childCount).map { g.getChildAt(it) } }.ifEmpty { null } }
            .flatten().first { shadowOf(it).onTouchListener != null }

    /** A touch event, given to the touch listener that the edit screen set on the element. */
    private fun touch(view: View, action: Int, x: Float, y: Float) {
        val target = touchTarget(view)
        val now = SystemClock.uptimeMillis()
        // Calls the listener directly instead of dispatching through the view tree, so it sees
        // exactly these coordinates.
        shadowOf(target).onTouchListener.onTouch(target, MotionEvent.obtain(now, now, action, x, y, 0))
        idle()
    }

    private fun tapElement(index: Int) {
        val view = elementViews()[index]
        // Down and up at the view's centre in container coordinates, e.g. x = 100 + 200 / 2 = 200
        // for a 200 px view at x 100.
        touch(view, MotionEvent.ACTION_DOWN, view.x + view.width / 2, view.y + view.height / 2)
        touch(view, MotionEvent.ACTION_UP, view.x + view.width / 2, view.y + view.height / 2)
    }

    private fun menuItem(id: Int) = edit.get().findViewById<Toolbar>(androidx.appcompat.R.id.action_bar).menu.findItem(id)

    /** The save item; the project file is written off the main thread, on leaving edit mode. */
    private fun save() {
        val before = fileContent()
        // Read before the click: "Save" means this click leaves edit mode and writes the file; any
        // other label means it returns to edit mode without writing.
        val writes = menuItem(R.id.save_menu_edit).actionView!!.findViewById<TextView>(R.id.custom_action_bar_save_title).text == "Save"
        menuItem(R.id.save_menu_edit).actionView!!.performClick()
        idle()
        // Waits only for a write that was not refused; a refused save shows CurrentDialog and
        // leaves the file unchanged, so waiting would fail.
        if (writes && dialog("CurrentDialog") == null) waitForFile { fileContent() != before }
    }

    private fun getString(id: Int, vararg args: Any) = RuntimeEnvironment.getApplication().getString(id, *args)

    /** The project as the file holds it, read through the SDK's parser (once the file is whole). */
    private fun savedProject(): Project {
        var project: Project? = null
        // Retries until the parser returns a project, so a half-written file is not read as the
        // result.
        waitForFile {
            project = projects.getProjectFromJson("Stage", fileContent())
            project != null
        }
        return project!!
    }

    private fun savedPage(page: Int = 0) = savedProject().pages[page]

    private fun waitForFile(done: () -> Boolean) {
        // At most 50 tries 100 ms apart, about 5 s, idling the main looper between them so
        // main-thread work posted by the background write also runs; after that the final
        // assertTrue fails the test.
        for (i in 0 until 50) {
            if (done()) return
            Thread.sleep(100)
            idle()
        }
        assertTrue(done())
    }

    private fun fileContent() = KoinContextHandler.get().get<FilesManager>().getFileContent("Stage")

    private fun actionBarSize(): Int {
        val tv = TypedValue()
        edit.get().theme.resolveAttribute(android.R.attr.actionBarSize, tv, true)
        // Converts the theme's complex actionBarSize dimension into pixels for the activity's
        // display metrics.
        return TypedValue.complexToDimensionPixelSize(tv.data, edit.get().resources.displayMetrics)
    }

    /** Drags element [index] one square to the left, as the edit screen measures a drag. */
    private fun dragLeft(index: Int) {
        val view = elementViews()[index]
        // Pixels per grid square, by integer division: a 200 px view of an element 2 squares wide
        // gives 100.
        val square = view.width / projects.getCurrentPage().elements[index].width
        // One y, the top bar height plus the view's top plus one square, is used for all three
        // events, so only x changes during the drag.
        val rawY = ScreenUtils.getTopBarHeight(edit.get()) + view.y + square
        touch(view, MotionEvent.ACTION_DOWN, view.x + view.width / 2, rawY)
        // The move goes to one pixel left of the view's left edge.
        touch(view, MotionEvent.ACTION_MOVE, view.x - 1, rawY)
        touch(view, MotionEvent.ACTION_UP, view.x, rawY)
    }

    private fun baseDialog() = dialog("CurrentDialog") as BaseDialogFragment

    private fun baseDialogTitle() = baseDialog().requireView().findViewById<TextView>(R.id.base_dialog_tv_title).text.toString()

    /**
     * The page name is read from the custom view set on the support action bar.
     */
    private fun pageName() = edit.get().supportActionBar!!.customView.findViewById<TextView>(R.id.action_bar_edit_tv_page_name).text.toString()

    private fun settings(itemId: Int) {
        // Clicking the settings item's action view opens the popup.
        menuItem(R.id.settings_menu_edit).actionView!!.performClick()
        idle()
        // AppCompat's PopupMenu shows its items in a list inside a PopupWindow.
        val list = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.let {
            // The popup content is either the ListView itself or contains one, found with the same
            // level-by-level walk as touchTarget.
            it as? ListView ?: generateSequence(listOf(it)) { l -> l.filterIsInstance<ViewGroup>().flatMap { g -> (0 until g.childCount).map { g.getChildAt(it) } }.ifEmpty { null } }
                .flatten().filterIsInstance<ListView>().first()
        }
        // Each list item is a MenuItem, so the position is found by matching itemId.
        val position = (0 until list.adapter.count).first { (list.adapter.getItem(it) as MenuItem).itemId == itemId }
        list.performItemClick(null, position, 0)
        idle()
    }

    /** Follows the activity that the edit screen started (itself again, after a page change). */
    private fun reopen() {
        // nextStartedActivity takes the started intent off the queue; the test fails if it does
        // not target EditActivity.
        val next = shadowOf(edit.get()).nextStartedActivity
        assertEquals(EditActivity::class.java.name, next.component?.className)
        restart(next)
    }

    private fun press(switch: SwitchCompat) {
        // The switch is held pressed during the click, as a finger would leave it, then released.
        switch.isPressed = true
        switch.performClick()
        switch.isPressed = false
        idle()
    }

    /**
     * Reads the fill colour of the GradientDrawable behind the cell's colour view; !! fails if no
     * colour was set on it.
     */
    private fun colourOf(cell: View) = (cell.findViewById<View>(R.id.cell_color_item_v).background as GradientDrawable).color!!.defaultColor

    @Test
    fun everyTypeOfThePickerIsAddedToTheTappedCellAndSaved() {
        open()
        // Pairs follow the picker's positions 0 to 13, each with the width and height in squares
        // that the new element must get.
        val expected = listOf(
            TypeElement.BUTTON to (1 to 1), TypeElement.BUTTON to (2 to 2), TypeElement.BUTTON to (2 to 1),
            TypeElement.COLOR_WHEEL to (4 to 4), TypeElement.FADER to (1 to 4), TypeElement.FADER to (4 to 1),
            TypeElement.GRADIENT_FADER to (4 to 1), TypeElement.COLOR_FADER to (4 to 1), TypeElement.FADER_COLLECTION to (3 to 4),
            TypeElement.NUMBER_SELECTOR to (3 to 1), TypeElement.SWATCH to (4 to 4), TypeElement.RGB_FADER to (2 to 4),
            TypeElement.LABEL to (2 to 1), TypeElement.IMAGE to (1 to 1)
        )
        // The view x first seen for each element x, so that later elements at the same element x
        // are compared with it.
        val placed = mutableMapOf<Int, Float>()
        expected.forEachIndexed { icon, (type, size) ->
            // The third cell of the top row: wide elements are shifted back inside the grid.
            add(icon, cell = 2)
            // The picker opens the element's dialog; Save places the element on the grid.
            click(params(), R.id.params_dialog_btn_positive)
            val element = projects.getCurrentPage().elements.last()
            assertEquals(type to size, element.type to (element.width to element.height))
            // Elements on the same first cell land on the same spot, whatever was shifted before
            // them (a label lies 4 px out, to centre its frame).
            val x = elementViews().single().x
            // Within 4 px of the first view placed at the same element x; the 4 px allows for the
            // label's offset.
            assertEquals(placed.getOrPut(element.x) { x }, x, 4f)
            // Each added element is deleted again so that the next one lands on a free grid.
            tapElement(0)
            // On an element already placed, the negative button removes it.
            click(params(), R.id.params_dialog_btn_negative)
            assertEquals(0, elementViews().size)
        }
        // A number selector saved with the dialog's defaults (its min/max spinners are read on Save)
        // reaches the project file through the save item.
        add(9)
        click(params(), R.id.params_dialog_btn_positive)
        save()
        val saved = savedPage().elements.single() as NumberSelector
        assertEquals(0 to 2000, saved.minValue to saved.maxValue)
        // Each type has its own icon.
        assertEquals(14, pickedIcons.distinct().size)
        println("Edit: the picker added all 14 types; the saved file holds ${savedPage().elements.map { it.type }}")
    }

    @Test
    fun configuredFieldsAreSavedAndShownAgainOnReopen() {
        open()
        // A button: title, trigger, zone, scene, size and flash.
        add(0)
        params().requireView().findViewById<EditText>(R.id.dialog_params_element_et_title).setText("Go")
        select(R.id.dialog_params_cip_trigger, "Scene")
        select(R.id.dialog_params_element_item_area, "Zone C")
        select(R.id.dialog_params_element_item_scene, "12")
        select(R.id.layout_params_button_cip_size, "Big")
        val flashSwitch = params().requireView().findViewById<SwitchCompat>(R.id.params_button_sc_flash_mode)
        val flash = !flashSwitch.isChecked
        press(flashSwitch)
        click(params(), R.id.params_dialog_btn_positive)
        // A number selector on zone letters: the lists run from A to Z.
        add(9, cell = 8)
        select(R.id.dialog_params_cip_trigger, "Zone Number")
        // Once the trigger is "Zone Number", the max list runs up to "Z".
        assertEquals("Z", spinner(R.id.params_dialog_cip_max_number).let { it.adapter.getItem(it.adapter.count - 1) })
        select(R.id.params_dialog_cip_min_number, "C")
        select(R.id.params_dialog_cip_max_number, "K")
        click(params(), R.id.params_dialog_btn_positive)
        save()

        val (button, selector) = savedPage().elements
        // "Zone C" is saved as "2" and "Big" as a 2 x 2 size.
        assertEquals(listOf("Go", "Scene", "2", "12", 2, 2, flash),
            listOf(button.title, button.triggerType.stringType, button.area, button.scene, button.width, button.height, (button as Button).isFlashMode))
        // Letters are saved as numbers: C as 2 and K as 10.
        assertEquals(listOf("Zone Number", 2, 10), listOf(selector.triggerType.stringType, (selector as NumberSelector).minValue, selector.maxValue))

        // Edit mode again; each element's dialog shows what was saved.
        save()
        tapElement(0)
        assertEquals("Go", params().requireView().findViewById<EditText>(R.id.dialog_params_element_et_title).text.toString())
        assertEquals(listOf("Scene", "Zone C", "12", "Big"), listOf(R.id.dialog_params_cip_trigger, R.id.dialog_params_element_item_area,
            R.id.dialog_params_element_item_scene, R.id.layout_params_button_cip_size).map { spinner(it).selectedItem })
        assertEquals(flash, params().requireView().findViewById<SwitchCompat>(R.id.params_button_sc_flash_mode).isChecked)
        // Dismissed directly, leaving the element unchanged, before the second element is tapped.
        params().dismiss()
        idle()
        tapElement(1)
        assertEquals(listOf("Zone Number", "C", "K"), listOf(R.id.dialog_params_cip_trigger, R.id.params_dialog_cip_min_number,
            R.id.params_dialog_cip_max_number).map { spinner(it).selectedItem })
        println("Edit: button and number selector settings saved and shown again")
    }

    @Test
    fun faderCollectionBanksPercentageAndStartingSceneAreSaved() {
        open()
        add(8)
        select(R.id.params_dialog_cip_nb_bank, "3")
        select(R.id.params_dialog_cip_starting_scene, "5")
        press(params().requireView().findViewById(R.id.params_fader_sc_percentage_mode))
        click(params(), R.id.params_dialog_btn_positive)
        save()
        val collection = savedPage().elements.single() as FaderCollection
        // Fader per bank keeps its default of 4; the starting scene is saved as the string "5".
        assertEquals(listOf(4, 3, "5", true), listOf(collection.faderPerBank, collection.nbBanks, collection.scene, collection.isPercent))
        save()
        tapElement(0)
        assertEquals(listOf("4", "3"), listOf(R.id.params_dialog_cip_fader_per_bank, R.id.params_dialog_cip_nb_bank).map { spinner(it).selectedItem })
        assertTrue(params().requireView().findViewById<SwitchCompat>(R.id.params_fader_sc_percentage_mode).isChecked)
    }

    @Test
    fun pickedColoursAreSavedAndShownInThePaletteAndTheGradientPreview() {
        open()
        add(5)
        val palette = params().requireView().findViewById<RecyclerView>(R.id.custom_color_item_rv)
        // The palette colour at position 6.
        palette.findViewHolderForAdapterPosition(6)!!.itemView.performClick()
        idle()
        click(params(), R.id.params_dialog_btn_positive)
        // Stored as a lowercase hex string with an ff alpha.
        assertEquals("#ffff4145", projects.getCurrentPage().elements.single().colorElement)
        tapElement(0)
        // The picked colour is shown framed by the selection border.
        val picked = params().requireView().findViewById<RecyclerView>(R.id.custom_color_item_rv).findViewHolderForAdapterPosition(6)!!.itemView
        assertEquals(Color.parseColor("#FF4145"), colourOf(picked))
        // The selected cell's background is the border drawable.
        assertEquals(R.drawable.rounded_border_view, shadowOf(picked.background).createdFromResId)
        click(params(), R.id.params_dialog_btn_negative)

        // A gradient fader's dialog shows its three colours in the preview cells.
        add(6)
        val wheel = params().requireView().findViewById<View>(R.id.params_cwci)
        // The default gradient colours of a new gradient fader, in preview order.
        assertEquals(listOf("#FFC134", "#FFFFFF", "#ACE9FF").map { Color.parseColor(it) },
            listOf(R.id.custom_wheel_color_item_first_color, R.id.custom_wheel_color_item_second_color, R.id.custom_wheel_color_item_third_color)
                .map { colourOf(wheel.findViewById(it)) })
    }

    @Test
    fun anElementIsDuplicatedAndDeletedFromItsDialog() {
        open()
        add(0)
        click(params(), R.id.params_dialog_btn_positive)
        tapElement(0)
        assertEquals("Delete", params().requireView().findViewById<android.widget.Button>(R.id.params_dialog_btn_negative).text.toString())
        // The copy is placed on the same squares as the original.
        click(params(), R.id.params_dialog_btn_duplicate)
        assertEquals(2, projects.getCurrentPage().elements.size)
        assertEquals(2, elementViews().size)
        // The copy lies on the original: saving is refused.
        save()
        // A refused save shows CurrentDialog, so save() returns without waiting.
        assertEquals(getString(R.string.cant_save_page_dialog_tv_title), baseDialogTitle())
        click(baseDialog(), R.id.base_dialog_positive_btn)
        tapElement(1)
        click(params(), R.id.params_dialog_btn_negative)
        assertEquals(1, elementViews().size)
        save()
        assertEquals(1, savedPage().elements.size)
    }

    @Test
    fun settingsMenuMakesDuplicatesRenamesAndDeletesPages() {
        open()
        settings(R.id.new_page)
        baseDialog().requireView().findViewById<EditText>(R.id.base_dialog_edit_text).setText("Lights")
        click(baseDialog(), R.id.base_dialog_positive_btn)
        // The new page is already in the file, without the save item being used.
        assertEquals(listOf("Page", "Lights"), savedProject().pages.map { it.pageName })
        // Creating the page restarted the edit screen, which now shows the new page.
        reopen()
        assertEquals("Lights", pageName())

        settings(R.id.rename_page)
        val name = baseDialog().requireView().findViewById<EditText>(R.id.base_dialog_edit_text)
        assertEquals("Lights", name.text.toString())
        name.setText("Spots")
        click(baseDialog(), R.id.base_dialog_positive_btn)
        // A rename updates the action bar in place, with no restart.
        assertEquals("Spots", pageName())

        settings(R.id.duplicate_page)
        click(baseDialog(), R.id.base_dialog_positive_btn)
        // The copy keeps the name "Spots" and comes after the page it copies.
        assertEquals(listOf("Page", "Spots", "Spots"), savedProject().pages.map { it.pageName })
        reopen()

        settings(R.id.delete_page)
        assertEquals(getString(R.string.delete_page_dialog_text, "Spots"), baseDialog().requireView().findViewById<TextView>(R.id.base_dialog_tv_text).text.toString())
        click(baseDialog(), R.id.base_dialog_positive_btn)
        assertEquals(2, savedProject().pages.size)
        // Deleting a page finishes the screen.
        assertTrue(edit.get().isFinishing)

        // Down to one page: that one can't be deleted.
        projects.deleteCurrentPage()
        restart()
        settings(R.id.delete_page)
        click(baseDialog(), R.id.base_dialog_positive_btn)
        assertEquals(getString(R.string.delete_page_tv_title_cannot_be_deleted), baseDialogTitle())
        assertEquals(1, savedProject().pages.size)
    }

    @Test
    fun resizingTheCellsAsksBeforeDeletingElementsOutside() {
        open()
        add(3)
        click(params(), R.id.params_dialog_btn_positive)
        settings(R.id.resize_cell)
        val resize = dialog("ResizeCellDialogFragment")!!
        // Segment 2 selects the LARGE size, as the sizeCell check at the end shows.
        resize.requireView().findViewById<ViewGroup>(R.id.dialog_resize_segmented_control).getChildAt(2).performClick()
        click(resize, R.id.dialog_resize_positive_btn)
        // The 4 x 4 colour wheel no longer fits the LARGE grid.
        assertEquals(getString(R.string.resize_cell_dialog_tv_delete_some_elements_title), baseDialogTitle())
        // Cancelling keeps both the wheel and the old size, 0.
        click(baseDialog(), R.id.base_dialog_negative_btn)
        assertEquals(1, projects.getCurrentPage().elements.size)
        assertEquals(0, projects.getCurrentPage().sizeCell)
        // after the cancel, a size at which the wheel fits leaves nothing to remove
        settings(R.id.resize_cell)
        dialog("ResizeCellDialogFragment")!!.requireView().findViewById<ViewGroup>(R.id.dialog_resize_segmented_control).getChildAt(0).performClick()
        click(dialog("ResizeCellDialogFragment")!!, R.id.dialog_resize_positive_btn)
        // Passes when no CurrentDialog exists or when it is not showing.
        assertTrue(dialog("CurrentDialog")?.dialog?.isShowing != true)
        assertEquals(1, projects.getCurrentPage().elements.size)

        settings(R.id.resize_cell)
        dialog("ResizeCellDialogFragment")!!.requireView().findViewById<ViewGroup>(R.id.dialog_resize_segmented_control).getChildAt(2).performClick()
        click(dialog("ResizeCellDialogFragment")!!, R.id.dialog_resize_positive_btn)
        // Confirming removes the wheel and applies LARGE.
        click(baseDialog(), R.id.base_dialog_positive_btn)
        assertEquals(0, projects.getCurrentPage().elements.size)
        assertEquals(GridManagerImpl.SquareType.LARGE.ordinal, projects.getCurrentPage().sizeCell)
        save()
        assertEquals(GridManagerImpl.SquareType.LARGE.ordinal, savedPage().sizeCell)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real image decoding
    fun theChosenPictureBecomesTheImageAndIsSaved() {
        open()
        // a 6 x 4 picture, the right half blue
        val file = File.createTempFile("picked", ".png").apply { deleteOnExit() }
        Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).apply {
            eraseColor(Color.RED)
            for (x in 3 until 6) for (y in 0 until 4) setPixel(x, y, Color.BLUE)
            // PNG compression is lossless, so the corner colours survive the round trip.
            file.outputStream().use { compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        add(13)
        // The select-image row's button starts a chooser for a result.
        params().requireView().findViewById<View>(R.id.params_dialog_cip_select_image).findViewById<View>(R.id.custom_item_params_dialog_btn).performClick()
        idle()
        val chooser = shadowOf(edit.get()).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.action)
        // Returns the temp file's Uri as the picked image.
        shadowOf(edit.get()).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        idle()

        val imageData = (projects.getSelectedElement() as ImageElement).imageData!!
        // imageData is Base64 without line breaks and decodes back to the 6 x 4 bitmap.
        val decoded = Base64.decode(imageData, Base64.NO_WRAP).let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        assertEquals(6 to 4, decoded.width to decoded.height)
        // Top-left (0,0) lies in the red half; bottom-right (5,3) lies in the blue half.
        assertEquals(Color.RED to Color.BLUE, decoded.getPixel(0, 0) to decoded.getPixel(5, 3))
        click(params(), R.id.params_dialog_btn_positive)
        save()
        assertEquals(imageData, (savedPage().elements.single() as ImageElement).imageData)
    }

    @Test
    fun saveTogglesTestModeAndLeavingUnsavedAsksToSaveOrDiscard() {
        open()
        add(0)
        click(params(), R.id.params_dialog_btn_positive)
        val title = menuItem(R.id.save_menu_edit).actionView!!.findViewById<TextView>(R.id.custom_action_bar_save_title)
        save()
        assertEquals("Edit", title.text.toString())
        // In test mode the cell grid is hidden and the elements run live.
        assertEquals(View.INVISIBLE, edit.get().findViewById<View>(R.id.edit_fragment_rv_cell_list).visibility)
        assertTrue(elementViews().single().isLiveMode())
        save()
        assertEquals("Save", title.text.toString())
        assertEquals(false, elementViews().single().isLiveMode())

        // An unsaved element, then Back: Discard drops it.
        add(0, cell = 8)
        click(params(), R.id.params_dialog_btn_positive)
        // Back with an unsaved element shows the not-saved dialog; its negative button discards.
        edit.get().onBackPressed()
        idle()
        assertEquals(getString(R.string.page_not_saved_dialog_tv_title), baseDialogTitle())
        click(baseDialog(), R.id.base_dialog_negative_btn)
        assertTrue(edit.get().isFinishing)
        // Only the element saved earlier remains.
        assertEquals(1, projects.getCurrentPage().elements.size)

        // Up with an unsaved element: Save writes it.
        restart()
        add(0, cell = 8)
        click(params(), R.id.params_dialog_btn_positive)
        // Up, sent as the home item, shows the same dialog; its positive button saves before
        // leaving.
        edit.get().onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        idle()
        click(baseDialog(), R.id.base_dialog_positive_btn)
        // Done once the file holds both buttons.
        waitForFile { savedPage().elements.size == 2 }
        assertTrue(edit.get().isFinishing)
    }

    @Test
    fun draggingMovesBySquaresAndAnOverlapBlocksSaving() {
        open()
        add(0)
        click(params(), R.id.params_dialog_btn_positive)
        // Three buttons land on cells 0, 2 and 3, giving x values 0, 2 and 3.
        add(0, cell = 2)
        click(params(), R.id.params_dialog_btn_positive)
        // A third button, last in the list, away from the others.
        add(0, cell = 3)
        click(params(), R.id.params_dialog_btn_positive)
        // One square to the left: the second button lands next to the first.
        dragLeft(1)
        assertEquals(1, projects.getCurrentPage().elements[1].x)
        save()
        assertEquals(listOf(0, 1, 3), savedPage().elements.map { it.x })
        // Back into edit mode for the next drag.
        save()
        // One more: it lies on the first, turns pink, and the page can't be saved.
        dragLeft(1)
        assertEquals(0, projects.getCurrentPage().elements[1].x)
        val pink = RuntimeEnvironment.getApplication().getColor(R.color.light_pink)
        // The overlapping button's touch target is tinted light pink with MULTIPLY.
        assertEquals(PorterDuffColorFilter(pink, PorterDuff.Mode.MULTIPLY), touchTarget(elementViews()[1]).background.colorFilter)
        // Moving the last button, which overlaps nothing, doesn't lift that block.
        dragLeft(2)
        assertEquals(2, projects.getCurrentPage().elements[2].x)
        save()
        assertEquals(getString(R.string.cant_save_page_dialog_tv_title), baseDialogTitle())
        // The file still holds the last saved positions.
        assertEquals(listOf(0, 1, 3), savedPage().elements.map { it.x })
    }

    @Test
    fun aLabelIsResizedByDraggingItsRightAndTopEdges() {
        open()
        // On the second row.
        add(12, cell = (grid().layoutManager as GridLayoutManager).spanCount)
        click(params(), R.id.params_dialog_btn_positive)
        tapElement(0)
        // The edit button puts the label into resize mode, shown by the "Done" label.
        params().requireView().findViewById<View>(R.id.params_dialog_cip_edit).findViewById<View>(R.id.custom_item_params_dialog_btn).performClick()
        idle()
        val title = menuItem(R.id.save_menu_edit).actionView!!.findViewById<TextView>(R.id.custom_action_bar_save_title)
        assertEquals("Done", title.text.toString())
        val label = elementViews()[0]
        // The label's vertical centre plus the action bar height.
        val y = label.y + label.height / 2 + actionBarSize()
        // Down 2 px inside the right edge, then a move half a width past it: the width goes from 2
        // to 3.
        touch(label, MotionEvent.ACTION_DOWN, label.x + label.width - 2, y)
        touch(label, MotionEvent.ACTION_MOVE, label.x + label.width + label.width / 2, y)
        assertEquals(3, projects.getCurrentPage().elements[0].width)
        // Dragged out twice more, it stops at the last of the 4 columns.
        repeat(2) {
            touch(label, MotionEvent.ACTION_DOWN, label.x + label.width - 2, y)
            touch(label, MotionEvent.ACTION_MOVE, label.x + label.width + label.width / 2, y)
        }
        assertTrue(label.x + label.layoutParams.width <= grid().width)
        assertEquals(4, projects.getCurrentPage().elements[0].width)
        // The top edge dragged up a square: the label grows up to the first row.
        touch(label, MotionEvent.ACTION_DOWN, label.x + label.width / 2, label.y + 2 + actionBarSize())
        touch(label, MotionEvent.ACTION_MOVE, label.x + label.width / 2, ScreenUtils.getTopBarHeight(edit.get()) + label.y - 1)
        assertEquals(listOf(0, 2), projects.getCurrentPage().elements[0].let { listOf(it.y, it.height) })
        // The first save() leaves resize mode back to edit mode ("Save"); the second writes the
        // file.
        save()
        assertEquals("Save", title.text.toString())
        save()
        assertEquals(listOf(4, 2, 0), savedPage().elements[0].let { listOf(it.width, it.height, it.y) })
    }

    @Test
    fun anImageDraggedUpByItsBottomEdgeKeepsItsOnlyRow() {
        open()
        // On the second row.
        add(13, cell = (grid().layoutManager as GridLayoutManager).spanCount)
        click(params(), R.id.params_dialog_btn_positive)
        tapElement(0)
        params().requireView().findViewById<View>(R.id.params_dialog_cip_edit).findViewById<View>(R.id.custom_item_params_dialog_btn).performClick()
        idle()
        // The bottom edge of the one-square image dragged up past its only row: it keeps that row.
        val image = elementViews()[0]
        // Down 2 px inside the bottom edge, then a move to 1 px above the top edge; the image
        // keeps y 1 and a height of 1.
        touch(image, MotionEvent.ACTION_DOWN, image.x + image.width / 2, image.y + image.height - 2 + actionBarSize())
        touch(image, MotionEvent.ACTION_MOVE, image.x + image.width / 2, ScreenUtils.getTopBarHeight(edit.get()) + image.y - 1)
        assertEquals(listOf(1, 1, 1), projects.getCurrentPage().elements[0].let { listOf(it.width, it.height, it.y) })
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    fun onATabletThePickerIsAPopupAndTheElementIsAdded() {
        open()
        add(1)
        // On sw600dp the picker is a popup, so no full-screen dialog is present.
        assertEquals(null, dialog("BaseFullScreenDialog"))
        click(params(), R.id.params_dialog_btn_positive)
        assertEquals(2 to 2, projects.getCurrentPage().elements.single().let { it.width to it.height })
        assertEquals(1, elementViews().size)
    }
}

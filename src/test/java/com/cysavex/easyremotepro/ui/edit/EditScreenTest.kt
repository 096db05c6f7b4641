package com.cysavex.easyremotepro.ui.edit

import android.os.Looper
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
import com.cysavex.remotesdk.models.Element
import com.cysavex.remotesdk.models.Element.TypeElement
import com.cysavex.remotesdk.models.FaderCollection
import com.cysavex.remotesdk.models.NumberSelector
import com.cysavex.remotesdk.models.Project
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The edit screen of a project opened as the program does (project file made through the SDK's
 * ProjectsManager, made current, then EditActivity as ProjectsFragment starts it), driven through
 * its views, and the project file read back.
 */
@RunWith(RobolectricTestRunner::class)
class EditScreenTest {

    private lateinit var edit: ActivityController<EditActivity>
    private val projects get() = KoinContextHandler.get().get<ProjectsManager>()

    @After
    fun stopKoinAfterTest() {
        stopKoin()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun open(): EditActivity {
        projects.loadProjects()
        projects.createProject("Stage", 0)
        projects.setCurrentProject("Stage")
        edit = Robolectric.buildActivity(EditActivity::class.java, EditActivity.getIntent(RuntimeEnvironment.getApplication())).setup()
        idle()
        return edit.get()
    }

    /** The project as the file holds it, read through the SDK's parser. */
    private fun savedPage(page: Int = 0): com.cysavex.remotesdk.models.Page {
        val json = KoinContextHandler.get().get<FilesManager>().getFileContent("Stage")
        return projects.getProjectFromJson("Stage", json)!!.pages[page]
    }

    private fun dialog(tag: String): DialogFragment? =
        (edit.get().supportFragmentManager.findFragmentByTag(tag)
            ?: edit.get().supportFragmentManager.fragments.firstNotNullOfOrNull { it.childFragmentManager.findFragmentByTag(tag) }) as DialogFragment?

    private fun params() = dialog("ParamsElementDialogFragment") as ParamsElementDialogFragment

    private fun container() = edit.get().findViewById<ViewGroup>(R.id.edit_fragment_rl_container)

    private fun elementViews() = (0 until container().childCount).map { container().getChildAt(it) }.filterIsInstance<ElementView>()

    /** Taps a grid cell and picks the element type at [icon] in dialog_add_element. */
    private fun add(icon: Int, cell: Int = 0) {
        val grid = edit.get().findViewById<RecyclerView>(R.id.edit_fragment_rv_cell_list)
        grid.findViewHolderForAdapterPosition(cell)!!.itemView.performClick()
        idle()
        val picker = dialog("BaseFullScreenDialog")!!.requireView().findViewById<RecyclerView>(R.id.dialog_add_element_rv_elements)
        assertEquals(14, picker.adapter!!.itemCount)
        picker.scrollToPosition(icon)
        idle()
        picker.findViewHolderForAdapterPosition(icon)!!.itemView.performClick()
        idle()
    }

    private fun spinner(id: Int) = params().requireView().findViewById<View>(id).findViewById<Spinner>(R.id.custom_item_params_dialog_sp)

    private fun select(id: Int, value: String) {
        val sp = spinner(id)
        val pos = (0 until sp.adapter.count).first { sp.adapter.getItem(it) == value }
        sp.setSelection(pos)
        idle()
    }

    private fun click(fragment: DialogFragment, id: Int) {
        fragment.requireView().findViewById<View>(id).performClick()
        idle()
    }

    /** A finger pressed and lifted on the element: the element's own touch listener gets it. */
    private fun touch(view: View, action: Int, x: Float, y: Float) {
        val target = generateSequence(listOf(view)) { level -> level.filterIsInstance<ViewGroup>().flatMap { g -> (0 until g.childCount).map { g.getChildAt(it) } }.ifEmpty { null } }
            .flatten().first { shadowOf(it).onTouchListener != null }
        val now = SystemClock.uptimeMillis()
        shadowOf(target).onTouchListener.onTouch(target, MotionEvent.obtain(now, now, action, x, y, 0))
        idle()
    }

    private fun tapElement(index: Int) {
        val view = elementViews()[index]
        touch(view, MotionEvent.ACTION_DOWN, view.x + view.width / 2, view.y + view.height / 2)
        touch(view, MotionEvent.ACTION_UP, view.x + view.width / 2, view.y + view.height / 2)
    }

    private fun menuItem(id: Int) = edit.get().findViewById<Toolbar>(androidx.appcompat.R.id.action_bar).menu.findItem(id)

    /** The save item; the project file is written off the main thread. */
    private fun save() {
        val before = KoinContextHandler.get().get<FilesManager>().getFileContent("Stage")
        menuItem(R.id.save_menu_edit).actionView!!.performClick()
        idle()
        for (i in 0 until 50) {
            if (KoinContextHandler.get().get<FilesManager>().getFileContent("Stage") != before) break
            Thread.sleep(100)
            idle()
        }
    }

    @Test
    fun everyTypeOfThePickerIsAddedToTheTappedCellAndSaved() {
        open()
        val expected = listOf(
            TypeElement.BUTTON to (1 to 1), TypeElement.BUTTON to (2 to 2), TypeElement.BUTTON to (2 to 1),
            TypeElement.COLOR_WHEEL to (4 to 4), TypeElement.FADER to (1 to 4), TypeElement.FADER to (4 to 1),
            TypeElement.GRADIENT_FADER to (4 to 1), TypeElement.COLOR_FADER to (4 to 1), TypeElement.FADER_COLLECTION to (3 to 4),
            TypeElement.NUMBER_SELECTOR to (3 to 1), TypeElement.SWATCH to (4 to 4), TypeElement.RGB_FADER to (2 to 4),
            TypeElement.LABEL to (2 to 1), TypeElement.IMAGE to (1 to 1)
        )
        expected.forEachIndexed { icon, (type, size) ->
            add(icon)
            // The picker opens the element's dialog; Save places the element on the grid.
            click(params(), R.id.params_dialog_btn_positive)
            val element = projects.getCurrentPage().elements.last()
            assertEquals(type to size, element.type to (element.width to element.height))
            assertEquals(1, elementViews().size)
            // Each added element is deleted again so that the next one lands on a free grid.
            tapElement(0)
            click(params(), R.id.params_dialog_btn_negative)
            assertEquals(0, elementViews().size)
        }
        // A number selector saved with the dialog's defaults (its min/max spinners are read on Save)
        // reaches the project file through the save item.
        add(9)
        click(params(), R.id.params_dialog_btn_positive)
        save()
        val saved = savedPage().elements.single() as NumberSelector
        assertEquals(0 to 100, saved.minValue to saved.maxValue)
        println("Edit: the picker added all 14 types; the saved file holds ${savedPage().elements.map { it.type }}")
    }
}

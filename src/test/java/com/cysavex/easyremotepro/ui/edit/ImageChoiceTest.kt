package com.cysavex.easyremotepro.ui.edit

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.util.Base64
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.cysavex.easyremotepro.R
import com.cysavex.easyremotepro.ui.edit.dialogs.ParamsElementDialogFragment
import com.cysavex.remotesdk.data.ProjectsManager
import com.cysavex.remotesdk.files.FilesManager
import com.cysavex.remotesdk.models.ImageElement
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The image element's picture, chosen through the system's chooser (real image decoding: NATIVE graphics). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageChoiceTest {

    @After
    fun tearDown() = stopKoin()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun theChosenPictureBecomesTheImageAndIsSaved() {
        val projects = KoinContextHandler.get().get<ProjectsManager>()
        projects.loadProjects()
        projects.createProject("Stage", 0)
        projects.setCurrentProject("Stage")
        val controller = Robolectric.buildActivity(EditActivity::class.java, EditActivity.getIntent(RuntimeEnvironment.getApplication())).setup()
        val edit = controller.get()
        idle()
        // a 6 x 4 picture, the right half blue
        val file = File.createTempFile("picked", ".png").apply { deleteOnExit() }
        Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).apply {
            eraseColor(Color.RED)
            for (x in 3 until 6) for (y in 0 until 4) setPixel(x, y, Color.BLUE)
            file.outputStream().use { compress(Bitmap.CompressFormat.PNG, 100, it) }
        }

        edit.findViewById<RecyclerView>(R.id.edit_fragment_rv_cell_list).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()
        val picker = (edit.supportFragmentManager.findFragmentByTag("BaseFullScreenDialog") as DialogFragment).requireView().findViewById<RecyclerView>(R.id.dialog_add_element_rv_elements)
        picker.scrollToPosition(13)
        idle()
        picker.findViewHolderForAdapterPosition(13)!!.itemView.performClick()
        idle()
        val params = edit.supportFragmentManager.fragments.firstNotNullOf { it.childFragmentManager.findFragmentByTag(ParamsElementDialogFragment.TAG) } as ParamsElementDialogFragment
        params.requireView().findViewById<View>(R.id.params_dialog_cip_select_image).findViewById<View>(R.id.custom_item_params_dialog_btn).performClick()
        idle()
        val chooser = shadowOf(edit).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.action)
        shadowOf(edit).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        idle()

        val imageData = (projects.selectedElement as ImageElement).imageData!!
        val decoded = Base64.decode(imageData, Base64.NO_WRAP).let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        assertEquals(6 to 4, decoded.width to decoded.height)
        assertEquals(Color.RED to Color.BLUE, decoded.getPixel(0, 0) to decoded.getPixel(5, 3))

        params.requireView().findViewById<View>(R.id.params_dialog_btn_positive).performClick()
        edit.findViewById<Toolbar>(androidx.appcompat.R.id.action_bar).menu.findItem(R.id.save_menu_edit).actionView!!.performClick()
        val saved = { KoinContextHandler.get().get<FilesManager>().getFileContent("Stage")?.contains(imageData) == true }
        for (i in 0 until 50) if (!saved()) { Thread.sleep(100); idle() }
        assertTrue(saved())
        controller.pause().stop().destroy()
    }
}

/*
 * Round-trips projects through ProjectsManagerImpl backed by FilesManagerImpl in the test
 * application's storage. One manager saves, and a second reads the same files, so the tests see
 * only what persisted. A project is created and made current, then filled through addElement,
 * saveDevice and addPage, which act on the current project and page; saveCurrentProject writes it
 * out. Old-format JSON is parsed directly with getProjectFromJson.
 */
package com.cysavex.remotesdk

import com.cysavex.remotesdk.data.ProjectsManagerImpl
import com.cysavex.remotesdk.devices.models.Dina
import com.cysavex.remotesdk.files.FilesManagerImpl
import com.cysavex.remotesdk.models.Button
import com.cysavex.remotesdk.models.Element
import com.cysavex.remotesdk.models.Fader
import com.cysavex.remotesdk.models.FaderCollection
import com.cysavex.remotesdk.models.GradientFader
import android.graphics.Color
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import java.net.InetAddress

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ProjectsManagerTest {
    /**
     * Each call builds a fresh manager over the same application files, so nothing carries over in
     * memory from the saving manager to the loading one.
     */
    private fun newManager() =
        ProjectsManagerImpl(FilesManagerImpl(RuntimeEnvironment.getApplication(), FilesManagerImpl.AppName.EASY_REMOTE_PRO))

    @Test
    fun savedProjectLoadsWithItsPagesElementsAndDevice() {
        val manager = newManager()
        manager.loadProjects()
        assertTrue(manager.createProject("Show", 2))
        manager.setCurrentProject("Show")
        // Lands on the first page, which createProject names Page.
        manager.addElement(Button(1, 0, 0, 2, 1, 0).apply { isFlashMode = false; scene = "3"; area = "1" })
        // The device is saved while the first page is current, and is read back from pages[0].
        manager.saveDevice(Dina("Stand-in", InetAddress.getByName("127.0.0.2"), 2431, 123456))
        // addPage makes the new page current, so the next two elements land on page index 1.
        manager.addPage("Second", 1)
        manager.addElement(Fader(2, 1, 2, 1, 4, 200))
        // Colours without an alpha byte keep their RGB digits
        manager.addElement(GradientFader(3, 2, 0, 1, 1, 0).apply { colors = intArrayOf(0x00FF0000, 0x000000FF) })
        manager.saveCurrentProject()

        // A second manager that reads the files written above.
        val loaded = newManager()
        loaded.loadProjects()
        val pages = loaded.getProjectWithName("Show").pages
        assertEquals(listOf("Page", "Second"), pages.map { it.pageName })
        val button = pages[0].elements.single() as Button
        assertFalse(button.isFlashMode)
        assertEquals("3", button.scene)
        val fader = pages[1].elements[0] as Fader
        assertEquals(Element.TypeElement.FADER, fader.type)
        assertEquals(200, fader.value)
        // 0x00FF0000 and 0x000000FF come back as Color.RED and Color.BLUE, that is, with a full
        // alpha byte.
        assertArrayEquals(intArrayOf(Color.RED, Color.BLUE), (pages[1].elements[1] as GradientFader).colors)
        val device = pages[0].device as Dina
        assertEquals(123456, device.serial)
        assertEquals(2431, device.port)
        // ipString gives the address back in dotted form.
        assertEquals("127.0.0.2", device.ipString)
    }

    @Test
    fun openingAnotherProjectSelectsItsFirstPage() {
        val manager = newManager()
        manager.loadProjects()
        assertTrue(manager.createProject("Two pages", 2))
        manager.setCurrentProject("Two pages")
        manager.addPage("Second", 1)
        assertTrue(manager.createProject("One page", 2))

        // Second was the current page in the other project. Opening One page must select that
        // project's own first page, named Page.
        manager.setCurrentProject("One page")
        assertEquals("Page", manager.getCurrentPage().pageName)
    }

    @Test
    fun oldFileKeepsFadersPerBankAndGradientColours() {
        // an older file: camel-case faderPerBank and a trigger name this version does not list, and a
        // gradient fader with no trigger and decimal colours (red, blue)
        val json = """{"pages":[{"id":0,"page_name":"Page","size_cell":2,"elements":[{"id":1,
            "element_type":"FADER_COLLECTION","x":0,"y":0,"width":4,"height":2,"value":0,"title":"Bank",
            "trigger_type":"Dimmer","scene":"1","area":"","faderPerBank":4,"nb_of_banks":2},{"id":2,
            "element_type":"GRADIENT_FADER","x":0,"y":2,"width":4,"height":1,"value":0,"title":"Hue",
            "scene":"1","area":"","colors":["-65536","-16776961"]}]}]}"""
        // Parsed straight from the text, without loading project files. !! fails the test if
        // parsing gives null.
        val project = newManager().getProjectFromJson("Old", json)!!
        val collection = project.pages[0].elements[0] as FaderCollection
        // Both nb_of_banks 2 and the camel-case faderPerBank 4 are read.
        assertEquals(listOf(2, 4), listOf(collection.nbBanks, collection.faderPerBank))
        val gradient = project.pages[0].elements[1] as GradientFader
        // The decimal strings are signed ARGB ints: -65536 is 0xFFFF0000, red, and -16776961 is
        // 0xFF0000FF, blue.
        assertEquals(listOf(Color.RED, Color.BLUE), gradient.colors.toList())
    }
}

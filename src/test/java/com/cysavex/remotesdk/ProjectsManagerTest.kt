package com.cysavex.remotesdk

import com.cysavex.remotesdk.data.ProjectsManagerImpl
import com.cysavex.remotesdk.devices.models.Dina
import com.cysavex.remotesdk.files.FilesManagerImpl
import com.cysavex.remotesdk.models.Button
import com.cysavex.remotesdk.models.Element
import com.cysavex.remotesdk.models.Fader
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
    private fun newManager() =
        ProjectsManagerImpl(FilesManagerImpl(RuntimeEnvironment.getApplication(), FilesManagerImpl.AppName.EASY_REMOTE_PRO))

    @Test
    fun savedProjectLoadsWithItsPagesElementsAndDevice() {
        val manager = newManager()
        manager.loadProjects()
        assertTrue(manager.createProject("Show", 2))
        manager.setCurrentProject("Show")
        manager.addElement(Button(1, 0, 0, 2, 1, 0).apply { isFlashMode = false; scene = "3"; area = "1" })
        manager.saveDevice(Dina("Stand-in", InetAddress.getByName("127.0.0.2"), 2431, 123456))
        manager.addPage("Second", 1)
        manager.addElement(Fader(2, 1, 2, 1, 4, 200))
        manager.saveCurrentProject()

        val loaded = newManager()
        loaded.loadProjects()
        val pages = loaded.getProjectWithName("Show").pages
        assertEquals(listOf("Page", "Second"), pages.map { it.pageName })
        val button = pages[0].elements.single() as Button
        assertFalse(button.isFlashMode)
        assertEquals("3", button.scene)
        val fader = pages[1].elements.single() as Fader
        assertEquals(Element.TypeElement.FADER, fader.type)
        assertEquals(200, fader.value)
        val device = pages[0].device as Dina
        assertEquals(123456, device.serial)
        assertEquals(2431, device.port)
        assertEquals("127.0.0.2", device.ipString)
    }
}

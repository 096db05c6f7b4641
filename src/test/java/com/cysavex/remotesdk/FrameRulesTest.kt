/*
 * Checks how the remote SDK turns raw device bytes into frames and values. StreamPacketiser splits
 * a byte stream into whole frames, and Dina and Siudi7 decode scene status replies into listener
 * commands and scene and zone ids. NumberSelector routes a number into its scene or area text. The
 * Dina tests share sceneStatus, a 40-byte reply made of the 8-byte id, two type bytes, eight zero
 * bytes and 22 status bytes.
 */
package com.cysavex.remotesdk

import com.cysavex.remotesdk.commands.TriggerType
import com.cysavex.remotesdk.devices.StreamPacketiser
import com.cysavex.remotesdk.devices.models.Dina
import com.cysavex.remotesdk.devices.models.SceneDevice
import com.cysavex.remotesdk.devices.models.Siudi7
import com.cysavex.remotesdk.devices.models.ZoneDevice
import com.cysavex.remotesdk.models.NumberSelector
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.net.InetAddress
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class FrameRulesTest {
    /**
     * The 8-byte device id that begins every Dina frame built in this class.
     */
    private val id = "Dina__1A".toByteArray()

    // scene status of scene index 2: running, dimmer 0x8080, speed 3000, colour R 0xFFFF, G 0, B 0
    private val sceneStatus = id + byteArrayOf(0x0B, 0x01) + ByteArray(8) + byteArrayOf(1, 0, 40, 0, 2, 0, 4,
        0, 1, 1, 0x80.toByte(), 0x80.toByte(), 2, 0xB8.toByte(), 0x0B, 3, -1, -1, 0, 0, 0, 0)

    @Test
    fun packetiserSkipsNoiseAndWaitsForWholeFrames() {
        val packetiser = StreamPacketiser("Dina__1A")
        val salt = "LSAG_ALL".toByteArray() + byteArrayOf(0x47, 0) + ByteArray(44) { it.toByte() }
        // Three noise bytes come first. Then comes the 54-byte poll frame (8-byte tag, two bytes
        // and 44 counting bytes), then only the first 30 of the 40 scene status bytes.
        packetiser.onDataReceived(byteArrayOf(1, 2, 3) + salt + sceneStatus.copyOf(30))
        // Each read of packet hands out one complete frame. The second read is null because only
        // 30 of the scene frame's 40 bytes have arrived.
        assertArrayEquals(salt, packetiser.packet)
        assertNull(packetiser.packet)
        // The last 10 bytes complete the 30 already held, so the whole 40-byte frame comes out
        // unchanged.
        packetiser.onDataReceived(sceneStatus.copyOfRange(30, 40))
        assertArrayEquals(sceneStatus, packetiser.packet)
    }

    @Test
    fun sceneStatusValuesReachTheListener() {
        val dina = Dina("Stand-in", null, 2431, 1)
        val listener = RecordingListener()
        dina.listener = listener
        dina.manageSceneStatusReply(sceneStatus)
        // The decoded values reach the listener as one command list. poll waits up to a second,
        // and !! fails the test if nothing came.
        val commands = listener.values.poll(1, TimeUnit.SECONDS)!!
        // 128 and 127 are what the reply's dimmer 0x8080 and speed 3000 (bytes 0xB8, 0x0B) become
        // as command values.
        assertEquals(128, commands.single { it.triggerType == TriggerType.SCENE_DIMMER }.value)
        assertEquals(127, commands.single { it.triggerType == TriggerType.SCENE_SPEED }.value)
        // the reported colour as opaque ARGB, as the swatch matches it
        assertEquals(0xFFFF0000.toInt(), commands.single { it.triggerType == TriggerType.SCENE_COLOR }.value)
    }

    @Test
    fun stoppedSceneOfTheSecondZoneIsNoLongerCurrent() {
        val dina = Dina("Stand-in", null, 2431, 1)
        // the second zone's scenes have the device's indexes 3 and 4
        dina.zonesList = mutableListOf(ZoneDevice(0), ZoneDevice(1))
        (0..4).forEach { dina.zonesList[if (it < 3) 0 else 1].scenes.add(SceneDevice(it)) }
        // A status reply naming device scene 3. Its last byte is 1 when running and 2 when
        // stopped.
        fun state(running: Boolean) = id + byteArrayOf(0x0B, 0x01) + ByteArray(8) + byteArrayOf(1, 0, 40, 0, 3, 0, 1, 0, if (running) 1 else 2)
        dina.manageSceneStatusReply(state(true))
        // Index 3 is the first scene of the second zone, and both the device's sceneId and that
        // zone's currentScene read 1 for it.
        assertEquals(listOf(1, 1), listOf(dina.sceneId.toInt(), dina.zonesList[1].currentScene))
        dina.manageSceneStatusReply(state(false))
        // Once the same scene reports stopped, both drop back to 0.
        assertEquals(listOf(0, 0), listOf(dina.sceneId.toInt(), dina.zonesList[1].currentScene))
    }

    @Test
    fun siudi7ReplyOfAHighZoneGivesItsSceneAndZone() {
        val siudi = Siudi7("Stand-in", null, 2431, 1)
        // scene index 144 = zone 2, scene 44
        siudi.onReceiveData(InetAddress.getLoopbackAddress(), "Siudi_7B".toByteArray() + byteArrayOf(0x6D, 0, 0x90.toByte(), 0) + ByteArray(11))
        assertEquals(listOf(44, 2), listOf(siudi.sceneId.toInt(), siudi.areaId))
    }

    @Test
    fun numberSelectorKeepsItsValueAndSetsSceneOrZone() {
        val selector = NumberSelector(1, 0, 0, 1, 1, 0)
        // Before triggerType is changed, setting value writes the number to scene as text.
        selector.value = 4
        assertEquals(4, selector.value)
        assertEquals("4", selector.scene)
        // With ZONE_NUMBER the same setter writes area instead.
        selector.triggerType = TriggerType.ZONE_NUMBER
        selector.value = 2
        assertEquals("2", selector.area)
    }
}

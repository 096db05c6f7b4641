/*
 * Runs device classes over real sockets against StandIn, reached through its address, UDP and TCP
 * ports and awaitLine. RecordingListener receives the callbacks, and tests poll its queues with
 * timeouts so a missing reply fails instead of hanging. EnumeratorManager's port and broadcast
 * addresses are static, so they are read when the instance is built and put back in tearDown. The
 * connected tests all start with connect, a refused empty-password login, then authenticate with a
 * chosen password.
 */
package com.cysavex.remotesdk

import com.cysavex.remotesdk.commands.CommandsManagerImpl
import com.cysavex.remotesdk.devices.DeviceManagerImpl
import com.cysavex.remotesdk.devices.models.Dina
import com.cysavex.remotesdk.devices.models.Stick2
import com.cysavex.remotesdk.enumerator.EnumeratorManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.net.DatagramSocket
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DeviceNetworkTest {
    /**
     * A new one per test, closed in tearDown.
     */
    private val standIn = StandIn()
    private val listener = RecordingListener()
    // discovery's addresses as the test found them (surefire points them at loopback)
    private val foundPort = EnumeratorManager.enumPort
    private val foundBroadcastIp = EnumeratorManager.broadcastIp
    private val foundSubnetBroadcastIp = EnumeratorManager.subnetBroadcastIp

    @After
    fun tearDown() {
        standIn.close()
        EnumeratorManager.enumPort = foundPort
        EnumeratorManager.broadcastIp = foundBroadcastIp
        EnumeratorManager.subnetBroadcastIp = foundSubnetBroadcastIp
    }

    private fun connectedDina(password: String): Dina {
        // The serial 123456 is the value discovery reports back in discoveryFindsTheStandIn.
        val dina = Dina("Stand-in", standIn.address, standIn.tcpPort, 123456)
        dina.listener = listener
        dina.connect()
        // the first login goes with an empty password
        assertEquals(false, listener.authResults.poll(10, TimeUnit.SECONDS))
        // The result of this login is not read here; callers poll authResults for it.
        dina.authenticate(password)
        return dina
    }

    @Test
    fun discoveryFindsTheStandIn() {
        EnumeratorManager.enumPort = standIn.udpPort
        // Both broadcast targets point at loopback, where StandIn's UDP port listens; the device
        // found must report this address.
        EnumeratorManager.broadcastIp = "127.0.0.2"
        EnumeratorManager.subnetBroadcastIp = "127.0.0.2"
        val manager = DeviceManagerImpl()
        manager.setListener(listener)
        manager.enumerate(arrayListOf())
        // The poll result is ignored: it waits up to 20 seconds, then single() fails unless
        // exactly one device was found.
        listener.enumerationEnded.poll(20, TimeUnit.SECONDS)
        val device = manager.getDevicesList().single()
        assertTrue(device is Dina)
        assertEquals(123456, device.serial)
        assertEquals(standIn.tcpPort, device.port)
        assertEquals("127.0.0.2", device.inetAddress?.hostAddress)
        assertEquals(2.0f, device.firmwareVersion)
    }

    @Test
    fun loginSucceedsWithThePasswordAndFailsWithAnother() {
        val dina = connectedDina("0000")
        // "0000" is refused; the retry with "1234" below is accepted.
        assertEquals(false, listener.authResults.poll(10, TimeUnit.SECONDS))
        dina.authenticate("1234")
        assertEquals(true, listener.authResults.poll(10, TimeUnit.SECONDS))
        assertTrue(dina.isAuthenticated())
        dina.disconnect()
    }

    @Test
    fun sceneTriggerAndDimmerReachTheStandIn() {
        val dina = connectedDina("1234")
        // the show file has been read once the scene statuses are asked for
        standIn.awaitLine("SCENE_STATUS")
        val manager = DeviceManagerImpl()
        manager.setListener(listener)
        manager.setCurrentDevice(dina)
        val commands = CommandsManagerImpl(manager)
        // Filled with a value and a trigger type, always for scene "2", area "0".
        val json = """{"id":1,"value":%d,"trigger_type":"%s","scene":"2","area":"0","page":0}"""

        commands.receiveCommand(json.format(0, "SCENE"), CommandsManagerImpl.ElementStatus.END)
        // awaitLine returns the matched line, which is passed as the assertion message so a
        // failure shows what arrived.
        val start = standIn.awaitLine("TRIGGER")
        assertTrue(start, start.contains("scene=1 zone=0 command=1 START params=01 00 64"))
        assertTrue(start, start.contains("bytes=44 69 6E 61 5F 5F 31 41 0A 01"))

        commands.receiveCommand(json.format(128, "SCENE_DIMMER"), CommandsManagerImpl.ElementStatus.END)
        // asked for while 128 waits for its status, it goes out with that status
        dina.sendSceneDimmer(2, 0, 200)
        val dimmer = standIn.awaitLine("TRIGGER")
        // 128 of 255 → 0x8080 of 0xFFFF
        assertTrue(dimmer, dimmer.contains("command=5 DIMMER value=32896 params=01 00 00 80 80"))
        assertTrue(standIn.awaitLine("TRIGGER").contains("DIMMER value=51400 "))

        commands.receiveCommand(json.format(51, "SCENE_SPEED"), CommandsManagerImpl.ElementStatus.END)
        // 102 * 6000 / 255 = 2400, as 51 gives 1200.
        dina.sendSceneSpeed(2, 0, 102)
        // 51 and 102 of 255 → 1200 and 2400 of 6000
        assertTrue(standIn.awaitLine("TRIGGER").contains("SPEED value=1200 "))
        assertTrue(standIn.awaitLine("TRIGGER").contains("SPEED value=2400 "))
        dina.disconnect()
    }

    @Test
    fun stick2DisconnectClosesItsSocketAndAnInterruptedCallerIsNotCrashed() {
        // Gets a port that is free, then releases it so Stick2 can bind it.
        val port = DatagramSocket(0).use { it.localPort }
        val stick = Stick2("Stick", standIn.address, port, 1)
        stick.connect()
        stick.disconnect()
        // the port is free again
        DatagramSocket(port).close()
        // the wait for the socket table is interrupted: reported as a failed connection
        Thread.currentThread().interrupt()
        stick.disconnect()
        assertFalse(stick.isConnected)
    }
}

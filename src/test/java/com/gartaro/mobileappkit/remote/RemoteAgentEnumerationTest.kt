package com.gartaro.mobileappkit.remote

import android.os.Looper
import com.gartaro.mobileappkit.remote.devices.ADevice
import com.gartaro.mobileappkit.remote.devices.Daslight
import com.gartaro.mobileappkit.remote.devices.DeviceType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Enumeration on loopback: a device stand-in on 127.0.0.2:2430 answers the agent's polls. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class RemoteAgentEnumerationTest {

    private val device = DatagramSocket(null).apply {
        // reuseAddress lets each test rebind the same fixed address and port soon after the
        // previous test closed its socket.
        reuseAddress = true
        bind(InetSocketAddress("127.0.0.2", RemoteAgent.DEFAULT_TARGET_PORT))
    }
    /**
     * JUnit builds a new instance for each test, so each test gets its own socket and agent.
     */
    private val agent = RemoteAgent(RuntimeEnvironment.getApplication())
    /**
     * Saved so that tearDown can restore the static address the tests change.
     */
    private val setAddress = RemoteAgent.pollBroadcastAddress

    @After
    fun tearDown() {
        // The agent is shut down first. Closing the socket then also ends the answering thread's
        // receive loop.
        agent.shutDown()
        device.close()
        RemoteAgent.pollBroadcastAddress = setAddress
    }

    @Test
    fun pollReplyBecomesADevice() {
        val answered = CountDownLatch(1)
        Thread {
            val buffer = ByteArray(64)
            while (!device.isClosed) {
                val poll = DatagramPacket(buffer, buffer.size)
                // receive throws once the socket is closed. runCatching turns that into null, and
                // the loop stops.
                runCatching { device.receive(poll) }.getOrNull() ?: break
                // Only packets that start with the 8-byte LSAG_ALL tag get an answer.
                if (String(buffer, 0, 8) != "LSAG_ALL") continue
                // A 58-byte reply naming the device MyStick. The test checks the address and
                // serial the agent takes from it.
                val reply = ByteArray(58)
                "Stick_3A".toByteArray().copyInto(reply)
                reply[8] = 0xC9.toByte()
                "MyStick".toByteArray().copyInto(reply, 10)
                reply[36] = 0x39; reply[37] = 0x30
                reply[56] = 0x7e; reply[57] = 0x09
                // Sent back to the address and port the poll came from, so it reaches the agent's
                // socket.
                device.send(DatagramPacket(reply, reply.size, poll.socketAddress))
                answered.countDown()
            }
        }.start()

        var found: Collection<ADevice>? = null
        agent.onDevicesListener = { found = it }
        // Polls go to the device socket's address instead of a broadcast address.
        RemoteAgent.pollBroadcastAddress = "127.0.0.2"
        agent.startUp()
        agent.requestEnumeration()
        // Moves the clock 600 ms on before waiting up to 5 seconds for the device to answer.
        ShadowSystemClock.advanceBy(Duration.ofMillis(600))
        assertTrue(answered.await(5, TimeUnit.SECONDS))
        // Gives the reply time to be received, then moves the clock 5 s on before reading the
        // device list.
        Thread.sleep(500)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5))
        val end = System.currentTimeMillis() + 5000
        // Idles the main looper every 50 ms for up to 5 seconds, so callbacks posted there can set
        // found.
        while (found == null && System.currentTimeMillis() < end) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        val stick = found!!.single()
        assertEquals("127.0.0.2", stick.ipAddress)
        assertEquals(12345, stick.serialNumber)
    }

    @Test
    fun refusedConnectionLeavesTheAgentFreeToConnectElsewhere() {
        val loopback = InetAddress.getByName("127.0.0.1")
        // Binding to port 0 and closing at once leaves a port with nothing listening, so
        // connecting there is refused.
        val refusedPort = ServerSocket(0, 1, loopback).use { it.localPort }
        val listening = ServerSocket(0, 1, loopback)
        val events = mutableListOf<RemoteAgent.Event>()
        agent.onEventListener = { event, _, _, _ -> events.add(event) }
        agent.startUp()

        agent.requestConnection(Daslight(DeviceType.DASLIGHT, "Down", 1, 1, loopback, refusedPort))
        // The refused connection raises ERROR. The agent must still accept the next request.
        awaitOnMainThread { RemoteAgent.Event.ERROR in events }
        agent.requestConnection(Daslight(DeviceType.DASLIGHT, "Up", 2, 1, loopback, listening.localPort))
        awaitOnMainThread { RemoteAgent.Event.DEVICE_CONNECTED in events }
        listening.close()
        // The connected device is the second one, with serial 2.
        assertEquals(2, agent.connectedDevice?.serialNumber)
    }

    @Test
    fun disconnectAskedForDuringAnEnumerationHappensWhenItEnds() {
        val loopback = InetAddress.getByName("127.0.0.1")
        val listening = ServerSocket(0, 1, loopback)
        val events = mutableListOf<RemoteAgent.Event>()
        agent.onEventListener = { event, _, _, _ -> events.add(event) }
        agent.startUp()
        agent.requestConnection(Daslight(DeviceType.DASLIGHT, "Up", 2, 1, loopback, listening.localPort))
        awaitOnMainThread { RemoteAgent.Event.DEVICE_CONNECTED in events }

        RemoteAgent.pollBroadcastAddress = "127.0.0.2"
        // No thread answers polls in this test.
        agent.requestEnumeration()
        awaitOnMainThread { RemoteAgent.Event.ENUMERATION_STARTED in events }
        // The disconnect is asked for while the enumeration is running.
        agent.disconnectAsync()
        // Moving the clock 6 s on lets the enumeration end, after which the disconnect is
        // expected.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6))
        awaitOnMainThread { RemoteAgent.Event.DEVICE_DISCONNECTED in events }
        listening.close()
        // The enumeration finished as well, and no device is left connected.
        assertTrue(RemoteAgent.Event.ENUMERATION_FINISHED in events)
        assertEquals(null, agent.connectedDevice)
    }

    private fun awaitOnMainThread(condition: () -> Boolean) {
        // Returns without failing after 5 seconds, so only the later assertions catch a condition
        // that never held.
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}

/*
 * Provides two helpers for the device tests. StandIn runs a local lighting-interface stub as a
 * child Java process and exposes its output line by line. RecordingListener turns DeviceListener
 * callbacks into blocking queues that a test can wait on. A StandIn is ready once its constructor
 * returns, and close ends the process.
 */
package com.cysavex.remotesdk

import com.cysavex.remotesdk.devices.DeviceListener
import com.cysavex.remotesdk.models.Command
import java.io.File
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.ArrayList
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** Runs stubs/lighting-interface/LightingInterface.java on 127.0.0.2, free ports, and reads its log. */
class StandIn(val password: String = "1234") : AutoCloseable {
    val address: InetAddress = InetAddress.getByName("127.0.0.2")
    /**
     * Free ports are found by binding to port 0 on the same address and closing the socket right
     * away; the port numbers are then passed to the process.
     */
    val udpPort = DatagramSocket(InetSocketAddress(address, 0)).use { it.localPort }
    val tcpPort = ServerSocket(0, 1, address).use { it.localPort }
    private val lines = LinkedBlockingQueue<String>()
    /**
     * Runs the stub's source file with the current JVM's java launcher. stderr is merged into
     * stdout so errors show up among the log lines too.
     */
    private val process = ProcessBuilder(
        File(System.getProperty("java.home"), "bin/java").path, "stubs/lighting-interface/LightingInterface.java",
        "--address", "127.0.0.2", "--udp-port", "$udpPort", "--tcp-port", "$tcpPort", "--password", password
    ).redirectErrorStream(true).start()

    init {
        // A daemon thread copies each output line into the queue. runCatching ends it quietly when
        // the stream fails, and being a daemon keeps it from holding the JVM open.
        Thread { runCatching { process.inputStream.bufferedReader().forEachLine { lines.add(it) } } }.apply { isDaemon = true }.start()
        // Construction blocks until a line containing READY appears, with up to 60 seconds allowed
        // between lines.
        awaitLine("READY", 60)
    }

    /** Next log line containing text (earlier lines are dropped). */
    fun awaitLine(text: String, seconds: Long = 10): String {
        while (true) {
            // The timeout counts from each line, so a steady stream of other lines can keep the
            // wait going past seconds in total.
            val line = lines.poll(seconds, TimeUnit.SECONDS) ?: throw AssertionError("stand-in never logged '$text'")
            if (line.contains(text)) return line
        }
    }

    override fun close() {
        process.destroy()
    }
}

/** DeviceListener that queues what the device reports. */
class RecordingListener : DeviceListener {
    val authResults = LinkedBlockingQueue<Boolean>()
    val values = LinkedBlockingQueue<ArrayList<Command>>()
    val enumerationEnded = LinkedBlockingQueue<Unit>()
    override fun onAuthentificationResult(result: Boolean) { authResults.add(result) }
    override fun onNetworkErrorOccured() {}
    override fun onErrorOccured(e: Exception) {}
    /**
     * !! makes a null command list throw here instead of being queued.
     */
    override fun updateValue(commands: ArrayList<Command>?) { values.add(commands!!) }
    override fun onSuccessReconnection() {}
    override fun onDeviceDisconnected() {}
    override fun onEnumerateEnd() { enumerationEnded.add(Unit) }
}

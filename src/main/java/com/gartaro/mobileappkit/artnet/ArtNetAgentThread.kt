/*
 * Runs an Art-Net worker thread that keeps a UDP socket open, broadcasts ArtPoll packets on a
 * timer, decodes incoming packets and tracks the devices that send poll replies. A caller starts
 * it through startUpSync, which waits on startLock until the thread signals it, and gets back a
 * ThreadContract. The contract hands DMX send requests and extra poll addresses to the loop under
 * loopLock and wakes it. Each pass retries opening the socket, sends at most one pending DMX
 * frame, polls when due, handles one queued message, expires silent devices, then may sleep
 * briefly. Shutdown clears keepRunning and waits on stopLock until postLoop has closed the socket
 * and reported SHUT_DOWN.
 */
package com.gartaro.mobileappkit.artnet

import android.os.SystemClock
import com.gartaro.mobileappkit.artnet.ArtNetAgent.Companion.MESSAGE_DEBUGGING_ENABLED
import com.gartaro.mobileappkit.artnet.ArtNetAgent.Companion.OVERVIEW_DEBUGGING_ENABLED
import com.gartaro.mobileappkit.artnet.ArtNetAgent.Companion.RAW_DATA_DEBUGGING_ENABLED
import com.gartaro.mobileappkit.artnet.devices.ArtNetDevice
import com.gartaro.mobileappkit.artnet.devices.DeviceCreator
import com.gartaro.mobileappkit.artnet.messages.AMessage
import com.gartaro.mobileappkit.artnet.messages.ArtDmxMessage
import com.gartaro.mobileappkit.artnet.messages.ArtPollMessage
import com.gartaro.mobileappkit.artnet.messages.MessageDecoder
import com.gartaro.mobileappkit.extensions.synchronizedNotifyAll
import com.gartaro.mobileappkit.extensions.synchronizedWait
import com.gartaro.mobileappkit.extensions.toShortDump
import com.gartaro.mobileappkit.network.PollBroadcaster
import com.gartaro.mobileappkit.network.UDPTransceiver
import com.gartaro.mobileappkit.utils.Logger
import com.gartaro.mobileappkit.utils.TriggerTimer
import java.io.IOException
import java.net.Inet4Address
import java.net.InetAddress
import java.net.SocketException
import java.util.LinkedList

/**
 * Only startUpSync creates instances, so the thread is always started through its start handshake.
 */
internal class ArtNetAgentThread private constructor(
    private val sharedValues: ArtNetAgent.SharedValues, private val agentContract: ArtNetAgent.AgentContract
) : Thread() {
    private val threadContract = ThreadContract()
    /**
     * startUpSync waits on this lock and preLoop notifies it once the thread is running.
     */
    private val startLock = Any()
    /**
     * Guards the hand-off of the queued DMX request and poll addresses, and is the monitor the
     * loop sleeps on, so each contract call can wake it early.
     */
    private val loopLock = Any()
    /**
     * shutDownSync waits on this lock and postLoop notifies it as the last step of cleanup.
     */
    private val stopLock = Any()

    /**
     * Volatile because shutDownSync writes it from another thread while the loop reads it each
     * pass.
     */
    @Volatile
    private var keepRunning = true
    private val pollBroadcaster = PollBroadcaster(
        targetPort = ArtNet.PORT, debuggingEnabled = RAW_DATA_DEBUGGING_ENABLED
    ).apply {
        // A configured poll address replaces all defaults; without one, the two fixed addresses
        // below and the limited broadcast address are used.
        ArtNet.pollAddressSetting?.let { addStaticAddress(it) } ?: run {
            addStaticAddress("2.255.255.255")
            addStaticAddress("10.255.255.255")
            addStaticLimitedBroadcastAddress()
        }
    }
    private val pollTriggerTimer = TriggerTimer(true)
    /**
     * Built once and reused for every poll broadcast.
     */
    private val pollMessageBytes = ArtPollMessage().toByteArray()
    /**
     * Shares the broadcaster so that each device that replies is added as a poll target.
     */
    private val deviceManager = DeviceManager(pollBroadcaster)
    private val udpOpenTriggerTimer = TriggerTimer(true)
    private val udpTransceiver = UDPTransceiver(READ_BUFFER_SIZE)
    /**
     * Touched only by this thread, in collectMessages and loop, so it needs no lock.
     */
    private val rxMessageQueue = LinkedList<AMessage>()

    /**
     * A single slot: if two requests arrive before a pass picks one up, only the later one is
     * sent.
     */
    @Volatile
    private var queuedSendDMXMessage: QueuedSendDMXMessage? = null

    /**
     * Kept after being read and never cleared, so every pass re-adds these addresses to the
     * broadcaster.
     */
    @Volatile
    private var pollingIPAddressStrings: Collection<String>? = null

    /**
     * Run initialization, then wait from main thread that initialization is done, and return.
     */
    private fun preLoop() {
        // Signals first, so startUpSync can return while local network monitoring and the
        // STARTED_UP event still run on this thread.
        startLock.synchronizedNotifyAll()

        // With the poll address set, no local network broadcast address is added either.
        if (ArtNet.pollAddressSetting == null) pollBroadcaster.startLocalNetworksMonitoring(sharedValues.context)

        agentContract.onEvent(event = ArtNetAgent.Event.STARTED_UP)
    }

    /**
     * Attempts to receive data from UDP socket and decode into message.
     *
     * @return 1 if a packet was received, 0 otherwise.
     */
    @Throws(Throwable::class)
    private fun collectMessages(): Int {
        // If the socket is open try to read a datagram packet from it.
        if (udpTransceiver.isOpen()) {
            // Attempt to receive a datagram packet.
            val (pollRxDatagramPacketByteArray, sourceInetAddress) = udpTransceiver.pollPacket(UDP_POLL_TIMEOUT_MILLIS)
                ?: return 0

            if (RAW_DATA_DEBUGGING_ENABLED) {
                Logger.logD(LOG_TAG, "Received ${pollRxDatagramPacketByteArray.size} byte(s) <-- ${sourceInetAddress?.hostAddress} : ${pollRxDatagramPacketByteArray.toShortDump()}")
            }

            // Attempt to decode the message bytes.
            val rxMessage = MessageDecoder.onNewPacket(pollRxDatagramPacketByteArray, sourceInetAddress)
            // Packets that fail to decode are dropped but still count as received, so the loop
            // does not go idle.
            if (rxMessage != null) {
                if (MESSAGE_DEBUGGING_ENABLED) {
                    Logger.logD(LOG_TAG, "Received message <-- ${sourceInetAddress?.hostAddress} :\n${rxMessage.toFriendlyString()}")
                }
                // The agent sees every decoded message, on this thread, before the loop decides
                // whether to act on it.
                agentContract.onDecodedMessage(rxMessage, sourceInetAddress)
                rxMessageQueue.addLast(rxMessage)
            }

            return 1
        }

        // A closed socket counts as nothing received, which lets the loop go idle while it waits
        // to reopen.
        return 0
    }

    /**
     * Holds the caller's dmxData array itself, so its contents are read only when the loop builds
     * the ArtDmx packet.
     */
    internal inner class QueuedSendDMXMessage(val ipInetAddress: InetAddress, val portAddress: Int, val dmxData: ByteArray, val dmxDataSize: Int)

    /**
     * The only route by which other threads reach the running loop; each call takes loopLock and
     * wakes the loop.
     */
    internal inner class ThreadContract {
        internal fun addPollingIPAddresses(ipAddressStrings: Collection<String>) {
            loopLock.synchronizedNotifyAll {
                // Replaces any earlier collection instead of merging with it.
                pollingIPAddressStrings = ipAddressStrings
            }
        }

        internal fun requestSendDMX(ipInetAddress: InetAddress, portAddress: Int, dmxData: ByteArray, dmxDataSize: Int) {
            if (OVERVIEW_DEBUGGING_ENABLED) {
                Logger.logD(LOG_TAG, "processorRequestSendDMX( ipInetAddress = ${ipInetAddress.hostAddress}, portAddress = $portAddress, " + " dmxData, dmxDataSize = $dmxDataSize )")
            }
            loopLock.synchronizedNotifyAll {
                // Overwrites any request the loop has not taken yet.
                queuedSendDMXMessage = QueuedSendDMXMessage(ipInetAddress, portAddress, dmxData, dmxDataSize)
            }
        }

        /**
         * Cleanly exit the thread, and wait for it to exit.
         *
         * WARNING - This is intended to be called from a different thread than the receiver thread,
         * it must not be called from the receiver thread itself (it has an internal lock waiting for
         * the receiver thread to exit).
         */
        internal fun shutDownSync() {
            // Clearing the flag and waking the loop lets it end its current sleep and exit; the
            // caller then waits up to THREAD_STOP_WAIT_TIMEOUT_MILLIS for postLoop to notify
            // stopLock.
            stopLock.synchronizedWait(THREAD_STOP_WAIT_TIMEOUT_MILLIS) {
                keepRunning = false
                loopLock.synchronizedNotifyAll()
            }
        }
    }

    /**
     * Process messages, and commands from the agent.
     */
    private fun loop() {
        // Keep running until the owner that has created this thread instructs it to exit.
        while (keepRunning) {
            // Calculate a timeout for waiting during the loop.
            var onDemandWaitTimeoutMillis = 0L

            // Stays 0 if an exception is thrown before collectMessages runs.
            var decodedMessages = 0

            // Keeps the full poll interval as the wait cap if the pass fails before the poll timer
            // is checked.
            var waitMillisUntilNextEvent = POLL_INTERVAL_MILLIS

            try {
                // Attempt to open the socket if not open.
                if (!udpTransceiver.isOpen()) {
                    // Limits reopen attempts to one per UDP_SOCKET_OPEN_INTERVAL_MILLIS rather
                    // than one per pass.
                    udpOpenTriggerTimer.every(UDP_SOCKET_OPEN_INTERVAL_MILLIS) {
                        if (udpTransceiver.open(sharedValues.context, ArtNet.PORT, true)) {
                            Logger.logI(LOG_TAG, "UDP socket opened successfully")
                        } else {
                            Logger.logE(LOG_TAG, "Unable to open UDP socket")
                        }
                    }
                }

                // Check for command from UI thread, and process it if present.
                val queuedSendDMXMessage = synchronized(loopLock) {
                    // Taking and clearing under the lock means a request set at the same moment is
                    // either taken now or left for the next pass, never sent twice.
                    this@ArtNetAgentThread.queuedSendDMXMessage.let {
                        if (it != null) {
                            this@ArtNetAgentThread.queuedSendDMXMessage = null
                            it
                        } else {
                            null
                        }
                    }
                }
                if (queuedSendDMXMessage != null) {
                    val dmxMessageBytes = ArtDmxMessage(
                        portAddress = queuedSendDMXMessage.portAddress,
                        dmxData = queuedSendDMXMessage.dmxData, dmxDataSize = queuedSendDMXMessage.dmxDataSize
                    ).toByteArray()


                    if (RAW_DATA_DEBUGGING_ENABLED) {
                        Logger.logD(LOG_TAG, "Sending ${dmxMessageBytes.size} byte(s) --> ${queuedSendDMXMessage.ipInetAddress.hostAddress} : ${dmxMessageBytes.toShortDump()}")
                    }

                    // The packet always goes to the Art-Net port; portAddress travels inside the
                    // ArtDmx message.
                    udpTransceiver.sendPacket(targetAddress = queuedSendDMXMessage.ipInetAddress, targetPort = ArtNet.PORT, data = dmxMessageBytes)
                }

                this@ArtNetAgentThread.pollingIPAddressStrings?.also {
                    for (ipAddressString in it) {
                        pollBroadcaster.addSessionAddress(ipAddressString)
                    }
                }

                // If it's time, broadcast an ArtPoll message.
                waitMillisUntilNextEvent = pollTriggerTimer.every(POLL_INTERVAL_MILLIS) {
                    // The timer's return value becomes waitMillisUntilNextEvent, which caps the
                    // sleep at the end of the pass.
                    pollBroadcaster.broadcast(
                        udpTransceiver = udpTransceiver, dataByteArray = pollMessageBytes
                    )
                }

                // Attempt to receive and decode a message.
                decodedMessages = collectMessages()

                // Process messages.
                val rxMessage = rxMessageQueue.pollFirst()
                // Only poll replies change state; other decoded messages are dropped after the
                // onDecodedMessage callback.
                when {
                    rxMessage != null -> {
                        when {
                            // Update the devices list based on an ArtPollReply.
                            rxMessage.isPollReply -> {
                                // Skips device updates once shutdown has been requested during
                                // this pass.
                                if (keepRunning) {
                                    deviceManager.onPollReplyMessage(rxMessage)
                                }
                            }
                        }
                    }
                }

                // Runs on every pass, so devices expire even when nothing is received.
                deviceManager.removeExpiredDevices()
            } catch (throwable: Throwable) {
                // Socket and I/O errors close the socket so a later pass reopens it; other
                // throwables leave it open. Every error is reported and the loop keeps running.
                when (throwable) {
                    is SocketException, is IOException -> {
                        udpTransceiver.close()
                    }
                }
                agentContract.onEvent(event = ArtNetAgent.Event.ERROR, throwable = throwable)
            }

            // Here queuedSendDMXMessage is the field, not the pass's local, so a request that
            // arrived during this pass prevents the idle sleep.
            if (decodedMessages <= 0 && rxMessageQueue.isEmpty() && queuedSendDMXMessage == null) {
                onDemandWaitTimeoutMillis = LOOP_WAIT_TIMEOUT_IDLE_MILLIS
            }

            // For example, an idle pass with the next poll 2900 ms away sleeps min(500, 2900) =
            // 500 ms; a busy pass, or a timer returning 0, loops again at once.
            if (onDemandWaitTimeoutMillis > 0L && waitMillisUntilNextEvent > 0L) {
                loopLock.synchronizedWait(minOf(onDemandWaitTimeoutMillis, waitMillisUntilNextEvent))
            }
        }
    }

    /**
     * Clean up the state once the thread is in a state of exiting.
     */
    private fun postLoop() {
        pollBroadcaster.stopLocalNetworksMonitoring()

        // Close socket(s).
        try {
            // Close errors are logged so that cleanup still clears devices and reports shutdown.
            udpTransceiver.close()
        } catch (throwable: Throwable) {
            Logger.logE(LOG_TAG, "Error closing sockets", throwable)
        }

        // Clear list of devices.
        deviceManager.clearAllDevices()

        if (OVERVIEW_DEBUGGING_ENABLED) {
            Logger.logD(LOG_TAG, "Task processing thread exiting")
        }

        // Callbacks come before the stopLock notify, so shutDownSync returns only after the agent
        // has seen SHUT_DOWN and the thread exit.
        agentContract.onEvent(event = ArtNetAgent.Event.SHUT_DOWN)

        agentContract.onThreadExit()

        stopLock.synchronizedNotifyAll()
    }

    /**
     * Runs initialization, then blocks on message availability, executes messages, then loops for
     * further messages. Event listener callbacks are triggered from this same thread, including the
     * start and stop listeners.
     */
    override fun run() {
        preLoop()
        loop()
        postLoop()
    }

    /**
     * Keyed by IP address string and used only on the agent thread; each change sends the agent a
     * fresh device list.
     */
    internal inner class DeviceManager(private val pollBroadcaster: PollBroadcaster) {
        private val deviceReplyByIPAddressString = HashMap<String, DeviceReply>()

        private fun sendDevicesToAgent() {
            agentContract.onDevices(deviceReplyByIPAddressString.values.map { it.device })
        }

        /**
         * With exceptDevice, that one device survives with a new reply time; the agent is notified
         * even when the map ends up empty.
         */
        internal fun clearAllDevices(exceptDevice: ArtNetDevice? = null) {
            deviceReplyByIPAddressString.clear()
            if (exceptDevice != null) {
                deviceReplyByIPAddressString[exceptDevice.ipAddressString] = DeviceReply(exceptDevice)
            }
            sendDevicesToAgent()
        }

        private fun onDeviceReply(device: ArtNetDevice) {
            if (OVERVIEW_DEBUGGING_ENABLED) {
                Logger.logD(LOG_TAG, "onDeviceReply( device = $device )")
            }
            val ipAddressString = device.ipAddressString
            // A repeat reply from the same address only refreshes the time, keeping the first
            // device object; the agent is still sent the list on every reply.
            val existingDeviceReply = deviceReplyByIPAddressString[ipAddressString]
            if (existingDeviceReply != null) {
                existingDeviceReply.updateReplyTime()
            } else {
                deviceReplyByIPAddressString[ipAddressString] = DeviceReply(device)
            }
            sendDevicesToAgent()
            (device.ipAddress as? Inet4Address)?.also {
                // Only IPv4 devices become session poll targets.
                pollBroadcaster.addSessionAddress(it)
            }
        }

        /**
         * The default 0 is always overwritten by init, so a new entry starts fresh.
         */
        private inner class DeviceReply(val device: ArtNetDevice, var lastReplyElapsedRealtime: Long = 0L) {
            init {
                updateReplyTime()
            }

            fun updateReplyTime() {
                // elapsedRealtime is monotonic, so wall-clock changes do not expire or revive
                // devices.
                lastReplyElapsedRealtime = SystemClock.elapsedRealtime()
            }
        }

        internal fun onPollReplyMessage(rxMessage: AMessage) {
            // Replies the creator cannot turn into a device are ignored.
            DeviceCreator.createDeviceFromMessage(rxMessage)?.also {
                onDeviceReply(it)
            }
        }

        internal fun removeExpiredDevices() {
            // With elapsedRealtime at 50000 the cutoff is 40000: a device last seen at 39999 is
            // removed and one seen at 40000 stays, since the test is strict.
            val replyExpiryElapsedRealtime = SystemClock.elapsedRealtime() - REPLY_EXPIRY_MILLIS
            var changed = 0
            // Remove through the iterator, so the map may change while being walked.
            val iterator = deviceReplyByIPAddressString.values.iterator()
            while (iterator.hasNext()) {
                if (iterator.next().lastReplyElapsedRealtime < replyExpiryElapsedRealtime) {
                    iterator.remove()
                    ++changed
                }
            }

            // The agent is notified only when at least one device was removed.
            if (changed > 0) {
                sendDevicesToAgent()
            }
        }
    }

    companion object {
        internal fun startUpSync(
            sharedValues: ArtNetAgent.SharedValues, agentContract: ArtNetAgent.AgentContract
        ): ThreadContract {
            val thread = ArtNetAgentThread(sharedValues, agentContract)
            // The thread is started inside the wait, so its preLoop signal releases this call, or
            // the timeout does.
            thread.startLock.synchronizedWait(THREAD_START_WAIT_TIMEOUT_MILLIS) {
                thread.start()
            }
            return thread.threadContract
        }

        /** Whether to include limited broadcast in broadcast devices. */
        private const val INCLUDE_LIMITED_BROADCAST = true
        private const val LOG_TAG = "ArtNetAgentThread"
        /**
         * Well below REPLY_EXPIRY_MILLIS, so a device that answers each poll is refreshed about
         * three times per expiry window.
         */
        private const val POLL_INTERVAL_MILLIS = 2900L
        private const val REPLY_EXPIRY_MILLIS = 10000L
        /**
         * Keeps each receive attempt from blocking the loop for more than a moment.
         */
        private const val UDP_POLL_TIMEOUT_MILLIS = 1L
        private const val UDP_SOCKET_OPEN_INTERVAL_MILLIS = 5000L
        private const val READ_BUFFER_SIZE = 2048
        private const val THREAD_START_WAIT_TIMEOUT_MILLIS = 5000L
        private const val THREAD_STOP_WAIT_TIMEOUT_MILLIS = 5000L
        /**
         * The longest an idle pass sleeps before checking the socket and timers again.
         */
        private const val LOOP_WAIT_TIMEOUT_IDLE_MILLIS = 500L
    }
}

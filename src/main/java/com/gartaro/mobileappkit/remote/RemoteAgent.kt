/*
 * Runs all remote-device networking on one background thread and reports results to listeners on
 * the Android main thread. Public request methods record what is wanted in TaskProcessor under its
 * lock, by setting an enumerator, a connector or a state, or by queuing a message factory. The
 * worker loop then sends the queued messages, polls TCP and UDP, and decodes what arrives. Each
 * decoded message goes to whichever enumeration, connection or file-transfer helper matches the
 * current ProcessorState. Every listener call is posted through a main-thread Handler, so it runs
 * after the worker has moved on. Nothing happens until startUp creates the worker, and shutDown
 * ends it.
 */
package com.gartaro.mobileappkit.remote

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.core.content.edit
import com.gartaro.mobileappkit.R
import com.gartaro.mobileappkit.extensions.toFullDump
import com.gartaro.mobileappkit.network.TCPTransceiver
import com.gartaro.mobileappkit.network.UDPTransceiver
import com.gartaro.mobileappkit.remote.devices.ADevice
import com.gartaro.mobileappkit.remote.devices.APacketDevice
import com.gartaro.mobileappkit.remote.devices.AStreamDevice
import com.gartaro.mobileappkit.remote.devices.DeviceCreator
import com.gartaro.mobileappkit.remote.devices.DeviceSet
import com.gartaro.mobileappkit.remote.devices.Stick1
import com.gartaro.mobileappkit.remote.messages.AConnectedTXMessage
import com.gartaro.mobileappkit.remote.messages.ARXMessage
import com.gartaro.mobileappkit.remote.messages.AuthenticationRXMessage
import com.gartaro.mobileappkit.remote.messages.AuthenticationTXMessage
import com.gartaro.mobileappkit.remote.messages.FileRXMessage
import com.gartaro.mobileappkit.remote.messages.GetFileTXMessage
import com.gartaro.mobileappkit.remote.messages.QuitMessage
import com.gartaro.mobileappkit.remote.messages.ResponseStatus
import com.gartaro.mobileappkit.remote.messages.TcpGetSaltRXMessage
import com.gartaro.mobileappkit.remote.messages.TcpAliveTXMessage
import com.gartaro.mobileappkit.remote.messages.TcpGetSaltTXMessage
import com.gartaro.mobileappkit.utils.ByteDataBuffer
import com.gartaro.mobileappkit.utils.Logger
import com.gartaro.mobileappkit.utils.TriggerTimer
import java.io.IOException
import java.net.ConnectException
import java.net.InetAddress
import java.net.SocketException
import java.util.LinkedList

/**
 * deviceSet is the filter used during enumeration: a discovered device is kept only if
 * isInSet(deviceSet) is true. context supplies string resources, shared preferences and the UDP
 * socket setup.
 */
class RemoteAgent(
    private val context: Context,
    private val deviceSet: DeviceSet = DeviceSet.CONTROLLERS
) {

    /**
     * The worker thread's mode. ENUMERATING can be entered from CONNECTED without dropping the
     * connected device, and SHUTDOWN ends the worker loop.
     */
    internal enum class ProcessorState {
        DISCONNECTED,
        ENUMERATING,
        CONNECTING,
        CONNECTED,
        ACCEPTING_FILE_DATA,
        SHUTDOWN
    }

    /**
     * Steps of one connection attempt. AWAITING_SALT and AWAITING_AUTH are used only for stream
     * devices that require the authentication exchange.
     */
    internal enum class ConnectorState {
        START,
        AWAITING_SALT,
        AWAITING_AUTH
    }

    /**
     * Public events delivered through onEventListener, always on the main thread.
     */
    enum class Event {
        ENUMERATION_STARTED,
        ENUMERATION_FINISHED,
        DEVICE_CONNECTING,
        DEVICE_CONNECTED,
        DEVICE_DISCONNECTED,
        ERROR,
        ERROR_TIMEOUT,
        SHUTDOWN
    }

    /**
     * Bound to the main looper; every listener invocation is posted through it by
     * agentPostOnMainThread.
     */
    private val mainHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Null until startUp and set back to null by shutDown. The public request methods call it with
     * ?., so requests made outside that window are dropped without any event.
     */
    private var taskProcessor: TaskProcessor? = null

    /**
     * Receives every decoded message from both transports, including poll replies during
     * enumeration. For TCP messages the source address is the connected device's address.
     */
    var onDecodedMessageListener: ((ARXMessage, sourceAddress: InetAddress?) -> Unit)? = null

    private fun agentOnDecodedMessage(
        rxMessage: ARXMessage,
        sourceAddress: InetAddress? = null,
        connectedDevice: ADevice? = null
    ) {

        if (MESSAGE_DEBUGGING_ENABLED) {
            Logger.logD(
                LOG_TAG,
                "RX message <-- ${getRemoteDescription(sourceAddress, connectedDevice)} :\n${rxMessage.toFriendlyString()}"
            )
        }

        // The listener is read when the message is decoded, not when the post runs. If it is null
        // at that moment nothing is posted, and replacing it later does not redirect calls already
        // posted.
        onDecodedMessageListener?.let { listener ->
            agentPostOnMainThread {
                listener(rxMessage, sourceAddress)
            }
        }
    }

    var onDevicesListener: ((Collection<ADevice>) -> Unit)? = null
    private fun agentOnDevices(devices: Collection<ADevice>) {
        onDevicesListener?.let { listener ->
            agentPostOnMainThread {
                listener(devices)
            }
        }
    }

    /**
     * Mirrors the worker's connected device, but it is written only on the main thread inside
     * agentOnEvent's posted block. It therefore lags the worker and should be read from the main
     * thread.
     */
    var connectedDevice: ADevice? = null
        private set

    var onEventListener: ((Event, ADevice?, String?, Throwable?) -> Unit)? = null
    private fun agentOnEvent(
        event: Event,
        device: ADevice? = null,
        errorMessageResourceId: Int? = null,
        suppliedErrorMessage: String? = null,
        throwable: Throwable? = null
    ) {

        // A resource id takes precedence over a supplied message. If both are given, only the
        // resource string is used.
        val resolvedErrorMessage: String? = (errorMessageResourceId?.let { context.getString(it) }) ?: suppliedErrorMessage

        // Any event that carries a resolved message is logged at error level before it is posted.
        resolvedErrorMessage?.let { message ->
            if (throwable != null) {
                Logger.logE(LOG_TAG, message, throwable)
            } else {
                Logger.logE(LOG_TAG, message)
            }
        }

        // Captured on the calling thread, so the listener that is set when the event is raised is
        // the one that receives it.
        val listener = onEventListener
        agentPostOnMainThread {
            // connectedDevice is updated on the main thread before the listener runs, so the
            // listener already sees the new value when handling DEVICE_CONNECTED or
            // DEVICE_DISCONNECTED.
            when (event) {
                Event.DEVICE_CONNECTED -> connectedDevice = device
                Event.DEVICE_CONNECTING, Event.DEVICE_DISCONNECTED, Event.SHUTDOWN -> connectedDevice = null
                else -> Unit
            }
            listener?.invoke(event, device, resolvedErrorMessage, throwable)
        }
    }

    var onFileDataListener: ((filePath: String, fileDataBytes: ByteArray) -> Unit)? = null
    private fun agentOnFileData(filePath: String, fileDataBytes: ByteArray) {
        onFileDataListener?.let { listener ->
            agentPostOnMainThread {
                listener(filePath, fileDataBytes)
            }
        }
    }

    var onMessageDataListener: ((ByteArray, InetAddress?) -> Unit)? = null
    private fun agentOnMessageData(data: ByteArray, sourceAddress: InetAddress? = null) {
        onMessageDataListener?.let { onMessageDataListener ->
            agentPostOnMainThread {
                onMessageDataListener(data, sourceAddress)
            }
        }
    }

    var onResponseListener: ((ResponseStatus, Throwable?) -> Unit)? = null
    private fun agentOnResponse(
        responseStatus: ResponseStatus,
        throwable: Throwable? = null
    ) {
        // Every response is logged at error level, whether or not a throwable is attached.
        val responseMessage = "Response : ${responseStatus.name}"
        if (throwable != null) {
            Logger.logE(LOG_TAG, responseMessage, throwable)
        } else {
            Logger.logE(LOG_TAG, responseMessage)
        }

        val listener = onResponseListener ?: return
        agentPostOnMainThread {
            listener(responseStatus, throwable)
        }
    }

    /**
     * Worker thread that owns both sockets and all queues. Fields that are not guarded by
     * processorLock or marked volatile are touched only from this thread's loop and the helper
     * objects it drives.
     */
    internal inner class TaskProcessor : Thread() {

        /**
         * Paces the keep-alive message sent while connected to a device that has
         * requiresTCPAliveMessage set.
         */
        private val processorAliveTimer: TriggerTimer = TriggerTimer()
        private val processorUDPTransceiver: UDPTransceiver = UDPTransceiver(READ_BUFFER_SIZE)
        private val processorTCPTransceiver: TCPTransceiver = TCPTransceiver(READ_BUFFER_SIZE)
        /**
         * Holds factories rather than bytes, so each message is built against whichever device is
         * connected when it is sent. Other threads add entries, so every access goes through
         * processorLock.
         */
        private val processorConnectedTXMessageQueue: LinkedList<QueuedConnectedTXMessage> = LinkedList()
        /**
         * Filled by the two collect methods and drained one message per pass of the inner dispatch
         * loop.
         */
        private val processorRXMessageQueue: LinkedList<ARXMessage> = LinkedList()
        /**
         * Keyed by IP address string. It is filled by enumeration and cleared when each
         * enumeration starts. Auto-reconnect looks devices up here, so a saved address only works
         * if the latest enumeration found it.
         */
        private val processorAddressDeviceMap: HashMap<String, ADevice> = HashMap()
        /**
         * Accumulates TCP bytes across reads so that MessageDecoder can extract messages that
         * arrive split over several reads.
         */
        private val processorTCPByteDataBuffer: ByteDataBuffer = ByteDataBuffer(READ_BUFFER_SIZE)

        /**
         * Volatile because processorRequestEnumeration sets it from the caller's thread while the
         * worker reads it.
         */
        @Volatile
        private var processorEnumerator: Enumerator? = null

        /**
         * Volatile because processorRequestConnection sets it from the caller's thread while the
         * worker reads and clears it.
         */
        @Volatile
        private var processorConnector: Connector? = null

        private var processorFileDataAcceptor: FileDataAcceptor? = null

        private val processorLock = Any()

        private var processorConnectedDevice: ADevice? = null

        /**
         * Set by a disconnect request during an enumeration; the device is then disconnected when
         * the enumeration ends.
         */
        @Volatile
        private var processorDisconnectAfterEnumeration = false

        /**
         * Volatile and also read and written under processorLock, because the request methods
         * change it from other threads.
         */
        @Volatile
        private var processorState: ProcessorState = ProcessorState.DISCONNECTED

        // Helpers

        private fun processorPreLoop() {
            // The UDP socket is bound to LOCAL_PORT before the loop starts, so broadcasts and
            // packet devices can be handled from the first pass.
            processorUDPTransceiver.open(this@RemoteAgent.context, LOCAL_PORT, true)
        }

        /**
         * The order is fixed: open UDP, loop until the state becomes SHUTDOWN, then disconnect and
         * close both sockets.
         */
        override fun run() {
            processorPreLoop()
            processorLoop()
            processorPostLoop()
        }

        /**
         * Each pass sends queued messages and the keep-alive, collects incoming data, runs the
         * state-driven dispatch loop, and then picks the socket timeouts for the next pass.
         */
        private fun processorLoop() {
            // Passes start with the short timeouts; the values are recomputed from the state at
            // the end of every pass.
            var tcpSocketTimeout = TCP_SHORT_SOCKET_TIMEOUT_MILLIS
            var udpSocketTimeout = UDP_SHORT_SOCKET_TIMEOUT_MILLIS

            while (processorGetState() != ProcessorState.SHUTDOWN) {

                var receivedDataTCP = false
                var numReceivedPacketsUDP = 0
                try {

                    // Queued messages are sent only while a device is set. The queue is emptied
                    // completely in each pass.
                    processorConnectedDevice?.let { connectedDevice ->
                        while (true) {
                            // Each entry is taken under the lock but built and sent outside it, so
                            // request callers are never blocked behind a socket write.
                            val nextMessageData: QueuedConnectedTXMessage = synchronized(processorLock) {
                                processorConnectedTXMessageQueue.pollFirst()
                            } ?: break
                            val nextMessage = nextMessageData.getConnectedTXMessageFunction(connectedDevice)
                            processorSendToConnected(nextMessage)
                        }
                        if (connectedDevice.requiresTCPAliveMessage) {
                            processorAliveTimer.every(ALIVE_MESSAGE_INTERVAL_MILLIS) {
                                processorSendToConnected(TcpAliveTXMessage())
                            }
                        }
                    }

                    // TCP is read until no more data arrives, then at most one UDP packet is read.
                    // Both add their decoded messages to processorRXMessageQueue.
                    receivedDataTCP = processorCollectTCPMessages(tcpSocketTimeout) > 0
                    numReceivedPacketsUDP = processorCollectUDPMessages(udpSocketTimeout)

                    // Runs once for each queued message plus one final pass with null. Helpers
                    // with timers therefore get a tick even when nothing arrived. For example, two
                    // queued messages give three passes, the last with null.
                    while (true) {

                        var nextRXMessage: ARXMessage?
                        synchronized(processorLock) {
                            nextRXMessage = processorRXMessageQueue.pollFirst()
                        }

                        // A pending enumeration takes over from DISCONNECTED or CONNECTED. Because
                        // this check comes first, a connection requested in the same pass is
                        // discarded by the connector branch below.
                        if (processorGetState() == ProcessorState.DISCONNECTED || processorGetState() == ProcessorState.CONNECTED) {
                            if (processorEnumerator != null) {
                                processorSetState(ProcessorState.ENUMERATING)
                                agentOnEvent(Event.ENUMERATION_STARTED)
                                processorAddressDeviceMap.clear()
                            }
                        }

                        // A connection request becomes active only from DISCONNECTED.
                        if (processorGetState() == ProcessorState.DISCONNECTED) {
                            if (processorConnector != null) {
                                processorSetState(ProcessorState.CONNECTING)
                                agentOnEvent(Event.DEVICE_CONNECTING)
                            }
                        }

                        // Each helper runs only while its state is current. Once the state has
                        // moved on, for example after a disconnect request, the helper is dropped
                        // here.
                        if (processorGetState() == ProcessorState.ENUMERATING) {
                            processorEnumerator?.onLoop(nextRXMessage)
                        } else if (processorEnumerator != null) {
                            processorEnumerator = null
                        }

                        if (processorGetState() == ProcessorState.CONNECTING) {
                            processorConnector?.onLoop(nextRXMessage)
                        } else if (processorConnector != null) {
                            // Closes the half-open socket of an abandoned handshake. A completed
                            // connection keeps its socket because processorConnectedDevice is set.
                            if (processorConnectedDevice == null) {
                                processorTCPTransceiver.close()
                            }
                            processorConnector = null
                        }

                        // A file message arriving while CONNECTED starts an acceptor. The same
                        // message then reaches the acceptor in the block below, so the first chunk
                        // is stored too.
                        if (processorGetState() == ProcessorState.CONNECTED) {
                            nextRXMessage.let { it as? FileRXMessage }?.let { fileMessage ->
                                processorFileDataAcceptor = FileDataAcceptor(fileMessage.filePath)
                                processorSetState(ProcessorState.ACCEPTING_FILE_DATA)
                            }
                        }

                        if (processorGetState() == ProcessorState.ACCEPTING_FILE_DATA) {
                            processorFileDataAcceptor?.onLoop(nextRXMessage)
                        } else if (processorFileDataAcceptor != null) {
                            processorFileDataAcceptor = null
                        }

                        // A disconnect request only sets the state. The quit message, socket close
                        // and DEVICE_DISCONNECTED event happen here, on the worker.
                        if (processorGetState() == ProcessorState.DISCONNECTED && processorConnectedDevice != null) {
                            processorDisconnect()
                        }

                        // The null pass has now been handled, so the dispatch loop ends for this
                        // pass.
                        if (nextRXMessage == null) {
                            break
                        }
                    }

                    processorRXMessageQueue.clear()
                } catch (e: Throwable) {
                    // ConnectException is a SocketException, which is an IOException, so it must
                    // be matched first. A refused connection forgets the auto-reconnect address
                    // instead of retrying it.
                    when (e) {
                        is ConnectException -> {
                            processorSaveAutoReconnect(false)
                            agentOnEvent(Event.ERROR, throwable = e)
                            processorSetState(ProcessorState.DISCONNECTED)
                        }
                        is SocketException, is IOException -> {

                            // If an auto-reconnect device is known, no error is raised and a
                            // reconnection is requested below. Its failure is also silent, because
                            // isReconnectionAttempt suppresses error reporting in Connector.
                            val connectedDevice = processorGetAutoReconnectDevice()
                            if (connectedDevice == null) {
                                agentOnEvent(Event.ERROR, throwable = e)
                            } // otherwise a reconnection is attempted below instead of reporting an error

                            // Pending messages were meant for the lost connection, so they are
                            // dropped.
                            synchronized(processorLock) {
                                processorConnectedTXMessageQueue.clear()
                            }
                            processorDisconnect()
                            processorSetState(ProcessorState.DISCONNECTED)

                            // This request is accepted because the state was set to DISCONNECTED
                            // just above, and processorRequestConnection accepts requests only in
                            // that state.
                            connectedDevice?.let { device ->
                                processorRequestConnection(device, autoReconnect = true, isReconnectionAttempt = true)
                            }
                        }
                        else -> {
                            // Any other failure is reported without a state change, and the loop
                            // carries on with the next pass.
                            agentOnEvent(Event.ERROR, throwable = e)
                        }
                    }
                }

                // Short socket timeouts while traffic is expected, long ones while idle
                when (processorState) {
                    // Disconnected and idle, so the long timeouts are used for both sockets.
                    ProcessorState.DISCONNECTED -> {
                        tcpSocketTimeout = TCP_LONG_SOCKET_TIMEOUT_MILLIS
                        udpSocketTimeout = UDP_LONG_SOCKET_TIMEOUT_MILLIS
                    }
                    // Poll replies arrive over UDP, so UDP waits longer while TCP stays short.
                    ProcessorState.ENUMERATING -> {
                        tcpSocketTimeout = TCP_SHORT_SOCKET_TIMEOUT_MILLIS
                        udpSocketTimeout = UDP_LONG_SOCKET_TIMEOUT_MILLIS
                    }
                    ProcessorState.CONNECTING, ProcessorState.SHUTDOWN -> {
                        tcpSocketTimeout = TCP_SHORT_SOCKET_TIMEOUT_MILLIS
                        udpSocketTimeout = UDP_SHORT_SOCKET_TIMEOUT_MILLIS
                    }
                    // Any TCP data or UDP packet in this pass keeps the short timeouts for the
                    // next pass; an idle pass switches both to the long ones.
                    ProcessorState.CONNECTED -> {
                        if (receivedDataTCP || numReceivedPacketsUDP > 0) {
                            tcpSocketTimeout = TCP_SHORT_SOCKET_TIMEOUT_MILLIS
                            udpSocketTimeout = UDP_SHORT_SOCKET_TIMEOUT_MILLIS
                        } else {
                            tcpSocketTimeout = TCP_LONG_SOCKET_TIMEOUT_MILLIS
                            udpSocketTimeout = UDP_LONG_SOCKET_TIMEOUT_MILLIS
                        }
                    }
                    // File chunks come over TCP, so TCP gets the long timeout and UDP the short
                    // one.
                    ProcessorState.ACCEPTING_FILE_DATA -> {
                        tcpSocketTimeout = TCP_LONG_SOCKET_TIMEOUT_MILLIS
                        udpSocketTimeout = UDP_SHORT_SOCKET_TIMEOUT_MILLIS
                    }
                }
            }
        }

        private fun processorGetState(): ProcessorState {
            synchronized(processorLock) {
                return processorState
            }
        }

        /**
         * The old and new state are swapped under the lock; the debug log is written outside it.
         */
        private fun processorSetState(newState: ProcessorState) {
            val oldState: ProcessorState
            synchronized(processorLock) {
                oldState = processorState
                processorState = newState
            }
            if (OVERVIEW_DEBUGGING_ENABLED) {
                Logger.logD(LOG_TAG, "Changing state: $oldState -> $newState")
            }
        }

        /**
         * Disconnecting first lets a quit message go out over the still-open TCP socket before
         * both sockets are closed. The posted SHUTDOWN event also clears connectedDevice on the
         * main thread.
         */
        private fun processorPostLoop() {
            processorDisconnect()

            try {
                processorTCPTransceiver.close()
                processorUDPTransceiver.close()
            } catch (e: Throwable) {
                Logger.logE(LOG_TAG, "Error closing sockets", e)
            }

            if (OVERVIEW_DEBUGGING_ENABLED) {
                Logger.logD(LOG_TAG, "Task processing thread exiting")
            }
            agentOnEvent(Event.SHUTDOWN)
        }

        /**
         * Returns the number of raw chunks read, not the number of messages. Each chunk goes to
         * onMessageDataListener with a null source before it is decoded.
         */
        private fun processorCollectTCPMessages(timeout: Long): Int {
            var numReceivedData = 0
            if (processorTCPTransceiver.isConnected) {
                // generateSequence stops at the first null from pollData, so reading continues
                // until no data arrives within the timeout.
                generateSequence { processorTCPTransceiver.pollData(timeout) }.forEach { newDataBytes ->
                    numReceivedData++
                    agentOnMessageData(newDataBytes)
                    processorTCPByteDataBuffer.addData(newDataBytes)
                    // One chunk can yield zero, one or several messages, depending on what
                    // MessageDecoder finds complete in the accumulated buffer.
                    val messages = MessageDecoder.onNewData(processorTCPByteDataBuffer)
                    messages.forEach { rxMessage ->
                        agentOnDecodedMessage(rxMessage, processorConnectedDevice?.address)
                        processorRXMessageQueue.addLast(rxMessage)
                    }
                }
            }
            return numReceivedData
        }

        private fun processorCollectUDPMessages(timeout: Long): Int {
            var numReceivedData = 0
            // At most one packet is read per call, so this returns 0 or 1. A packet that does not
            // decode still counts as received and still reaches onMessageDataListener.
            processorUDPTransceiver.pollPacket(timeout)?.let { (packetData, remoteAddress) ->
                numReceivedData++
                agentOnMessageData(packetData, remoteAddress)
                val messageDecoderResult = MessageDecoder.onNewPacket(packetData, remoteAddress)
                messageDecoderResult?.let { rxMessage ->
                    agentOnDecodedMessage(rxMessage, remoteAddress)
                    processorRXMessageQueue.addLast(rxMessage)
                }
            }

            return numReceivedData
        }

        /**
         * Used by the Enumerator to send poll requests to pollBroadcastAddress.
         */
        private fun processorBroadcastMessage(ipAddress: String, port: Int, messageData: ByteArray) {
            if (RAW_DATA_DEBUGGING_ENABLED) {
                Logger.logD(
                    LOG_TAG,
                    "Sending ${messageData.size} byte(s) -> $ipAddress:$port :\n${messageData.toFullDump()}"
                )
            }
            processorUDPTransceiver.sendPacket(ipAddress, port, messageData)
        }

        private fun processorSendMessageData(device: ADevice, messageData: ByteArray) {

            if (RAW_DATA_DEBUGGING_ENABLED) {
                Logger.logD(
                    LOG_TAG,
                    "TX ${messageData.size} byte(s) --> ${getRemoteDescription(connectedDevice = device)}\n  Message data ${messageData.toFullDump()}"
                )
            }

            // Packet devices are sent UDP to LOCAL_PORT and stream devices use the open TCP
            // socket. A device of any other type gets nothing sent.
            if (device is APacketDevice) {
                processorUDPTransceiver.sendPacket(device.address, LOCAL_PORT, messageData)
            } else if (device is AStreamDevice) {
                processorTCPTransceiver.sendData(messageData)
            }
        }

        /**
         * connectingDevice lets the Connector send during the handshake, before
         * processorConnectedDevice is set. If neither device is available, an error event is
         * raised instead of sending.
         */
        private fun processorSendToConnected(message: AConnectedTXMessage, connectingDevice: ADevice? = null) {

            if (MESSAGE_DEBUGGING_ENABLED) {
                Logger.logD(
                    LOG_TAG,
                    "TX message --> ${getRemoteDescription(connectedDevice?.address, connectedDevice)} :\n${message.toFriendlyString()}"
                )
            }

            val device = connectingDevice ?: processorConnectedDevice
            device?.let { connectedDevice ->
                processorSendMessageData(connectedDevice, message.toByteArray(connectedDevice.deviceIdentifier))
            } ?: agentOnEvent(Event.ERROR, errorMessageResourceId = R.string.mobileappkit_remote_unable_to_send_message_not_connected)
        }

        /**
         * Repeated requests keep the existing enumerator, so only one enumeration runs at a time.
         */
        fun processorRequestEnumeration() {
            if (OVERVIEW_DEBUGGING_ENABLED) {
                Logger.logD(LOG_TAG, "processorRequestEnumeration()")
            }
            synchronized(processorLock) {
                if (processorEnumerator == null) {
                    processorEnumerator = Enumerator()
                }
            }
        }

        /**
         * The request is ignored without any event unless the state is DISCONNECTED. For example,
         * a request made while CONNECTED does nothing, so the caller must disconnect first.
         */
        fun processorRequestConnection(
            device: ADevice,
            password: String? = null,
            autoReconnect: Boolean = false,
            isReconnectionAttempt: Boolean = false
        ) {
            if (OVERVIEW_DEBUGGING_ENABLED) {
                Logger.logD(LOG_TAG, "processorRequestConnection( device = $device, ...)")
            }
            synchronized(processorLock) {
                when (processorState) {
                    ProcessorState.DISCONNECTED -> processorConnector =
                        Connector(device, password, autoReconnect, isReconnectionAttempt)
                    else -> {
                    }
                }
            }
        }

        /**
         * Stores the device's IP address when autoReconnect is true and a device is given; in
         * every other case the saved address is removed.
         */
        private fun processorSaveAutoReconnect(autoReconnect: Boolean, device: ADevice? = null) {
            context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit {
                if (autoReconnect && device != null) {
                    putString(PREF_KEY_AUTO_RECONNECT_IP_ADDRESS, device.ipAddress)
                } else {
                    remove(PREF_KEY_AUTO_RECONNECT_IP_ADDRESS)
                }
            }
        }

        /**
         * Returns a device only if the saved address is also in the current enumeration map.
         * Otherwise it clears the preference so that a stale address is never tried again.
         */
        private fun processorGetAutoReconnectDevice(): ADevice? {
            context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).getString(
                PREF_KEY_AUTO_RECONNECT_IP_ADDRESS,
                null
            )?.let { ipAddress ->
                processorAddressDeviceMap[ipAddress]?.let { device ->
                    return device
                }
            }
            processorSaveAutoReconnect(false)
            return null
        }

        /**
         * Only records the request. The loop performs the teardown, and during an enumeration the
         * disconnect is deferred until the enumeration finishes.
         */
        fun processorRequestDisconnect() {
            if (OVERVIEW_DEBUGGING_ENABLED) {
                Logger.logD(LOG_TAG, "processorRequestDisconnect()")
            }
            synchronized(processorLock) {
                when (processorState) {
                    ProcessorState.CONNECTING, ProcessorState.CONNECTED, ProcessorState.ACCEPTING_FILE_DATA ->
                        processorState = ProcessorState.DISCONNECTED
                    ProcessorState.ENUMERATING -> processorDisconnectAfterEnumeration = true
                    else -> {
                    }
                }
            }
        }

        /**
         * Does nothing but log when no device is connected. A failed quit message is logged and
         * swallowed, so the socket is still closed and DEVICE_DISCONNECTED is still posted.
         */
        private fun processorDisconnect() {
            processorConnectedDevice?.let { disconnectingDevice ->

                if (OVERVIEW_DEBUGGING_ENABLED) {
                    Logger.logD(LOG_TAG, "Attempting to disconnect from device : $disconnectingDevice")
                }

                if (disconnectingDevice.requiresQuitMessage) {
                    try {
                        if (OVERVIEW_DEBUGGING_ENABLED) {
                            Logger.logD(LOG_TAG, "Sending QUIT message")
                        }
                        processorSendToConnected(QuitMessage())
                    } catch (e: Throwable) {
                        Logger.logE(LOG_TAG, "Error sending QUIT message", e)
                    }
                }

                processorTCPTransceiver.close()
                processorConnectedDevice = null

                agentOnEvent(Event.DEVICE_DISCONNECTED, disconnectingDevice)
            } ?: {
                if (OVERVIEW_DEBUGGING_ENABLED) {
                    Logger.logD(LOG_TAG, "No device currently connected")
                }
            }()
        }

        /**
         * Messages are accepted only in CONNECTED, so a request made while a file is being
         * received is rejected with an error. Before the new entry is appended, queued entries
         * that match function are removed.
         */
        fun processorRequestSendMessage(
            customIdentifier: String? = null,
            function: ((QueuedConnectedTXMessage) -> Boolean)? = null,
            getConnectedTXMessageFunction: ((ADevice) -> AConnectedTXMessage)
        ) {
            if (OVERVIEW_DEBUGGING_ENABLED) {
                Logger.logD(LOG_TAG, "processorRequestSendMessage( customIdentifier = $customIdentifier, ...)")
            }
            val queued = synchronized(processorLock) {
                if (processorState == ProcessorState.CONNECTED) {
                    // Iterates over a copy so that entries can be removed from the real queue
                    // during the scan. For example, a match on customIdentifier "a" removes every
                    // queued entry tagged "a".
                    function?.let { identifierMatchFunction ->
                        ArrayList(processorConnectedTXMessageQueue).forEach { txItem ->
                            if (identifierMatchFunction(txItem)) {
                                processorConnectedTXMessageQueue.remove(txItem)
                            }
                        }
                    }

                    processorConnectedTXMessageQueue.addLast(
                        QueuedConnectedTXMessage(
                            customIdentifier,
                            getConnectedTXMessageFunction
                        )
                    )
                    true
                } else {
                    false
                }
            }
            // The rejection error is raised outside the lock.
            if (!queued) {
                agentOnEvent(
                    Event.ERROR,
                    errorMessageResourceId = R.string.mobileappkit_remote_unable_to_send_message_not_connected
                )
            }
        }

        /**
         * The loop exits at its next state check, and processorPostLoop then tears everything
         * down.
         */
        fun processorRequestShutDown() {
            if (OVERVIEW_DEBUGGING_ENABLED) {
                Logger.logD(LOG_TAG, "processorRequestShutDown()")
            }
            processorSetState(ProcessorState.SHUTDOWN)
        }

        /**
         * One connection attempt, driven by onLoop on every pass while the state is CONNECTING.
         * Every outcome sets processorConnector to null, which ends the attempt.
         */
        internal inner class Connector(
            private val requestedDevice: ADevice,
            private val password: String? = null,
            private val autoReconnect: Boolean,
            private val isReconnectionAttempt: Boolean
        ) {
            private var connectorState = ConnectorState.START

            private val timeoutTimer = TriggerTimer(false)

            internal fun onLoop(rxMessage: ARXMessage?) {
                when (connectorState) {
                    ConnectorState.START -> {
                        onSTARTMessage(rxMessage)
                    }
                    ConnectorState.AWAITING_SALT -> {
                        onAWAITINGSALTMessage(rxMessage)
                    }
                    ConnectorState.AWAITING_AUTH -> {
                        onAWAITINGAUTHMessage(rxMessage)
                    }
                }
            }

            /**
             * Runs on the first pass whatever message arrived. It saves the auto-reconnect choice
             * and drops any current device before trying the new one.
             */
            private fun onSTARTMessage(rxMessage: ARXMessage?) {
                processorSaveAutoReconnect(autoReconnect, requestedDevice)
                processorDisconnect()

                if (OVERVIEW_DEBUGGING_ENABLED) {
                    Logger.logD(LOG_TAG, "Attempting to connect to device : $requestedDevice")
                }

                try {
                    // Stick1 is matched first, so it always gets the password check, even if it is
                    // also one of the broader types below.
                    when (requestedDevice) {
                        is Stick1 -> {
                            if (requestedDevice.passwordIsValid(password)) {
                                if (OVERVIEW_DEBUGGING_ENABLED) {
                                    Logger.logD(LOG_TAG, "Stick 1: password is valid - connected")
                                }
                                connectorOnDeviceConnected()
                            } else {
                                if (OVERVIEW_DEBUGGING_ENABLED) {
                                    Logger.logD(LOG_TAG, "Stick 1: password invalid")
                                }
                                agentOnResponse(ResponseStatus.INVALID_LOGIN_PASSWORD)
                                processorSetState(ProcessorState.DISCONNECTED)
                                processorConnector = null
                            }
                        }
                        is APacketDevice -> {
                            if (OVERVIEW_DEBUGGING_ENABLED) {
                                Logger.logD(LOG_TAG, "Generic packet device: connected")
                            }
                            connectorOnDeviceConnected()
                        }
                        is AStreamDevice -> {
                            if (OVERVIEW_DEBUGGING_ENABLED) {
                                Logger.logD(LOG_TAG, "Attempting to connect to ${requestedDevice.nameAndAddress()}")
                            }
                            // Opening the TCP connection blocks the worker; any failure lands in
                            // the catch block below.
                            processorTCPTransceiver.open(requestedDevice.address, requestedDevice.tcpPort)
                            if (OVERVIEW_DEBUGGING_ENABLED) {
                                Logger.logD(LOG_TAG, "Connected to ${requestedDevice.nameAndAddress()}")
                            }
                            connectorOnTCPConnected()
                        }
                    }
                } catch (e: Throwable) {
                    // Any failure forgets the auto-reconnect address. Reconnection attempts fail
                    // silently, without a response or an error event.
                    Logger.logE(LOG_TAG, "Error attempting to connect to $requestedDevice ", e)

                    processorSaveAutoReconnect(false)

                    if (!isReconnectionAttempt) {
                        agentOnResponse(ResponseStatus.COMMUNICATION_ERROR, e)
                        agentOnEvent(Event.ERROR, throwable = e)
                    }
                    processorSetState(ProcessorState.DISCONNECTED)
                    processorConnector = null
                }
            }

            /**
             * The device is set before the event and the state change, so the next pass already
             * sends queued messages and keep-alives to it.
             */
            private fun connectorOnDeviceConnected() {
                processorConnectedDevice = requestedDevice
                agentOnEvent(Event.DEVICE_CONNECTED, requestedDevice)
                processorSetState(ProcessorState.CONNECTED)
                processorConnector = null
            }

            /**
             * Stream devices without the authentication exchange count as connected as soon as the
             * socket opens.
             */
            private fun connectorOnTCPConnected() {
                if (requestedDevice.requiresAuthenticationExchange) {
                    if (OVERVIEW_DEBUGGING_ENABLED) {
                        Logger.logD(LOG_TAG, "Requesting salt")
                    }
                    processorSendToConnected(TcpGetSaltTXMessage(), requestedDevice)
                    connectorState = ConnectorState.AWAITING_SALT
                    timeoutTimer.restart()
                } else {
                    connectorOnDeviceConnected()
                }
            }

            /**
             * Any message other than the salt reply, including null, only checks the timeout.
             * After RESPONSE_TIMEOUT_MILLIS measured from the restart, the attempt is abandoned
             * and its socket closed.
             */
            private fun onAWAITINGSALTMessage(rxMessage: ARXMessage?) {
                when (rxMessage) {
                    is TcpGetSaltRXMessage -> {
                        when (rxMessage.responseStatus) {
                            ResponseStatus.NO_ERROR -> {
                                if (OVERVIEW_DEBUGGING_ENABLED) {
                                    Logger.logD(LOG_TAG, "Got salt; requesting authentication.")
                                }
                                // The stamp and salt from the reply are combined with the stored
                                // password in the authentication request.
                                processorSendToConnected(
                                    AuthenticationTXMessage(
                                        rxMessage.stamp,
                                        salt = rxMessage.salt,
                                        userPassword = password
                                    ),
                                    requestedDevice
                                )
                                connectorState = ConnectorState.AWAITING_AUTH
                                timeoutTimer.restart()
                            }
                            else -> {
                                if (OVERVIEW_DEBUGGING_ENABLED) {
                                    Logger.logD(LOG_TAG, "Unable to get salt")
                                }
                                agentOnResponse(rxMessage.responseStatus)
                                processorSetState(ProcessorState.DISCONNECTED)
                                processorConnector = null
                            }
                        }
                    }
                    else -> {
                        timeoutTimer.after(RESPONSE_TIMEOUT_MILLIS) {
                            agentOnEvent(Event.ERROR_TIMEOUT)
                            processorTCPTransceiver.close()
                            processorSetState(ProcessorState.DISCONNECTED)
                            processorConnector = null
                        }
                    }
                }
            }

            /**
             * Mirrors the salt step: a successful reply completes the connection, a failed reply
             * ends the attempt, and silence ends it by timeout.
             */
            private fun onAWAITINGAUTHMessage(rxMessage: ARXMessage?) {
                when (rxMessage) {
                    is AuthenticationRXMessage -> {
                        when (rxMessage.responseStatus) {
                            ResponseStatus.NO_ERROR -> {
                                if (OVERVIEW_DEBUGGING_ENABLED) {
                                    Logger.logD(LOG_TAG, "Authentication successful")
                                }
                                connectorOnDeviceConnected()
                            }
                            else -> {
                                if (OVERVIEW_DEBUGGING_ENABLED) {
                                    Logger.logD(LOG_TAG, "Unable to authenticate")
                                }
                                agentOnResponse(rxMessage.responseStatus)
                                processorSetState(ProcessorState.DISCONNECTED)
                                processorConnector = null
                            }
                        }
                    }
                    else -> {
                        timeoutTimer.after(RESPONSE_TIMEOUT_MILLIS) {
                            agentOnEvent(Event.ERROR_TIMEOUT)
                            processorTCPTransceiver.close()
                            processorSetState(ProcessorState.DISCONNECTED)
                            processorConnector = null
                        }
                    }
                }
            }
        }

        /**
         * One enumeration run: it broadcasts five poll requests at each interval for
         * POLL_BROADCAST_DURATION_MILLIS, collects replies, and then publishes the devices it
         * found. With 500 ms over 5000 ms that is roughly ten broadcast rounds.
         */
        internal inner class Enumerator {

            private val enumerationTimer = TriggerTimer(false)

            private val broadcastTimer = TriggerTimer(true)

            /**
             * Each poll payload is built once per Enumerator, on first use.
             */
            private val stick1PollRequestMessageBytes: ByteArray by lazy {
                EnumeratorStick1PollRequestBytes()
            }

            private val siudi7BPollRequestMessageBytes: ByteArray by lazy {
                EnumeratorSiudi7BPollRequestBytes()
            }

            private val generalPollRequestMessageBytes: ByteArray by lazy {
                EnumeratorGeneralPollRequestBytes()
            }

            private val daslightPollRequestMessageBytes: ByteArray by lazy {
                EnumeratorDaslightPollRequestBytes()
            }

            private val sunlitePollRequestMessageBytes: ByteArray by lazy {
                EnumeratorSunlitePollRequestBytes()
            }

            /**
             * Before the duration has elapsed, each call broadcasts if the interval is due and
             * processes the message. The trailing block runs once the duration has passed, and it
             * finishes the enumeration.
             */
            internal fun onLoop(rxMessage: ARXMessage?) {
                enumerationTimer.after(
                    POLL_BROADCAST_DURATION_MILLIS,
                    untriggered = {
                        broadcastTimer.every(POLL_BROADCAST_INTERVAL_MILLIS) {
                            processorBroadcastMessage(pollBroadcastAddress, DEFAULT_TARGET_PORT, stick1PollRequestMessageBytes)
                            processorBroadcastMessage(pollBroadcastAddress, DEFAULT_TARGET_PORT, siudi7BPollRequestMessageBytes)
                            processorBroadcastMessage(pollBroadcastAddress, DEFAULT_TARGET_PORT, generalPollRequestMessageBytes)
                            processorBroadcastMessage(pollBroadcastAddress, DEFAULT_TARGET_PORT, daslightPollRequestMessageBytes)
                            processorBroadcastMessage(pollBroadcastAddress, DEFAULT_TARGET_PORT, sunlitePollRequestMessageBytes)
                        }
                        rxMessage?.let { enumeratorOnPollResponseMessage(it) }
                    }
                ) {
                    // Enumeration can start while a device is connected, because that device is
                    // never dropped. The state returns to CONNECTED when one is still set, unless
                    // a disconnect was requested meanwhile.
                    processorEnumerator = null
                    processorSetState(
                        if (processorConnectedDevice != null && !processorDisconnectAfterEnumeration) ProcessorState.CONNECTED else ProcessorState.DISCONNECTED
                    )
                    processorDisconnectAfterEnumeration = false
                    // A copy is posted so that the listener is unaffected when the map is cleared
                    // by a later enumeration.
                    agentOnDevices(ArrayList(processorAddressDeviceMap.values))
                    agentOnEvent(Event.ENUMERATION_FINISHED)
                }
            }

            /**
             * Messages that describe no device, or a device outside deviceSet, are ignored.
             */
            private fun enumeratorOnPollResponseMessage(rxMessage: ARXMessage) {
                val device = DeviceCreator.createDeviceFromMessage(rxMessage)
                if (device != null && device.isInSet(deviceSet)) {
                    enumeratorOnDeviceFound(device)
                }
            }

            private fun enumeratorOnDeviceFound(device: ADevice) {
                if (OVERVIEW_DEBUGGING_ENABLED) {
                    Logger.logD(LOG_TAG, "Found device: ${device.toFriendlyString()}")
                }

                // The first reply from an IP address wins; later replies from the same address are
                // ignored, even if they describe a different device.
                device.ipAddress.let { ipAddress ->
                    if (!processorAddressDeviceMap.containsKey(ipAddress)) {
                        processorAddressDeviceMap[ipAddress] = device
                    } else {
                        if (OVERVIEW_DEBUGGING_ENABLED) {
                            Logger.logD(
                                LOG_TAG,
                                "Device with IP address $ipAddress has already been enumerated - ignoring"
                            )
                        }
                    }
                }
            }
        }

        /**
         * Collects the chunks of one requested file until a chunk marked fileEnd arrives.
         */
        internal inner class FileDataAcceptor(private val filePath: String) {

            private val fileDataBuffer: ByteDataBuffer = ByteDataBuffer()

            /**
             * For devices that need one request per chunk, asks for the next chunk after each
             * chunk that is not the last.
             */
            private fun checkSendFileDataRequest() {
                processorConnectedDevice?.let { connectedDevice ->
                    if (connectedDevice.requiresMultipleRequestsPerFile) {
                        processorSendToConnected(
                            GetFileTXMessage(
                                filePath,
                                false,
                                includeDataPadding = connectedDevice.fileRequestRequiresDataPadding
                            )
                        )
                    }
                }
            }

            fun onLoop(rxMessage: ARXMessage?) {

                (rxMessage as? FileRXMessage)?.let { fileRXMessage ->

                    if (fileRXMessage.filePath == filePath) {
                        // Only the first dataSize bytes of each chunk are appended.
                        fileDataBuffer.addData(fileRXMessage.fileData, 0, fileRXMessage.dataSize)
                        // On the last chunk the state returns to CONNECTED and the whole buffer is
                        // delivered to onFileDataListener.
                        if (fileRXMessage.fileEnd) {
                            processorFileDataAcceptor = null
                            processorSetState(ProcessorState.CONNECTED)
                            agentOnFileData(filePath, fileDataBuffer.peekAllAvailableBytes())
                        } else {
                            checkSendFileDataRequest()
                        }
                    } else {
                        // A chunk for another path raises an error, but the acceptor keeps waiting
                        // for chunks of its own path.
                        agentOnEvent(
                            Event.ERROR,
                            suppliedErrorMessage = context.getString(
                                R.string.mobileappkit_remote_invalid_file_path,
                                filePath,
                                fileRXMessage.filePath
                            )
                        )
                    }
                }
            }
        }

        /**
         * Queue entry; customIdentifier lets later requests remove it before it is sent.
         */
        inner class QueuedConnectedTXMessage(
            val customIdentifier: String? = null,
            val getConnectedTXMessageFunction: (ADevice) -> AConnectedTXMessage
        )
    }

    private fun agentPostOnMainThread(block: () -> Unit) {
        mainHandler.post {
            block()
        }
    }

    /**
     * Does nothing while a processor exists. After shutDown, a later call starts a new thread.
     */
    fun startUp() {
        if (OVERVIEW_DEBUGGING_ENABLED) {
            Logger.logD(LOG_TAG, "startUp()")
        }
        if (taskProcessor == null) {
            taskProcessor = TaskProcessor()
            taskProcessor?.start()
        }
    }

    fun requestEnumeration() {
        if (OVERVIEW_DEBUGGING_ENABLED) {
            Logger.logD(LOG_TAG, "requestEnumeration()")
        }
        taskProcessor?.processorRequestEnumeration()
    }

    /**
     * The autoReconnect choice is saved when the Connector starts. Connections requested here are
     * never treated as reconnection attempts, so their failures are reported.
     */
    fun requestConnection(device: ADevice, password: String? = null, autoReconnect: Boolean = false) {
        if (OVERVIEW_DEBUGGING_ENABLED) {
            Logger.logD(LOG_TAG, "requestConnection( device = $device, ...)")
        }
        taskProcessor?.processorRequestConnection(device, password, autoReconnect)
    }

    /**
     * Queued only while connected; otherwise an error event is raised.
     */
    fun requestGetFile(path: String) {
        taskProcessor?.processorRequestSendMessage(getConnectedTXMessageFunction = RequestGetFileMessage(path))
    }

    fun requestPutFile(
        path: String,
        customIdentifier: String? = null,
        fileBytes: ByteArray,
        deleteExistingCustomIdentifier: String? = null
    ) {
        // When deleteExistingCustomIdentifier is set, earlier queued entries with that identifier
        // are dropped before this one is queued.
        val deleteExistingIfTrueFunction: ((TaskProcessor.QueuedConnectedTXMessage) -> Boolean)? =
            if (deleteExistingCustomIdentifier != null) {
                { queuedMessage: TaskProcessor.QueuedConnectedTXMessage ->
                    queuedMessage.customIdentifier == deleteExistingCustomIdentifier
                }
            } else {
                null
            }
        taskProcessor?.processorRequestSendMessage(customIdentifier, deleteExistingIfTrueFunction, PutFileMessageFactory(path, fileBytes))
    }

    fun requestSceneStatusAsync(sceneId: Int) {
        taskProcessor?.processorRequestSendMessage(getConnectedTXMessageFunction = SceneStatusMessageFactory(sceneId))
    }

    fun disconnectAsync() {
        taskProcessor?.processorRequestDisconnect()
    }

    /**
     * The reference is dropped at once. The old thread finishes its current pass, tears down, and
     * posts SHUTDOWN later.
     */
    fun shutDown() {
        taskProcessor?.processorRequestShutDown()
        taskProcessor = null
    }

    companion object {
        const val DEFAULT_TARGET_PORT: Int = 2430
        /**
         * The local bind port is the same as the target port, so packet devices are sent to that
         * same port.
         */
        const val LOCAL_PORT: Int = DEFAULT_TARGET_PORT
        const val SHARED_PREFERENCES_NAME: String = "RemoteAgent"
        /**
         * Debug logging switches; all are off.
         */
        val RAW_DATA_DEBUGGING_ENABLED: Boolean = false
        val MESSAGE_DEBUGGING_ENABLED: Boolean = false
        val OVERVIEW_DEBUGGING_ENABLED: Boolean = false

        /**
         * Gap between broadcast rounds during enumeration.
         */
        const val POLL_BROADCAST_INTERVAL_MILLIS: Long = 500 // 0.5 seconds

        const val POLL_BROADCAST_DURATION_MILLIS: Long = 5000 // 5 seconds

        const val RESPONSE_TIMEOUT_MILLIS: Long = 5000 // 5 seconds

        /**
         * Short timeouts are used while traffic is expected and long ones while idle, as chosen at
         * the end of each worker pass.
         */
        const val UDP_SHORT_SOCKET_TIMEOUT_MILLIS: Long = 1 // 1 millisecond

        const val UDP_LONG_SOCKET_TIMEOUT_MILLIS: Long = 50 // 50 milliseconds

        const val TCP_SHORT_SOCKET_TIMEOUT_MILLIS: Long = 5 // 5 milliseconds

        const val TCP_LONG_SOCKET_TIMEOUT_MILLIS: Long = 50 // 50 milliseconds

        /**
         * Gap between keep-alive messages to devices that require them.
         */
        const val ALIVE_MESSAGE_INTERVAL_MILLIS: Long = 10000 // 10 seconds

        /**
         * Used by both transceivers and by the TCP reassembly buffer.
         */
        const val READ_BUFFER_SIZE: Int = 2048

        const val LOG_TAG: String = "RemoteAgent"

        const val PREF_KEY_AUTO_RECONNECT_IP_ADDRESS: String = "auto_reconnect_ip_address"

        const val BROADCAST_ADDRESS: String = "255.255.255.255"

        /** Where enumeration polls go: runs and tests on this machine point it at loopback. */
        var pollBroadcastAddress: String = System.getProperty("remote.broadcast.address") ?: BROADCAST_ADDRESS

        const val XHL_VERSION: Int = 18

        /**
         * Prefers the given address, then the device's address, and falls back to "?" when neither
         * is known.
         */
        private fun getRemoteDescription(address: InetAddress? = null, connectedDevice: ADevice? = null): String {
            return address?.hostAddress?.toString()
                ?: (connectedDevice?.address?.hostAddress?.toString()
                    ?: "?")
        }
    }
}

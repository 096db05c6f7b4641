package com.gartaro.mobileappkit.agent

import android.os.Handler
import android.os.Looper
import com.gartaro.mobileappkit.network.NetworkUtils

/**
 * Low-level agent who keeps track of network connectivity through polling, and notifies on changes.
 */
class InternetConnectivityMonitor(
    var pollSleepMillis: Long = DEFAULT_POLL_SLEEP_MILLIS
) {

    /** An action notified of connectivity variations. */
    var onConnectivityStateListener: ((Boolean) -> Unit)? = null
        set(value) {
            field = value
            // A new listener gets the current state on the next poll, even if connectivity is
            // unchanged.
            connectivityPollingThread?.forceUpdateAtNextPoll = true
        }

    /** The thread used to asynchronously poll the network state and notify on changes. */
    private var connectivityPollingThread: ConnectivityPollingThread? = null

    /** The main UI thread handler used to run notification tasks. */
    private val handler = Handler(Looper.getMainLooper())

    /** Spawns and run the polling thread (if not already done). */
    fun start() {
        if (connectivityPollingThread == null) {
            val pollingThread = ConnectivityPollingThread()
            connectivityPollingThread = pollingThread
            pollingThread.start()
        }
    }

    /** Stops and dismiss the (eventual) polling thread. */
    fun stop() {
        connectivityPollingThread?.let {
            // Takes effect only after the current sleep ends.
            it.shouldContinueRunning = false
            connectivityPollingThread = null
        }
    }

    inner class ConnectivityPollingThread : Thread() {

        @Volatile
        internal var shouldContinueRunning = true

        /**
         * Null at first, so the first poll always notifies.
         */
        private var hadInternetConnection: Boolean? = null

        internal var forceUpdateAtNextPoll = false

        override fun run() {
            while (shouldContinueRunning) {
                val hasInternetConnection = NetworkUtils.hasInternetConnection()
                if (forceUpdateAtNextPoll || hasInternetConnection != hadInternetConnection) {
                    forceUpdateAtNextPoll = false
                    // Delivered on the main thread. The listener is read when the task runs, so it
                    // may differ from the one set at poll time.
                    handler.post {
                        onConnectivityStateListener?.invoke(hasInternetConnection)
                    }
                    hadInternetConnection = hasInternetConnection
                }
                try {
                    // An interruption only shortens this sleep. The loop still ends only through
                    // shouldContinueRunning.
                    sleep(pollSleepMillis)
                } catch (t: InterruptedException) { }
            }
        }
    }

    companion object {
        const val DEFAULT_POLL_SLEEP_MILLIS = 1000L
        const val LOG_TAG = "InternetConnectivityMonitor"
    }
}

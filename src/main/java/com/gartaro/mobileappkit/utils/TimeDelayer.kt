/*
 * Spaces events apart on the elapsed-realtime clock by remembering when the latest scheduled event
 * falls. Each addDelay or asap call moves that point forward and returns how long the caller
 * should wait.
 */
package com.gartaro.mobileappkit.utils

import android.os.SystemClock

class TimeDelayer(private val minIntervalMillis:Long = 0) {
    var latestEventElapsedRealtime:Long = SystemClock.elapsedRealtime()
        private set

    fun reset() {
        latestEventElapsedRealtime = SystemClock.elapsedRealtime()
    }

    val haveCaughtUp:Boolean
        get() = SystemClock.elapsedRealtime() >= latestEventElapsedRealtime

    fun addDelay(delayMillis:Long):Long {
        val currentElapsedRealtime = SystemClock.elapsedRealtime()
        // For example, latest at 1000, delay 200 and now 1100 give 100; at now 1300 the result is
        // 0.
        val delay = (latestEventElapsedRealtime + delayMillis - currentElapsedRealtime).coerceAtLeast(0)
        latestEventElapsedRealtime = currentElapsedRealtime + delay
        return delay
    }

    val asap:Long
        get() = addDelay(minIntervalMillis)

    companion object {
        const val LOG_TAG = "TimeDelayer"
    }
}

package com.gartaro.mobileappkit.utils

import android.os.SystemClock

/**
 * Reports the rate of occurrence of an event from one
 * [SystemClock.elapsedRealtime] to the next.
 */
class RateCounter(

    private val rateName: String,

    private val eventName: String,

    /** The interval between rate calculation events */
    var reportIntervalMillis: Long = 10000L,

    /** A callback function receiving each calculated rate; when null the rate is logged */
    var rateCallbackFunction: ((Float) -> Unit)? = null

){

    companion object {

        const val LOG_TAG = "RateCounter"

    }

    /**
     * -1 marks "not started". onEvent treats any value of 0 or below the same way.
     */
    private var timePeriodStartMillis = -1L
    private var timePeriodEndMillis = 0L
    private var eventCount = 0

    /**
     * Event raised each time the event occurs
     */
    fun onEvent() {
        val elapsedRealtimeNow = SystemClock.elapsedRealtime()
        // The first event only opens a period, and it is counted by initTimePeriod.
        if (timePeriodStartMillis <= 0L) {
            initTimePeriod(elapsedRealtimeNow)
        } else if (elapsedRealtimeNow >= timePeriodEndMillis) {
            // The count is divided by the actual elapsed time, which can exceed the interval. For
            // example, 50 events over 10,000 ms gives 5.0 per second.
            val eventRatePerSecond =
                1000f * eventCount / (elapsedRealtimeNow - timePeriodStartMillis)
            // invoke returns Unit, so the log line runs only when no callback is set.
            rateCallbackFunction?.invoke(eventRatePerSecond) ?:
                Logger.logD(LOG_TAG, "$rateName rate = $eventRatePerSecond $eventName / s")
            initTimePeriod(elapsedRealtimeNow)
        } else {
            eventCount++
        }
    }

    private fun initTimePeriod(currentTimeMillis: Long) {
        timePeriodStartMillis = currentTimeMillis
        timePeriodEndMillis = currentTimeMillis + reportIntervalMillis
        // The count starts at 1, so the event that closes one period is counted in the next.
        eventCount = 1
    }

    /** Provide a means to restart the timing period */
    fun reset() {
        // Only the start is cleared. The next onEvent opens a fresh period.
        timePeriodStartMillis = -1L
    }

}

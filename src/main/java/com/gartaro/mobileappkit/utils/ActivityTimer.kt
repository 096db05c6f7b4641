/*
 * Measures how long named activities take by reading the elapsed-realtime clock when each one
 * starts and logging the difference when it finishes; one call can report both a finish and a
 * start.
 */
package com.gartaro.mobileappkit.utils

import android.os.SystemClock

class ActivityTimer {
    companion object {
        const val LOG_TAG = "ActivityTimer"
    }

    /**
     * The null key holds the timer's creation time and is never removed, so the map always keeps
     * at least this entry.
     */
    private val activityStartTimes = hashMapOf<String?, Long>(null to SystemClock.elapsedRealtime())

    fun onEvent(finishedActivity: String? = null, startingActivity: String? = null) {
        val eventTime = SystemClock.elapsedRealtime()
        if (startingActivity != null) {
            activityStartTimes[startingActivity] = eventTime
        }
        if (finishedActivity != null) {
            // Fall back to the timer's creation time when no other activity is being tracked
            val startTime = activityStartTimes.remove(finishedActivity) ?:
            if (activityStartTimes.size == 1) {
                // A size of 1 means only the null creation entry is left.
                activityStartTimes[null]
            } else {
                null
            }
            if (startTime != null) {
                Logger.logI(LOG_TAG, "Activity \"$finishedActivity\" took ${eventTime - startTime} ms")
            } else {
                Logger.logE(LOG_TAG, "Could not find starting time for activity \"$finishedActivity\"")
            }
        }
    }
}

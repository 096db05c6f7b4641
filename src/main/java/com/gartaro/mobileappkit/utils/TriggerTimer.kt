/*
 * Runs a callback once an interval has passed since the last trigger point. after fires once
 * unless asked to restart, and every restarts each time it fires. The trigger point starts at 0,
 * so the first check fires at once unless triggerImmediately is false.
 */
package com.gartaro.mobileappkit.utils

import android.os.SystemClock
import kotlin.math.max

class TriggerTimer(triggerImmediately: Boolean = true) {
    private var lastTriggerElapsedRealtime: Long = 0

    init {
        if (!triggerImmediately) {
            restart()
        }
    }

    fun restart(currentElapsedRealtime: Long = SystemClock.elapsedRealtime()) {
        lastTriggerElapsedRealtime = currentElapsedRealtime
    }

    fun after(intervalMillis: Long, restartIfTriggered: Boolean = false, untriggered:(() -> Unit)? = null, triggered:() -> Unit):Long {
        val currentElapsedRealtime = SystemClock.elapsedRealtime()

        // A positive slack is the number of milliseconds remaining. For example, restarted at 1000
        // with an interval of 500 and now 1200, slack is 300, so untriggered runs and 300 is
        // returned.
        val slack = (lastTriggerElapsedRealtime + intervalMillis) - currentElapsedRealtime

        if (slack <= 0) {
            triggered()

            if (restartIfTriggered) {
                // Restarting from the time of the check, rather than from when the interval ran
                // out, means that late checks push later triggers back.
                restart(currentElapsedRealtime)
            } else {
                lastTriggerElapsedRealtime = Long.MAX_VALUE
            }
        } else {
            untriggered?.let {
                untriggered()
            }
        }

        return max(slack, 0L) // Do not return negative values.
    }

    fun every(intervalMillis: Long, triggered: () -> Unit) = after(intervalMillis, restartIfTriggered = true, triggered = triggered)

    companion object {
        const val LOG_TAG = "TriggerTimer"
    }
}

package com.gartaro.mobileappkit.extensions

import android.os.SystemClock

const val ANY_EXTENSIONS_LOG_TAG = "AnyExtensions"

/**
 * Synchronizes on the instance, optionally runs [block], then calls [wait] with [timeoutMillis].
 */
fun Any.synchronizedWait(timeoutMillis: Long = 1000, block: (() -> Unit)? = null) {
    // Every wait and notify here must hold this object's monitor, or the JVM throws
    // IllegalMonitorStateException. Running block inside the lock means a notifier cannot slip in
    // between block's state change and the wait.
    synchronized(this) {
        block?.invoke()
        // Kotlin's Any exposes no wait(), hence the cast. A timeoutMillis of 0 waits until
        // notified with no limit, and a negative value throws IllegalArgumentException.
        @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
        (this as java.lang.Object).wait(timeoutMillis)
    }
}

/**
 * Synchronizes on the instance, evaluates [block]; if true, calls [wait] with [timeoutMillis].
 */
fun Any.synchronizedWaitIf(timeoutMillis: Long = 1000, block: () -> Boolean) {
    synchronized(this) {
        // The condition is tested under the same lock as the wait, so a notify between the test
        // and the wait cannot be lost.
        if (block()) {
            @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
            (this as java.lang.Object).wait(timeoutMillis)
        }
    }
}

/**
 * Synchronizes on the instance, optionally runs [block], then repeatedly [wait]s for the remaining time
 * until [untilCondition] returns true after a wakeup or [timeoutMillis] elapses.
 */
fun <T : Any> T.synchronizedWaitUntil(
    timeoutMillis: Long = 1000,
    untilCondition: (T) -> Boolean,
    block: (() -> Unit)? = null,
) {
    // The clock starts before the lock is taken, so time blocked on the monitor and time spent in
    // block count against timeoutMillis. A timeout of 0 or less runs block and returns without
    // waiting.
    val startTime = SystemClock.elapsedRealtime()
    val endTime = startTime + timeoutMillis
    var currentTime = startTime
    synchronized(this) {
        block?.invoke()
        do {
            // The remainder is recomputed each pass, so spurious wakeups and notifies that leave
            // the condition false never stretch the total wait past endTime.
            val remainingTime = endTime - currentTime
            // This guard keeps wait(0) from ever being called, since that would block with no
            // timeout.
            if (remainingTime > 0) {
                try {
                    @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
                    (this as java.lang.Object).wait(remainingTime)
                    // The condition is checked only after a wait returns, so a condition already
                    // true on entry still waits for one notify or the full timeout.
                    if (untilCondition(this)) {
                        break
                    }
                } catch (e: InterruptedException) {
                    // ignore i.e. interruption is not a reason to stop waiting
                }
                // This is reached after a false condition or an interruption. The interrupt is
                // swallowed and the thread keeps waiting for what is left.
                currentTime = SystemClock.elapsedRealtime()
            }
        } while (currentTime < endTime)
    }
}

/**
 * Synchronizes on the instance, optionally runs [block], then [wait]s with [timeoutMillis].
 * Handles [InterruptedException] by continuing to wait until the timeout expires.
 */
fun Any.synchronizedWaitFully(timeoutMillis: Long = 1000, block: (() -> Unit)? = null) {
    val startTime = SystemClock.elapsedRealtime()
    val endTime = startTime + timeoutMillis
    var currentTime = startTime
    synchronized(this) {
        block?.invoke()
        do {
            val remainingTime = endTime - currentTime
            if (remainingTime > 0) {
                try {
                    @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
                    (this as java.lang.Object).wait(remainingTime)
                    // Any normal return ends the wait, whether from a notify, a spurious wakeup or
                    // the timeout. Only an interruption resumes waiting for the rest of the time.
                    break
                } catch (e: InterruptedException) {
                    // ignore i.e. interruption is not a reason to stop waiting
                    currentTime = SystemClock.elapsedRealtime()
                }
            }
        } while (currentTime < endTime)
    }
}

/**
 * Synchronizes on the instance, optionally runs [block], then calls [notify].
 */
fun Any.synchronizedNotify(block: (() -> Unit)? = null) {
    // notify wakes one waiter. Block's changes are made under the lock, so the woken thread sees
    // them once it reacquires it.
    synchronized(this) {
        block?.invoke()
        @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
        (this as java.lang.Object).notify()
    }
}

/**
 * Synchronizes on the instance, optionally runs [block], then calls [notifyAll].
 */
fun Any.synchronizedNotifyAll(block: (() -> Unit)? = null) {
    // Wakes every waiter. Each one rechecks its own condition after reacquiring the monitor.
    synchronized(this) {
        block?.invoke()
        @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
        (this as java.lang.Object).notifyAll()
    }
}

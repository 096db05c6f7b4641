package com.gartaro.mobileappkit.utils

import android.os.Handler
import android.os.Looper

/**
 * Wraps probably-periodically-executed block of code with possibility to dynamically reschedule or update pending task.
 *
 * [taskBlock] is scheduled only if [regularIntervalMillis] is greater than 0.
 *
 * [ensureStarted] and [ensureStopped] functions could be used in most lifecycle callbacks, e.g. [FragmentLifecycleCallbacks], [DefaultLifecycleObserver] and [android.app.Activity] lifecycle callbacks.
 *
 * @param regularIntervalMillis interval, in milliseconds. Must be greater than 0 (otherwise task is not executed).
 * @param startImmediately set to `true` in order to schedule the task immediately after object creation
 * @param taskBlock block of code to execute at regular intervals.
 */
class FlexibleTaskExecutor(
    private var regularIntervalMillis: Long = 0,
    startImmediately: Boolean = false,
    private var taskBlock: () -> Unit,
) {
    companion object {
        const val LOG_TAG = "FlexibleTaskExecutor"
    }

    /**
     * Created on first use, and it is bound to the main looper, so taskBlock always runs on the
     * main thread.
     */
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    private var taskIsPending = false

    private var scheduleGeneration = 0

    init {
        if (startImmediately) {
            checkScheduleTask()
        }
    }

    /**
     * Each run posts the next one only after taskBlock returns, so the interval is counted from
     * the end of one run. When regularIntervalMillis is 0 or less, nothing is posted and
     * taskIsPending is left as it was.
     */
    private fun checkScheduleTask() {
        if (regularIntervalMillis > 0) {
            val generation = scheduleGeneration
            handler.postDelayed({
                taskIsPending = false
                taskBlock()
                if (generation == scheduleGeneration && !taskIsPending) {
                    checkScheduleTask()
                }
            }, regularIntervalMillis)
            taskIsPending = true
        }
    }

    /**
     * Replaces [taskBlock] by the given one and schedules it. Current pending task is cancelled (if needed).
     *
     * @param taskBlock [taskBlock] new implementation.
     */
    fun setTask(taskBlock: () -> Unit) {
        // Cancels the old block's pending post first, so only the new block's chain stays alive.
        ensureStopped()
        this.taskBlock = taskBlock
        checkScheduleTask()
    }

    /**
     * Ensures [taskBlock] is scheduled.
     */
    fun ensureStarted() {
        // Without this guard, a second call would start a second chain of posts, and the task
        // would run twice per interval.
        if (!taskIsPending) {
            checkScheduleTask()
        }
    }

    /**
     * Cancels current pending [taskBlock] (if needed).
     *
     * *Important:* this method will stop future scheduling of the task, including periodical scheduling.
     *
     * To restart task, use [ensureStarted] or [setTask].
     */
    fun ensureStopped() {
        // Passing null removes every post on this private handler, which cuts the
        // self-rescheduling chain.
        handler.removeCallbacksAndMessages(null)
        scheduleGeneration++
        taskIsPending = false
    }

}

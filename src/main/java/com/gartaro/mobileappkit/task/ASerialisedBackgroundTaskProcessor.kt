package com.gartaro.mobileappkit.task

import com.gartaro.mobileappkit.utils.Logger
import java.util.LinkedList

/**
 * A thread class with a serial task queue requester
 */
abstract class ASerialisedBackgroundTaskProcessor<T: ASerialisedBackgroundTaskProcessor.ATask> : Thread() {
    companion object {
        const val LOG_TAG = "SerialisedBackgroundTaskProcessor"
    }

    enum class ProcessingDirective { CONTINUE, SHUT_DOWN }

    private val taskLock = java.lang.Object()
    private val taskQueue = LinkedList<T>()
    private var continueRunning = true

    /**
     * Empty the queue of pending tasks
     */
    fun clearTasks() =
            synchronized(taskLock) { taskQueue.clear() }


    fun requestTask(task: T,
                    frontOfQueue: Boolean = false,
                    addIfFunction:((LinkedList<T>) -> Boolean)? = null,
                    deleteExistingIfFunction: ((T) -> Boolean)? = null,
                    onTaskPendingListener: ((T) -> Unit)? = null) {
            if (debuggingEnabled()) Logger.logD(LOG_TAG,"Requested to run task : $task")
            synchronized(taskLock) {
                // A null addIfFunction counts as "add". If it returns false the whole request is
                // dropped: nothing is deleted, no listener runs and no waiter is woken.
                if (addIfFunction?.invoke(taskQueue) != false) {
                    // Iterates a copy so that removing from taskQueue inside the loop can't throw
                    // ConcurrentModificationException.
                    ArrayList(taskQueue).forEach {
                        if (deleteExistingIfFunction?.invoke(it) == true)
                            taskQueue.remove(it)
                    }
                    if (frontOfQueue)
                        taskQueue.addFirst(task)
                    else
                        taskQueue.addLast(task)
                    if (debuggingEnabled()) {
                        Logger.logD(LOG_TAG, "Task queue :")
                        taskQueue.forEachIndexed { i, it ->
                            Logger.logD(LOG_TAG, "  Task #$i : $it")
                        }
                    }
                    // Called while taskLock is still held, so the loop can't take this task before
                    // the listener returns.
                    onTaskPendingListener?.invoke(task)
                    // Wakes the run loop if it is in its timed wait on an empty queue.
                    taskLock.notifyAll()
                }
            }
    }

    /**
     * This is run immediately after the start of the thread
     */
    protected abstract fun performPreLoop()

    /**
     * This is run at the start of an iteration of the inner loop before a task is taken from the queue and run
     */
    protected open fun performInLoopPreTask() = ProcessingDirective.CONTINUE

    /**
     * This is run immediately after a task has been assigned but before it is run
     */
    protected open fun onTaskWillRun(task: T) = ProcessingDirective.CONTINUE

    /**
     * This is run at the end of each iteration of the loop, after any task has run
     *
     * @param taskWasRun <b>true</b> if a task was run, <b>false</b> if no task was run (meaning that the queue was empty)
     * @return the number of milliseconds to wait for a new task when no task was run (0 to not wait),
     * or a NEGATIVE number to leave the loop
     */
    protected abstract fun performInLoopPostTask(taskWasRun: Boolean) : Long

    /**
     * This is run just before the thread shuts down
     */
    protected abstract fun performPostLoop()

    fun shutDown() {
        continueRunning = false
        // Make sure any waiting threads aren't locking the destruct process
        synchronized(taskLock) {
            // Pending tasks are dropped, not run. The wake-up lets a loop sitting in its timed
            // wait see continueRunning is false.
            taskQueue.clear()
            taskLock.notifyAll()
        }
    }

    /**
     * A method which could be overridden to enable or disable logging of debugging messages
     * If not overridden, it returns <B>false</B> by default
     */
    open fun debuggingEnabled() = false

    /**
     * Whether the processing thread should keep running
     *  This can be changed using the {@link #shutDown()} method
     */
    fun isRunning() = continueRunning

    override fun run() {
        if (debuggingEnabled()) Logger.logD(LOG_TAG, "Task processing thread started")
        performPreLoop()

        // A non-CONTINUE from performInLoopPreTask ends the loop before any task is taken.
        while (continueRunning && performInLoopPreTask() == ProcessingDirective.CONTINUE) {
            val task = synchronized(taskLock) { taskQueue.pollFirst() }
            // Checked again after polling, because shutDown may have run meanwhile. The polled
            // task is then discarded.
            if (!continueRunning) break
            if (task != null) {
                // On a non-CONTINUE the task is neither run nor requeued.
                if(onTaskWillRun(task) != ProcessingDirective.CONTINUE) break
                if (debuggingEnabled()) Logger.logD(LOG_TAG, "Starting task --> $task")
                val taskProcessingDirective = task.runTask()
                if (debuggingEnabled()) Logger.logD(LOG_TAG, "Completed task <-- $task")
                if (taskProcessingDirective != ProcessingDirective.CONTINUE) break
            }
            if (!continueRunning) break
            // A negative result exits. 0 loops straight round with no pause. A positive value only
            // waits when the queue was empty.
            val postTaskDelay = performInLoopPostTask(task != null)
            if (postTaskDelay < 0) break
            else if (!continueRunning) break
            else if (task == null && postTaskDelay > 0)
                // If no task was run AND we have a post-wait time out, then wait..
                synchronized(taskLock) {
                    try {
                        // Returns early on requestTask or shutDown. An interruption is swallowed
                        // and the loop carries on.
                        if (continueRunning && taskQueue.isEmpty())
                            taskLock.wait(postTaskDelay)
                    } catch (e: Throwable) {
                    }
                }
            // thread loop goes round again...
        }

        // Reached on every break, but not if a task or hook throws.
        performPostLoop()
    }

    abstract class ATask(private val onTaskStartingListener:(()->Unit)? = null,
                         private val onTaskCompleteListener:(()->Unit)? = null) {
        internal
        /**
         * The complete listener is skipped if run() throws.
         */
        fun runTask() : ProcessingDirective {
            onTaskStartingListener?.invoke()
            val result = run()
            onTaskCompleteListener?.invoke()
            return result
        }

        abstract fun run(): ProcessingDirective

        override fun toString() = this.javaClass.simpleName
    }
}

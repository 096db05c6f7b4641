package com.gartaro.mobileappkit.template

import com.gartaro.mobileappkit.extensions.synchronizedNotifyAll
import com.gartaro.mobileappkit.extensions.synchronizedWait

/**
 * A background thread class suitable for servicing events to/from the main TemplateAgentBase
 * instance
 */
internal
class TemplateAgentThread private constructor(
        private val sharedValues: TemplateAgentBase.SharedValues,
        private val agentContract: TemplateAgentBase.AgentContract) : Thread() {
    companion object {
        private const val LOG_TAG = "TemplateAgentThread"
        private const val THREAD_START_WAIT_TIMEOUT_MILLIS = 5000L
        private const val THREAD_LOOP_WAIT_TIMEOUT_MILLIS = 10000L
        private const val THREAD_STOP_WAIT_TIMEOUT_MILLIS = 5000L

        /**
         * Start a new instance of the template agent thread synchronously
         *
         * @param sharedValues the values shared with the TemplateAgentBase instance
         * @param agentContract a contract provided to allow the thread work to update the TemplateAgentBase instance
         * @return the thread contract
         */
        internal fun startUpSync(sharedValues: TemplateAgentBase.SharedValues,
                                 agentContract: TemplateAgentBase.AgentContract) : Contract {
            val newInstance = TemplateAgentThread(sharedValues, agentContract)
            // start() runs inside the wait block, so preLoop's notify on startLock is meant for
            // this waiter. The caller waits at most 5 seconds.
            newInstance.startLock.synchronizedWait(THREAD_START_WAIT_TIMEOUT_MILLIS) { newInstance.start() }
            return newInstance.contract
        }
    }

    /** The contract allowing the TemplateAgentBase instance to communicate with the thread instance */
    private val contract = Contract()

    /** A lock to wait for the start thread to start up */
    private val startLock = Any()
    /** A lock to wait after completing work */
    private val loopLock = Any()
    /** A lock to wait for the thread to stop, after requesting the stop */
    private val stopLock = Any()

    /** A 'contractor' - a producer of the Thread contract instance for others to call back on */
    internal
    inner class Contract {
        /** A synchronous shutdown method which will wait for the thread to stop before returning */
        internal
        fun shutDownSync() {
            // The flag is cleared and the loop woken inside the stop wait, so postLoop's notify on
            // stopLock reaches this caller. The wait is capped at 5 seconds.
            stopLock.synchronizedWait(THREAD_STOP_WAIT_TIMEOUT_MILLIS) {
                keepRunning = false
                // Ensure that the main loop wakes up and the thread wraps up
                loopLock.synchronizedNotifyAll()
            }
        }
    }

    /**
     * Volatile because it is written by the thread calling shutDownSync and read by this thread.
     */
    @Volatile
    private var keepRunning = true

    /**
     * Run before the loop, notifying that the thread has started
     */
    private fun preLoop() {
        startLock.synchronizedNotifyAll()
    }

    /**
     * The main loop that runs while the keepRunning is true
     */
    private fun loop() {
        while (keepRunning)
            // The timed wait rechecks keepRunning at least every 10 seconds, even if a notify is
            // missed.
            loopLock.synchronizedWait(THREAD_LOOP_WAIT_TIMEOUT_MILLIS)
    }

    /**
     * Called after the main loop exits
     */
    private fun postLoop() {
        // Clears the agent's contract before waking the stopper, so the agent sees no running
        // thread once shutDownSync returns.
        agentContract.onThreadExit()
        stopLock.synchronizedNotifyAll()
    }

    override fun run() {
        preLoop()
        loop()
        postLoop()
    }
}

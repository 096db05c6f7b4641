package com.gartaro.mobileappkit.template

import android.os.Handler
import android.os.Looper

/**
 * A base class for creating an agent with a thread
 */
class TemplateAgentBase {
    companion object {
        const val LOG_TAG = "TemplateAgentBase"
    }

    //--- Internal capability --//
    // - Task processing thread contract & threading handler
    @Volatile
    private var threadContract: TemplateAgentThread.Contract? = null
    private val contract = AgentContract()
    private val sharedValues = SharedValues()
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Inner so that onThreadExit can clear this agent's threadContract.
     */
    internal inner class AgentContract {
        internal fun onThreadExit() {
            // Called from the agent thread as it ends, so a later startThreadSync can start a new
            // thread.
            threadContract = null
        }
    }

    internal class SharedValues {

    }

    /**
     * Start up the agent thread, synchronously if it is not already running
     *
     * @return <b>true</b> if the thread was started, or <b>false</b> if a thread was already running
     */
    private fun startThreadSync() : Boolean {
        return if (threadContract == null) {
            // Blocks the caller until the new thread signals start, or the start timeout passes.
            threadContract = TemplateAgentThread.startUpSync(sharedValues, contract)
            true
        } else
            false
    }

    /**
     * Embed callbacks to run using the thread contract in a threading-safe manner
     *
     * @param noThreadReturnValue the return value which will be provided if there is no thread to call back on
     * @param ifRunning a lambda which will provide the {@link TemplateAgentThread.Contract} to any thread-calling code
     * @return the lambda result if a thread was there to use, or the {@link noThreadReturnValue} if there was no thread
     */
    private fun <T> withThreadContract(noThreadReturnValue: T,
                                       ifRunning:((TemplateAgentThread.Contract)->T)) : T {
        // Read once into a local, so a concurrent onThreadExit nulling the field can't land
        // between the check and the call.
        val currentContract = threadContract
        return if (currentContract != null)
            // A null lambda result also gives noThreadReturnValue.
            ifRunning(currentContract) ?: noThreadReturnValue
        else noThreadReturnValue
    }

    /**
     * Call callback back on the main thread
     */
    internal fun onMainThread(block:(()->Unit)) {
        // Always queued, so block runs later even when the caller is already on the main thread.
        mainHandler.post { block() }
    }

    /**
     * false when no thread is running; otherwise true once shutDownSync returns.
     */
    private fun stopThreadSync() : Boolean =
            withThreadContract(false) { it.shutDownSync(); true }
}

/*
 * Converts a raw response into a result and stores a dispatcher for it in the shared ObjectRef. It
 * then wakes every thread waiting on the lock. The ref is written before notifyAll, so a woken
 * thread finds the dispatcher already set.
 */
package com.gartaro.mobileappkit.cloud

import kotlin.jvm.internal.Ref

import retrofit2.Response

internal class CloudAgentThreadExecuteAsyncWithWait11(private val convertResultFunction: (response: Response<*>?, savedContext: Any?) -> Any?, private val onResultDispatcher: Ref.ObjectRef<() -> Unit>, private val lock: Any, private val onResultListener: (CloudAgent.Result, Any?) -> Unit) : (CloudAgent.Result, Response<*>?, Any?) -> Unit {
    override fun invoke(resultType: CloudAgent.Result, response: Response<*>?, savedContext: Any?) {
        val result = convertResultFunction(response, savedContext)
        // Store the dispatcher for the converted result and wake up the thread waiting on the lock
        onResultDispatcher.element = CloudAgentThreadExecuteAsyncWithWait111(onResultListener, resultType, result)
        // Kotlin's Any has no notifyAll, so the lock is cast to Object, and the monitor must be
        // held for the call.
        synchronized (lock) { (lock as Object).notifyAll() }
    }
}

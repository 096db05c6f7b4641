package com.gartaro.mobileappkit.cloud

/**
 * Function that is set into the result dispatcher [kotlin.jvm.internal.Ref.ObjectRef] by
 * [CloudAgentThreadExecuteAsyncWithWait11] once a response has arrived. All it does is
 * calling the provided [onResultListener] with the given [resultType] and [result].
 */
internal class CloudAgentThreadExecuteAsyncWithWait111(private val onResultListener: (CloudAgent.Result, Any?) -> Unit, private val resultType: CloudAgent.Result, private val result: Any?) : () -> Unit {
    /**
     * The listener runs only when the stored dispatcher is invoked, not at the moment the response
     * arrives.
     */
    override fun invoke() = onResultListener(resultType, result)
}

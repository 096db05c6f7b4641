/*
 * Captures the file UID, the permanent-delete flag, a wait timeout and a result listener so that a
 * synchronous delete can be issued later against whichever CloudAgentThread.Contract invoke
 * receives. All four values go to deleteFileSync unchanged. The listener receives a
 * CloudAgent.Result and a Retrofit response that may be null.
 */
package com.gartaro.mobileappkit.cloud

import com.gartaro.mobileappkit.cloud.model.api.APIFileResponse
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda
import retrofit2.Response

internal class CloudAgentDeleteFileSync1(private val fileUID: String,
                                         private val deletePermanently: Boolean,
                                         private val waitTimeoutMillis: Long,
                                         private val onResultListener: (result: CloudAgent.Result, response: Response<APIFileResponse>?) -> Unit) : Lambda<Unit>(1),
    Function1<CloudAgentThread.Contract, Unit> {

    override fun invoke(withThreadContract: CloudAgentThread.Contract) {
        withThreadContract.deleteFileSync(fileUID, deletePermanently, waitTimeoutMillis, onResultListener)
    }
}

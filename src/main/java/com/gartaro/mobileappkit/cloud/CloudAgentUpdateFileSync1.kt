/*
 * Captures everything needed to update a stored file so the update can run later on a
 * CloudAgentThread.Contract. It holds the UID, name, encoding, type, data, a wait timeout and a
 * listener.
 */
package com.gartaro.mobileappkit.cloud

import com.gartaro.mobileappkit.cloud.model.api.APIFileResponse
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

internal class CloudAgentUpdateFileSync1(private val fileUID: String,
                                         private val name: String,
                                         private val encoding: String,
                                         private val type: String,
                                         private val data: String,
                                         private val waitTimeoutMillis: Long,
                                         private val onResultListener: (result: CloudAgent.Result, response: APIFileResponse?) -> Unit) : Lambda<Unit>(1),
    Function1<CloudAgentThread.Contract, Unit> {

    override fun invoke(withThreadContract: CloudAgentThread.Contract) {
        // The six values and the listener go to updateFileSync in declaration order; the listener
        // receives a Result and an APIFileResponse that may be null.
        withThreadContract.updateFileSync(fileUID,
            name,
            encoding,
            type,
            data,
            waitTimeoutMillis,
            onResultListener)
    }
}

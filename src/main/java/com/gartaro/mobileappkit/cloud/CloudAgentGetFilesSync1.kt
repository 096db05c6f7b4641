/*
 * Packages a file-list query so it can run later against a CloudAgentThread.Contract. It holds a
 * file type name, an ownership filter, a deleted-file filter, a limit, a wait timeout and a
 * listener.
 */
package com.gartaro.mobileappkit.cloud

import com.gartaro.mobileappkit.cloud.model.api.APIFileData
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

internal class CloudAgentGetFilesSync1(private val fileTypeName: String,
                                       private val ownedByCurrentUser: Boolean,
                                       private val includeDeletedFiles: Boolean,
                                       private val fileLimit: Int,
                                       private val waitTimeoutMillis: Long,
                                       private val onResultListener: (result: CloudAgent.Result, fileDataList: List<APIFileData>?) -> Unit) : Lambda<Unit>(1),
    Function1<CloudAgentThread.Contract, Unit> {

    override fun invoke(withThreadContract: CloudAgentThread.Contract) {
        // The arguments go to getFilesSync in declaration order; the listener later receives a
        // Result and a list that may be null.
        withThreadContract.getFilesSync(fileTypeName,
            ownedByCurrentUser,
            includeDeletedFiles,
            fileLimit,
            waitTimeoutMillis,
            onResultListener)
    }
}

/*
 * Packages an upload's file name, encoding, type, data and wait timeout so they can be run later
 * against a CloudAgentThread contract, which receives them unchanged.
 */
package com.gartaro.mobileappkit.cloud

import com.gartaro.mobileappkit.cloud.model.api.APIFileResponse

internal class UploadFileSyncRequest(
    private val name: String,
    private val encoding: String,
    private val type: String,
    private val data: String,
    private val waitTimeoutMillis: Long,
    private val onResultListener: Function2<CloudAgent.Result, APIFileResponse?, Unit>
) : Function1<CloudAgentThread.Contract, Unit> {
    override fun invoke(
        withThreadContract: CloudAgentThread.Contract
    ) {
        // Passes all stored fields and the result listener straight to the contract's
        // uploadFileSync.
        withThreadContract.uploadFileSync(
            name = name,
            encoding = encoding,
            type = type,
            data = data,
            waitTimeoutMillis = waitTimeoutMillis,
            onResultListener = onResultListener
        )
    }
}

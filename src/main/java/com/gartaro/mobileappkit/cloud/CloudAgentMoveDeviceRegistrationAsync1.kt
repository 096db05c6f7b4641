/*
 * Defers moving a device registration: invoke hands the serial number, wait timeout and listener
 * to moveDeviceRegistrationAsync on the supplied contract. The listener's Boolean may be null, so
 * the listener must handle that case as well as the Result.
 */
package com.gartaro.mobileappkit.cloud

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

internal class CloudAgentMoveDeviceRegistrationAsync1(private val deviceSerialNumber: String,
                                                      private val waitTimeoutMillis: Long,
                                                      private val onResultListener: (result: CloudAgent.Result, fileDataList: Boolean?) -> Unit) : Lambda<Unit>(1),
    Function1<CloudAgentThread.Contract, Unit> {

    override fun invoke(withThreadContract: CloudAgentThread.Contract) {
        withThreadContract.moveDeviceRegistrationAsync(deviceSerialNumber, waitTimeoutMillis, onResultListener)
    }
}

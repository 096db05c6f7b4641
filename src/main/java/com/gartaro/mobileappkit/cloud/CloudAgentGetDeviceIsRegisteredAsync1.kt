/*
 * Defers a device-registration query: invoke hands the serial number, wait timeout and listener to
 * getDeviceIsRegisteredAsync on the given contract. The listener's Boolean is nullable, so the
 * listener must handle a missing answer as well as the Result.
 */
package com.gartaro.mobileappkit.cloud

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

internal class CloudAgentGetDeviceIsRegisteredAsync1(private val deviceSerialNumber: String,
                                                     private val waitTimeoutMillis: Long,
                                                     private val onResultListener: (result: CloudAgent.Result, fileDataList: Boolean?) -> Unit) : Lambda<Unit>(1),
    Function1<CloudAgentThread.Contract, Unit> {

    override fun invoke(withThreadContract: CloudAgentThread.Contract) {
        withThreadContract.getDeviceIsRegisteredAsync(deviceSerialNumber, waitTimeoutMillis, onResultListener)
    }
}

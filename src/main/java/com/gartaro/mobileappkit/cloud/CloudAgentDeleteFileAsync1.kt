/*
 * Holds a file UID and a permanent-delete flag; invoking it with a thread contract requests an
 * asynchronous delete of that file from that contract.
 */
package com.gartaro.mobileappkit.cloud

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

internal class CloudAgentDeleteFileAsync1(private val fileUID: String,
                                          private val deletePermanently: Boolean) : Lambda<Unit>(1),
    Function1<CloudAgentThread.Contract, Unit> {

    override fun invoke(withThreadContract: CloudAgentThread.Contract) {
        withThreadContract.deleteFileAsync(fileUID, deletePermanently)
    }
}

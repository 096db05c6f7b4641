/*
 * Defers the fetch of one profile: invoke passes the fixture profile type, UID, wait timeout and
 * listener to getProfileSync on the supplied contract. The listener receives a Result and a
 * nullable byte array, and decoding those bytes is left to the listener.
 */
package com.gartaro.mobileappkit.cloud

import com.gartaro.mobileappkit.cloud.model.FixtureProfileType
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

internal class CloudAgentGetProfileSync1(private val fixtureProfileType: FixtureProfileType,
                                         private val uid: String,
                                         private val waitTimeoutMillis: Long,
                                         private val onResultListener: (result: CloudAgent.Result, byteObject: ByteArray?) -> Unit) : Lambda<Unit>(1),
    Function1<CloudAgentThread.Contract, Unit> {

    override fun invoke(withThreadContract: CloudAgentThread.Contract) {
        withThreadContract.getProfileSync(fixtureProfileType, uid, waitTimeoutMillis, onResultListener)
    }
}

/*
 * Defers a listing of the profiles of one fixture type: invoke passes the type, wait timeout and
 * listener to getProfilesSync on the supplied contract. The listener receives a Result and a
 * nullable list of APIProfileData entries.
 */
package com.gartaro.mobileappkit.cloud

import com.gartaro.mobileappkit.cloud.model.FixtureProfileType
import com.gartaro.mobileappkit.cloud.model.api.APIProfileData
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

internal class CloudAgentGetProfilesSync1(private val fixtureProfileType: FixtureProfileType,
                                          private val waitTimeoutMillis: Long,
                                          private val onResultListener: (result: CloudAgent.Result, fileDataList: List<APIProfileData>?) -> Unit) : Lambda<Unit>(1),
    Function1<CloudAgentThread.Contract, Unit> {

    override fun invoke(withThreadContract: CloudAgentThread.Contract) {
        withThreadContract.getProfilesSync(fixtureProfileType, waitTimeoutMillis, onResultListener)
    }
}

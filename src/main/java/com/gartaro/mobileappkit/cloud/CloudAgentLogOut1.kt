/*
 * Action that calls logOut on the given thread contract, passing a flag that chooses whether the
 * logout query itself is executed.
 */
package com.gartaro.mobileappkit.cloud

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

internal class CloudAgentLogOut1(private val executeLogOutQuery: Boolean) : Lambda<Unit>(1),
    Function1<CloudAgentThread.Contract, Unit> {

    override fun invoke(withThreadContract: CloudAgentThread.Contract) {
        withThreadContract.logOut(executeLogOutQuery)
    }
}

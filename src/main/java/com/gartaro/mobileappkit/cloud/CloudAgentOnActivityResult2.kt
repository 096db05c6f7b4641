/*
 * Holds an authorisation code and, when invoked with a thread contract, passes it to that
 * contract's onLoginAuthorisationCodeReceived.
 */
package com.gartaro.mobileappkit.cloud

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

internal class CloudAgentOnActivityResult2(private val authorisationCode: String) : Lambda<Unit>(1),
    Function1<CloudAgentThread.Contract, Unit> {

    override fun invoke(withThreadContract: CloudAgentThread.Contract) {
        withThreadContract.onLoginAuthorisationCodeReceived(authorisationCode)
    }
}

/*
 * Stateless singleton action that shuts the given thread contract down synchronously and then
 * reports true.
 */
package com.gartaro.mobileappkit.cloud

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

internal object CloudAgentStopThreadSync1 : Lambda<Boolean>(1), Function1<CloudAgentThread.Contract, Boolean> {

    override fun invoke(withThreadContract: CloudAgentThread.Contract): Boolean {
        withThreadContract.shutDownSync()
        // This is reached only after shutDownSync returns.
        return true
    }
}

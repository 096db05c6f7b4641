/*
 * Listener that ignores the Result and stores the possibly null string in a shared reference that
 * the caller reads afterwards.
 */
package com.gartaro.mobileappkit.cloud

import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

internal class CloudAgentGetFileAsStringSync2(private val resultString: Ref.ObjectRef<String?>) : Lambda<Unit>(2), 
    Function2<CloudAgent.Result, String?, Unit> {

    override fun invoke(result: CloudAgent.Result, element: String?) {
        resultString.element = element
    }
}

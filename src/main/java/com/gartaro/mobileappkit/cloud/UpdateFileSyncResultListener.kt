/*
 * Stores the file response from a cloud callback in a Ref holder that the caller owns.
 */
package com.gartaro.mobileappkit.cloud

import com.gartaro.mobileappkit.cloud.model.api.APIFileResponse
import kotlin.jvm.internal.Ref

internal class UpdateFileSyncResultListener(
    private val resultAPIFileResponse: Ref.ObjectRef<APIFileResponse?>
) : Function2<CloudAgent.Result, APIFileResponse?, Unit> {
    override fun invoke(result: CloudAgent.Result, element: APIFileResponse?) {
        // The Result status is discarded, and a null response overwrites any earlier value.
        resultAPIFileResponse.element = element
    }
}

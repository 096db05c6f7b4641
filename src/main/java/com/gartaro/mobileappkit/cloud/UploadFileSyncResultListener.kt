/*
 * Records an upload callback's file response in a Ref holder shared with the caller.
 */
package com.gartaro.mobileappkit.cloud

import com.gartaro.mobileappkit.cloud.model.api.APIFileResponse
import kotlin.jvm.internal.Ref

internal class UploadFileSyncResultListener(
    private val resultAPIFileResponse: Ref.ObjectRef<APIFileResponse?>
) : Function2<CloudAgent.Result, APIFileResponse?, Unit> {
    override fun invoke(result: CloudAgent.Result, element: APIFileResponse?) {
        // Only the response is kept, and the Result argument is ignored.
        resultAPIFileResponse.element = element
    }
}

/*
 * Listener that discards the Result and writes the delivered file list, which may be null, into a
 * shared reference so the caller can read it later.
 */
package com.gartaro.mobileappkit.cloud

import com.gartaro.mobileappkit.cloud.model.api.APIFileData
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

internal class CloudAgentGetFilesSync2(private val resultAPIFileDataList: Ref.ObjectRef<List<APIFileData>?>) : Lambda<Unit>(2), 
    Function2<CloudAgent.Result, List<APIFileData>?, Unit> {

    override fun invoke(result: CloudAgent.Result, element: List<APIFileData>?) {
        resultAPIFileDataList.element = element
    }
}

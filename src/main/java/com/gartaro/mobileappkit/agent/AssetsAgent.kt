/*
 * Reads a named asset file as a string by passing the Context held by the instance to
 * AssetsHelper.
 */
package com.gartaro.mobileappkit.agent

import android.content.Context
import com.gartaro.mobileappkit.utils.AssetsHelper
import java.io.IOException

class AssetsAgent(private val context: Context) {

    companion object {
        @Suppress("MemberVisibilityCanBePrivate")
        const val LOG_TAG = "AssetsAgent"
    }

    /****************************************************/
    /*********************Ê Assets ***********************/
    /****************************************************/

    @Throws(IOException::class)
    fun readStringFromAsset(fileName: String): String {
        // Any IOException from AssetsHelper is not caught here and reaches the caller, as the
        // Throws annotation declares.
        return AssetsHelper.readStringFromAsset(context, fileName)
    }

}

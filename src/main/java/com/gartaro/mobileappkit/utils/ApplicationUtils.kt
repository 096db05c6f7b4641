/*
 * Finds the name of the current process, using the public API from Android P onward and a
 * reflective call on ActivityThread on older versions.
 */
package com.gartaro.mobileappkit.utils

import android.app.Application
import android.os.Build

object ApplicationUtils {
    const val LOG_TAG = "ApplicationUtils"

    fun getProcessName(): String? {
        var processName: String? = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            processName = Application.getProcessName()
        } else {
            try {
                // Any failure here, including a non-String result, leaves the name null.
                processName = Class.forName("android.app.ActivityThread").getDeclaredMethod("currentProcessName").invoke(null) as String
            } catch (e: Throwable) {
                // Process name stays unknown
            }

        }
        return processName
    }
}

/*
 * Holds license asset names and formats a packed XHL version number as dotted text.
 */
package com.gartaro.mobileappkit.xhl

object XHLUtils {
    const val LOG_TAG = "XHLUtils"

    const val XHLLIC_FILE_PATH = "assets/wdftcbsbx"
    const val XHLLIC_SHA_HASH_FILE_NAME = "wdftcbsbx.sha256"
    const val XHLLIC_FILE_NAME = "wdftcbsbx"

    @JvmStatic
    fun stringFromXHLVersion(xhlVersion: Long): String {
        val result = StringBuilder(10)
        // Bits above the low 16 form the first part: 0x020305 gives 2, then 3, then 5, so "2.3.5".
        var versionPart: Long = xhlVersion / 0x10000

        result.append(versionPart)
        result.append('.')

        versionPart = (xhlVersion / 0x00100) and 0xFF
        result.append(versionPart)
        result.append('.')

        versionPart = xhlVersion and 0xFF
        result.append(versionPart)
        return result.toString()
    }
}

/*
 * Computes an HMAC-SHA256 tag over a byte array, keyed with the password's UTF-8 bytes. On success
 * the result is 32 bytes.
 */
package com.cysavex.remotesdk.utils

import java.nio.charset.Charset
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

internal object HmacUtils {

    fun hmac(password: String, dataArray: ByteArray): ByteArray {
        var code = ByteArray(0)
        try {
            val sha256_HMAC = Mac.getInstance("HmacSHA256")
            val keyBytes = password.toByteArray(Charset.forName("UTF-8"))
            val secret_key = SecretKeySpec(keyBytes, "HmacSHA256")
            sha256_HMAC.init(secret_key)
            code = sha256_HMAC.doFinal(dataArray)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return code
    }

}

/*
 * Builds the authentication request that is sent over a connection: a stamp, a fixed-width login
 * and the salt are written first, then an HMAC-SHA256 signature over those bytes is appended. The
 * HMAC key is the constant base password followed by the optional user password, encoded as UTF-8.
 * The signature is computed inside the same builder block, after the other fields, so it sees
 * them. When signing fails, the error is logged and the message goes out without its signature
 * field.
 */
package com.gartaro.mobileappkit.remote.messages

import com.gartaro.mobileappkit.extensions.writeBytesOptionallyPadded
import com.gartaro.mobileappkit.extensions.writeLELong
import com.gartaro.mobileappkit.extensions.writeString
import com.gartaro.mobileappkit.remote.devices.DeviceIdentifier
import com.gartaro.mobileappkit.utils.Logger
import java.nio.charset.Charset
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class AuthenticationTXMessage(
    var stamp: Long = defaultStamp,
    val login: String = DEFAULT_LOGIN,
    val salt: ByteArray,
    var userPassword: String? = null
) : AConnectedTXMessage() {

    companion object {

        val LOG_TAG = "AuthenticationTXMessage"

        const val LENGTH_LOGIN = 32
        const val DEFAULT_LOGIN = "remote"

        const val LENGTH_SIGNATURE = 32
        const val ENCRYPTION_ALGORITHM = "HmacSHA256"
        const val HARD_BASE_PASSWORD = "HARD_BASE_PASSWORD_PLACEHOLDER"
        const val PASSWORD_ENCODING_CHARSET = "UTF-8"

    }

    override val opCode: OpCode
        get() = OpCode.TCP_AUTHENTICATE

    override fun toByteArray(deviceIdentifier: DeviceIdentifier): ByteArray {

        return buildByteArray(deviceIdentifier) {

            writeLELong(stamp, LENGTH_STAMP)

            writeString(login, LENGTH_LOGIN)

            writeBytesOptionallyPadded(value = salt, numberOfBytes = LENGTH_SALT)

            // The signature covers everything written so far.
            createSignature(toByteArray())?.let { signature ->
                writeBytesOptionallyPadded(value = signature, numberOfBytes = LENGTH_SIGNATURE)
            }

        }

    }

    private fun createSignature(signingData: ByteArray): ByteArray? {

        return try {
            // A null userPassword counts as empty, so the key is then just HARD_BASE_PASSWORD.
            val passwordData = (HARD_BASE_PASSWORD + (userPassword ?: "")).toByteArray(Charset.forName(PASSWORD_ENCODING_CHARSET))

            Mac.getInstance(ENCRYPTION_ALGORITHM).apply {
                init(SecretKeySpec(passwordData, ENCRYPTION_ALGORITHM))
            }.doFinal(signingData)

        } catch (e: Exception) {
            Logger.logE(LOG_TAG, "Unable to create signature", e)
            null
        }

    }

}

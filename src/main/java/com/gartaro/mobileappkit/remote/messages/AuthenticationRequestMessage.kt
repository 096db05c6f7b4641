package com.gartaro.mobileappkit.remote.messages

import com.gartaro.mobileappkit.remote.OpCode
import com.gartaro.mobileappkit.remote.devices.DeviceIdentifier
import com.gartaro.mobileappkit.utils.Logger
import java.nio.charset.Charset
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * A class that is used to send authentication message (containing login and hashed password) to the server.
 */
class AuthenticationRequestMessage(
        deviceIdentifier: DeviceIdentifier,
        var stamp: Long = AMessage.defaultStamp,
        val login: String = DEFAULT_LOGIN,
        val salt: ByteArray,
        var userPassword: String? = null
) : ATXMessage(deviceIdentifier) {
    // Order of elements in byte array: stamp, login, salt, signature

    override val opCode = OpCode.TCP_AUTHENTICATE

    /**
     * Converts the <c>AuthenticationRequest</c> object to byte array
     */
    override fun toByteArray(): ByteArray {
        // Layout is an 8-byte stamp, a 32-byte login field, 32 bytes of salt, then a 32-byte
        // signature, 104 bytes in all.
        val byteArray = buildByteArray {
            writeLELong(stamp, 8)
            writeString(login, LENGTH_LOGIN)
            writeBytes(salt, LENGTH_SIGNATURE)

            // The signature is computed over everything written so far
            val signatureData = toByteArray()
            // This must stay after the three writes above so the signature covers all 72 bytes (8
            // + 32 + 32). Anything written before this point changes the signature.
            val hashedPasswordData = createSignature(signatureData)
            // When no signature could be made, the message ends after the salt at 72 bytes.
            if(hashedPasswordData != null) {
                writeBytes(hashedPasswordData, LENGTH_SIGNATURE)
            }
        }
        return byteArray
    }

    private fun createSignature(signatureData: ByteArray): ByteArray? {
        try {
            // The key is the base string followed by the user password. A null password adds
            // nothing, so the key is then the base string alone.
            val hardBasePassword = HARD_BASE_PASSWORD + (userPassword ?: "")

            // Get an HmacSHA256 key from the raw key bytes
            val signingKey = SecretKeySpec(hardBasePassword.toByteArray(Charset.forName(PASSWORD_ENCODING_CHARSET)), ENCRYPTION_ALGORITHM)

            // Get an HmacSHA256 Mac instance and initialize with the signing key
            val mac: Mac = Mac.getInstance("HmacSHA256")
            mac.init(signingKey)

            // Compute the hmac on input data bytes
            val hashData = mac.doFinal(signatureData)
            // HmacSHA256 output is always 32 bytes, which matches LENGTH_SIGNATURE.
            return hashData
        } catch (e: Exception) {
            // Any failure here, such as the algorithm or charset being unavailable, is logged and
            // turned into a null return.
            Logger.logE(LOG_TAG, "Unable to create signature", e)
        }
        return null
    }

    companion object {
        // The message constants that should be matching up between the server and the app
        const val DEFAULT_LOGIN = "remote"
        const val HARD_BASE_PASSWORD = "HARD_BASE_PASSWORD_PLACEHOLDER"

        // Constants used in Message
        const val LENGTH_LOGIN = 32 // The size of the plain 'login' in bytes

        const val LENGTH_SIGNATURE = 32
        val LOG_TAG: String = "AuthenticationRequestMessage"
        const val ENCRYPTION_ALGORITHM = "HmacSHA256"
        const val PASSWORD_ENCODING_CHARSET = "UTF-8"
    }
}

/*
 * Tries each built-in key in turn on a copy of the input bytes, decodes the result as UTF-8 and
 * returns the first text that contains the verification string, or null when no key produces it;
 * the stream overload reads everything and delegates.
 */
package com.gartaro.mobileappkit.crypto

import java.io.InputStream

class DLMv3Decoder
{
    companion object
    {
        const val LOG_TAG = "DLMv3Decoder"
        val DAS_KEYS = arrayOf("DAS_KEY_PLACEHOLDER_1", "DAS_KEY_PLACEHOLDER_2")

        fun decodeToString(byteArray:ByteArray, verificationString:String):String?
        {
            val encodedLinkFiledLength:Int = byteArray.size
            var encodedLinkFileBytes:ByteArray = ByteArray(encodedLinkFiledLength)
            val crypt:ARACrypt = ARACrypt("")
            for (dasKey in DAS_KEYS)
            {
                crypt.SetKey(dasKey)

                // Decrypt into target array...
                System.arraycopy(byteArray, 0, encodedLinkFileBytes, 0, encodedLinkFiledLength)
                crypt.TransformString(encodedLinkFileBytes, encodedLinkFiledLength)
                val decryptTrial:String = String(encodedLinkFileBytes, Charsets.UTF_8)
                if (decryptTrial.indexOf(verificationString) >= 0)
                {
                    // Succeded...
                    return decryptTrial
                }
            }
            // Never decrypted...
            return null
        }

        fun decodeToString(inputStream:InputStream, verificationString:String):String?
        {
            // Reads the whole stream into memory, and the stream is left open here.
            val byteArray:ByteArray = inputStream.readBytes()
            return decodeToString(byteArray, verificationString)
        }
    }
}

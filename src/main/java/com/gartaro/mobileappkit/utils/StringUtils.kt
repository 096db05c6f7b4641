/*
 * Converts between strings and bytes in three independent ways. It decodes UTF-8 text up to the
 * first zero byte, and it compresses or decompresses a string with GZIP entirely in memory. The
 * GZIP pair can optionally log the sizes before and after and the elapsed milliseconds. The
 * functions share no state.
 */
package com.gartaro.mobileappkit.utils

import android.os.SystemClock
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

object StringUtils {
    const val LOG_TAG = "StringUtils"
    const val NULL_BYTE:Byte = 0

    fun fromNullTerminatedBytes(byteArray: ByteArray?):String {
        byteArray?.let {
            // A missing zero byte gives -1, so the whole array is decoded. For example, the bytes
            // of "AB" followed by 0 and then "C" decode to "AB".
            val indexOfNullByte = byteArray.indexOf(NULL_BYTE)
            val indexOfFirstInvalidByte = if (indexOfNullByte >= 0) indexOfNullByte else byteArray.count()
            return String(byteArray, 0, indexOfFirstInvalidByte, Charsets.UTF_8)
        }
        // Null input yields an empty string rather than throwing.
        return ""
    }

    fun gzip(string: String, displayElapsedTime: Boolean = false): ByteArray {
        val startElapsedRealtime = SystemClock.elapsedRealtime()

        val outputStream = ByteArrayOutputStream()
        val gzipOutputStream = GZIPOutputStream(outputStream)
        // Kotlin's toByteArray() encodes as UTF-8, which matches the UTF-8 decoding in gunzip.
        val bytesToGzip = string.toByteArray()

        gzipOutputStream.write(bytesToGzip)
        // Closing the GZIP stream finishes the deflater and writes the GZIP trailer, so the output
        // bytes must be read only after this call.
        gzipOutputStream.close()
        outputStream.close()

        val gzippedBytes = outputStream.toByteArray()

        if (displayElapsedTime)
            Logger.logI(LOG_TAG, "GZIPped ${bytesToGzip.size} -> ${gzippedBytes.size} byte(s) in ${SystemClock.elapsedRealtime() - startElapsedRealtime} ms")

        return outputStream.toByteArray()
    }

    fun gunzip(dataBytes: ByteArray, displayElapsedTime: Boolean = false): String {
        val startElapsedRealtime = SystemClock.elapsedRealtime()

        val inputStream = ByteArrayInputStream(dataBytes)
        // The GZIPInputStream constructor reads the GZIP header at once, so input that is empty or
        // not GZIP throws here, before any copying.
        val gzipInputStream = GZIPInputStream(inputStream)
        val outputStream = ByteArrayOutputStream()

        gzipInputStream.use { it.copyTo(outputStream) }
        outputStream.close()

        val gunzippedBytes = outputStream.toByteArray()

        if (displayElapsedTime) {
            Logger.logI(LOG_TAG, "GUNZIPped ${dataBytes.size} -> ${gunzippedBytes.size} byte(s) in ${SystemClock.elapsedRealtime() - startElapsedRealtime} ms")
        }

        // Decodes with Kotlin's default UTF-8, the same charset gzip encoded with.
        return String(gunzippedBytes)
    }
}

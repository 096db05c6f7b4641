/*
 * Copies a byte stream in fixed-size chunks while reporting progress as a fraction, and uses that
 * copy to save the contents of a URL to a local file. downloadFile opens both streams and calls
 * the InputStream.copyTo extension declared here, not the standard library one, since only this
 * one takes onProgressFunction. Both streams are closed when the copy ends or fails.
 */
package com.gartaro.mobileappkit.utils

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.URL

object DownloadHelper {
    // region - Constants
    const val LOG_TAG = "DownloadHelper"

    private const val DEFAULT_BUFFER_SIZE = 8 * 2048 // 16 * 1024
    // endregion

    // region - Copying
    @Throws(IOException::class)
    fun InputStream.copyTo(
        out: OutputStream,
        bytesToCopy: Long = 0L,
        onProgressFunction: ((Float) -> Unit)?,
        bufferSize: Int = DEFAULT_BUFFER_SIZE,
    ): Long {
        var bytesCopied: Long = 0
        val buffer = ByteArray(bufferSize)

        // read returns -1 at end of stream, which ends the loop; each pass writes exactly the
        // bytes just read.
        var bytes = read(buffer)

        while (bytes >= 0) {
            out.write(buffer, 0, bytes)
            bytesCopied += bytes

            // The fraction can go above 1 when the stream holds more bytes than bytesToCopy.
            onProgressFunction?.let {
                // Called once per chunk, when bytesToCopy is positive, with bytes so far over
                // bytesToCopy, e.g. 4096 of 16384 gives 0.25.
                if (bytesToCopy > 0) it(bytesCopied.toFloat() / bytesToCopy)
            }

            bytes = read(buffer)
        }

        return bytesCopied
    }
    // endregion

    // region - Downloading
    @Throws(IOException::class)
    fun downloadFile(
        remoteURL: String,
        localDownloadFilePath: String,
        bytesToDownload: Long = 0L,
        onProgressFunction: ((Float) -> Unit)?,
    ) {
        URL(remoteURL).openStream().use { input ->

            FileOutputStream(File(localDownloadFilePath)).use { output ->

                input.copyTo(
                    out                = output,
                    bytesToCopy        = bytesToDownload,
                    onProgressFunction = onProgressFunction,
                )
            }
        }
    }
    // endregion
}

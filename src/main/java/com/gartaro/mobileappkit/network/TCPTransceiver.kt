package com.gartaro.mobileappkit.network

import com.gartaro.mobileappkit.utils.Logger
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketException
import java.net.SocketTimeoutException

/**
 * Some methods may block the thread.
 * They are assumed to be used in a separated worker thread.
 */
class TCPTransceiver(
    readBufferSize: Int,
    lastSocketTimeoutMillis: Long = DEFAULT_SOCKET_TIMEOUT_MILLIS
) : ATransceiver(
    readBufferSize,
    lastSocketTimeoutMillis
) {

    companion object {

        const val LOG_TAG = "TCPTransceiver"

        const val DEBUGGING_ENABLED = false
    }

    private var socket: Socket? = null

    /**
     * @param address The remote IP address.
     * @param port The remote port.
     *
     * @throws IOException
     * @see [close]
     */
    @Throws(IOException::class)
    fun open(address: InetAddress, port: Int): Boolean {
        return try {
            // Any previous socket is closed first, so reopening never leaves an earlier connection
            // held.
            close()

            val socket = Socket().apply {
                reuseAddress = true
                tcpNoDelay = true
                // soTimeout applies to reads only. A value of 0 makes reads block indefinitely.
                // connect() below is called without a timeout.
                soTimeout = lastSocketTimeoutMillis.toInt()

                connect(InetSocketAddress(address, port))
            }

            // Assigned only after connect succeeds, so a failed open leaves isConnected false.
            this.socket = socket

            true
        }
        catch(throwable : Throwable) {
            Logger.logE(LOG_TAG, "Unable to open TCP socket", throwable)

            close()

            // Failures are rethrown after cleanup, so open either returns true or throws.
            throw throwable
        }
    }

    fun close() {
        @Suppress("BooleanMethodIsAlwaysInverted")
        fun warnAboutException(@Suppress("LocalVariableName") tr: Throwable): Boolean {
            Logger.logE(LOG_TAG, "Unable to close TCP socket", tr)

            return false
        }

        socket?.apply {
            // Close errors are logged and swallowed. The field is cleared regardless.
            kotlin.runCatching { close() }.getOrElse { throwable -> warnAboutException(throwable) }
        }

        socket = null
    }

    /**
     * @param socketTimeoutMillis The socket or stream timeout.
     *
     * @return A byte array if the data has been received, null otherwise.
     *
     * @throws SocketException If the end of the stream has been reached.
     * @see [sendData]
     */
    fun pollData(socketTimeoutMillis: Long = lastSocketTimeoutMillis): ByteArray? {
        val socket = this.socket

        return if (socket != null) {
            // A fresh buffer is used on each call. The result is trimmed to the bytes actually
            // read.
            val buffer = ByteArray(readBufferSize)
            var receivedByteArray: ByteArray? = null

            // Reading is an operation that can throws an exception which we MUST catch
            runCatching {
                // soTimeout is set only when the requested timeout differs from the last one
                // applied.
                if (saveTimeoutHasChanged(socketTimeoutMillis)) {
                    socket.soTimeout = lastSocketTimeoutMillis.toInt()
                }

                val bytesRead = socket.getInputStream().read(buffer)

                // Zero bytes yields null. A negative count means end of stream and surfaces as
                // SocketException.
                when {
                    (bytesRead > 0) -> {
                        receivedByteArray = buffer.copyOf(bytesRead)
                    }
                    (bytesRead < 0) -> throw SocketException()
                }
            }.getOrElse { throwable ->
                if (throwable !is SocketTimeoutException) {
                    // Swallow only socket timeout exceptions
                    throw throwable
                }
            }

            receivedByteArray
        } else {
            Logger.logE(LOG_TAG, "Unable to get packet on non-initialised socket")

            null
        }
    }

    /**
     * @param data The data to send.
     *
     * @return True if socket is ready and the data has been sent.
     *
     * @see [pollData]
     */
    fun sendData(data: ByteArray): Boolean {
        fun warnAboutException(@Suppress("LocalVariableName") tr: Throwable): Boolean {
            Logger.logE(LOG_TAG, "Error sending TCP data", tr)

            return false
        }

        return kotlin.runCatching {
            socket?.run {
                // Inside run this resolves to Socket.isConnected, not this class's property.
                if (isConnected) {
                    val outputStream = getOutputStream()

                    outputStream?.run {
                        write(data)
                        flush()

                        true
                    } ?: false
                } else {
                    Logger.logE(LOG_TAG, "Unable to send data over closed TCP socket")

                    false
                }
            } ?: let {
                Logger.logE(LOG_TAG, "Unable to send data over uninitialised TCP socket")

                false
            }
        }.getOrElse { throwable -> warnAboutException(throwable) }
    }

    /**
     * True whenever a socket object is held, from a successful open until close. It does not
     * reflect the remote side closing.
     */
    val isConnected
        get() = socket != null
}

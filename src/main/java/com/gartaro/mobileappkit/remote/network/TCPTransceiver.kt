/*
 * Wraps one client TCP socket that is opened to an address and port, then read and written in raw
 * byte chunks until it is closed. open replaces any earlier socket, getData and sendData work on
 * whichever socket is current, and close drops it. Reads wait at most SOCKET_TIMEOUT_MILLIS, so
 * getData suits a polling loop that treats null as no data yet.
 */
package com.gartaro.mobileappkit.remote.network

import com.gartaro.mobileappkit.utils.Logger
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketException
import java.net.SocketTimeoutException

class TCPTransceiver(readBufferSize: Int) : ATransceiver(readBufferSize) {

    companion object {
        const val LOG_TAG = "TCPTransceiver"

        const val DEBUGGING_ENABLED = true
    }


    private var socket: Socket? = null


    fun open(address: InetAddress, port: Int): Boolean {
        var openSucceeded = true

        try {
            // Tear down old socket, if applicable
            socket?.close()

            // Options are set on the unconnected socket so they apply from the connect onwards;
            // connect has no timeout argument and blocks until it succeeds or fails.
            val socket = Socket()
            this.socket = socket

            socket.reuseAddress = true
            socket.tcpNoDelay = true
            socket.soTimeout = SOCKET_TIMEOUT_MILLIS

            // Connect
            socket.connect(InetSocketAddress(address, port))

        } catch (e: Throwable) {

            Logger.logE(LOG_TAG, "Unable to open TCP socket", e)

            // Any failure, including a refused connection, is reported as false rather than
            // thrown.
            openSucceeded = false
        }

        return openSucceeded
    }


    fun close() {
        try {
            socket?.let { socket ->
                socket.close()
                this.socket = null
            }
        } catch (e: Throwable) {

            Logger.logE(LOG_TAG, "Unable to close TCP socket", e)
        }
    }


    /**
     * Get data from previously opened, previously unclosed, TCP socket.
     *
     * Some receiving errors will be logged, only success will be reported back.
     **/
    fun getData(): ByteArray? {
        if (DEBUGGING_ENABLED)
            Logger.logD(LOG_TAG, "getData()")

        val socket = socket
        if (socket != null) {
            // Socket is not null, continue

        } else {
            Logger.logE(LOG_TAG, "Unable to get packet on non-initialised socket")
            return null
        }

        // A fresh buffer is made on each call, and one read returns at most readBufferSize bytes,
        // so a larger message arrives over several calls.
        val buffer = ByteArray(readBufferSize)

        try {
            val numBytesReceived = socket.inputStream.read(buffer)

            if (DEBUGGING_ENABLED)
                Logger.logD(LOG_TAG, "Received $numBytesReceived byte(s) : $numBytesReceived")

            if (numBytesReceived > 0) {
                // Trims the buffer to what was read: for example, 12 bytes read into a 1024-byte
                // buffer give a 12-byte array.
                return buffer.copyOf(numBytesReceived)

            } else if (numBytesReceived < 0) {
                // A negative count means the peer closed the stream; this exception is not caught
                // here and reaches the caller, unlike a time-out, which returns null.
                throw SocketException()
            }

        } catch (e: SocketTimeoutException) {
            if (DEBUGGING_ENABLED)
                Logger.logD(LOG_TAG, "  Socket time-out")
        }
        return null
    }


    fun sendData(data: ByteArray): Boolean {
        var success = false

        try {
            if (DEBUGGING_ENABLED)
                Logger.logD(LOG_TAG, "sendData()")

            val socket = socket
            if (socket != null) {
                // Socket is not null, continue

            } else {
                Logger.logE(LOG_TAG, "Unable to send data over uninitialised TCP socket")
                return false
            }

            if (socket.isConnected) {
                // Socket is connected and thus can be written to, continue

            } else {
                Logger.logE(LOG_TAG, "Unable to send data over closed TCP socket")
                return false
            }

            val outputStream = socket.outputStream ?: return false

            if (DEBUGGING_ENABLED)
                Logger.logD(LOG_TAG, "  Sending ${data.size} byte(s)")

            // Send data
            outputStream.write(data)
            // Flushes so the bytes leave the stream before success is reported.
            outputStream.flush()

            success = true

        } catch (e: Throwable) {

            Logger.logE(LOG_TAG, "Error sending TCP data", e)

            return false
        }

        return success
    }
}

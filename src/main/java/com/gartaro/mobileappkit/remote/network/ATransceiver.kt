package com.gartaro.mobileappkit.remote.network

/**
 * readBufferSize is the most bytes that one read or receive call can return.
 */
abstract class ATransceiver(val readBufferSize: Int) {

    companion object {
        const val LOG_TAG = "ATransceiver"

        /**
         * Socket timeout, in milliseconds, used with the sockets' setSoTimeout() method.
         */
        const val SOCKET_TIMEOUT_MILLIS = 50
    }

}

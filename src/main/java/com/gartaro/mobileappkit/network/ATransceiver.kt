package com.gartaro.mobileappkit.network

abstract class ATransceiver(
    val readBufferSize: Int,
    protected var lastSocketTimeoutMillis: Long
) {

    companion object {

        const val LOG_TAG = "ATransceiver"

        const val DEFAULT_SOCKET_TIMEOUT_MILLIS = 50L
    }

    /**
     * @param newSocketTimeoutMillis The socket timeout we need.
     *
     * @return True iff we have to update the socket timeout.
     */
    protected fun saveTimeoutHasChanged(newSocketTimeoutMillis: Long): Boolean =
        when (newSocketTimeoutMillis) {
            // An unchanged timeout returns false, so callers skip setting soTimeout again. Only a
            // differing value is stored.
            lastSocketTimeoutMillis -> false
            else -> {
                lastSocketTimeoutMillis = newSocketTimeoutMillis

                true
            }
        }
}

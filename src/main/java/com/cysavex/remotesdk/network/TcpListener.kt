/*
 * Callbacks for a TCP connection's events: connection, readiness, received bytes, errors,
 * stopping, disconnection.
 */
package com.cysavex.remotesdk.network

interface TcpListener {
    fun onConnected()
    fun onListenIsReady()
    fun onReceiveData(data: ByteArray)
    fun onErrorOccurred(exception: Exception)
    fun onStopListening()
    fun onDisconnect()
}

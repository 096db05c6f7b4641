/*
 * Callbacks a UDP client reports: connection outcome, readiness, socket close, errors, and each
 * datagram with its sender.
 */
package com.cysavex.remotesdk.network

import java.net.InetAddress

interface UdpListener {
    fun onConnectionSuccess();
    fun onConnectionFailed(ex:Exception);
    fun onListenIsReady();
    fun onUDPSocketClose();
    fun onErrorOccured(ex:Exception);
    fun onReceiveData(address:InetAddress, data:ByteArray);
}

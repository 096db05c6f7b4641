/*
 * Scans the network interfaces in the order the JVM lists them, skipping those that are down or
 * loopback. Returns the first IPv4 broadcast address found and throws SocketException if none
 * exists.
 */
package com.cysavex.remotesdk.network

import java.net.Inet4Address
import java.net.NetworkInterface
import java.net.SocketException

object NetworkUtils {

    /**
     * Broadcast address of the first active, non-loopback IPv4 network of this machine.
     */
    @Throws(SocketException::class)
    fun getBroadcastSubNetIp(): String {
        for (networkInterface in NetworkInterface.getNetworkInterfaces()) {
            if (!networkInterface.isUp || networkInterface.isLoopback) continue
            for (address in networkInterface.interfaceAddresses) {
                val broadcast = address.broadcast
                // IPv6 addresses have no broadcast address, so this check skips them.
                if (address.address is Inet4Address && broadcast != null) return broadcast.hostAddress
            }
        }
        throw SocketException("No IPv4 network with a broadcast address")
    }
}

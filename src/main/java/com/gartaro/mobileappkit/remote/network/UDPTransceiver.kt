/*
 * Owns one UDP socket bound to a local port for receiving and sending datagrams, optionally with
 * multicast reception turned on through MulticastRXEnabler. open always starts from close, so
 * repeated opens replace both the socket and the enabler, and close undoes both. getPacket polls
 * with a SOCKET_TIMEOUT_MILLIS wait and returns null when nothing arrives, while sendPacket
 * reports success as a boolean.
 */
package com.gartaro.mobileappkit.remote.network

import android.content.Context
import com.gartaro.mobileappkit.utils.Logger
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.SocketTimeoutException

class UDPTransceiver(readBufferSize: Int) : ATransceiver(readBufferSize) {

    companion object {
        const val LOG_TAG = "UDPTransceiver"
    }


    private var datagramSocket: DatagramSocket? = null
    private var multicastRXEnabler: MulticastRXEnabler? = null


    fun open(context: Context, rxPort: Int, receiveMulticast: Boolean = false): Boolean {
        var openSucceeded = true

        try {
            // Tear down old socket and multicast enabler, if applicable
            close()

            // The socket is created unbound so that reuseAddress can be set before bind, where it
            // takes effect; broadcast allows sending to broadcast addresses.
            val datagramSocket = DatagramSocket(null)
            this.datagramSocket = datagramSocket

            datagramSocket.reuseAddress = true
            datagramSocket.broadcast = true

            datagramSocket.soTimeout = SOCKET_TIMEOUT_MILLIS

            // Bind
            datagramSocket.bind(InetSocketAddress(rxPort))

            // Enable multicast if desired
            if (receiveMulticast) {
                // The enabler is stored so that close can later call ensureDisabled on it.
                val enabler = MulticastRXEnabler()
                enabler.ensureEnabled(context)
                multicastRXEnabler = enabler
            }

        } catch (e: Throwable) {

            Logger.logE(LOG_TAG, "Unable to open UDP socket", e)
            // Clears whatever was set up before the failure, so a failed open leaves no socket or
            // enabler behind.
            close()

            openSucceeded = false
        }

        return openSucceeded
    }


    fun close() {
        try {
            multicastRXEnabler?.let { enabler ->
                enabler.ensureDisabled()
                multicastRXEnabler = null
            }

        } catch (e: Throwable) {

            Logger.logE(LOG_TAG, "Unable to disable multicast receiving", e)
        }

        // Separate try blocks let the socket still close when disabling multicast fails.
        try {
            datagramSocket?.let { datagramSocket ->
                datagramSocket.close()
                this.datagramSocket = null
            }

        } catch (e: Throwable) {

            Logger.logE(LOG_TAG, "Unable to close UDP socket", e)
        }
    }


    fun getPacket(): Pair<ByteArray, InetAddress>? {
        val datagramSocket: DatagramSocket

        datagramSocket = this.datagramSocket
            ?: run {
                Logger.logE(LOG_TAG, "Unable to get packet on non-initialised socket")
                return null
            }

        //Byte array to hold RX'd data
        val buffer = ByteArray(readBufferSize)

        //Datagram packet to hold packet data, from buffer
        val datagramPacket = DatagramPacket(buffer, buffer.size)

        //Now ready to receive packet through the socket. Will block for at most SOCKET_TIMEOUT_MILLIS
        try {
            // A datagram longer than the buffer is cut to readBufferSize bytes, and exceptions
            // other than a time-out propagate to the caller.
            datagramSocket.receive(datagramPacket)

            //Check packet length
            val packetLength = datagramPacket.length

            // A zero-length datagram is treated the same as no datagram and gives null.
            if (packetLength > 0) {
                val rxedByteArray = datagramPacket.data.copyOf(packetLength)
                return Pair(rxedByteArray, datagramPacket.address)
            }
        } catch (e: SocketTimeoutException) {
        }
        return null
    }


    fun sendPacket(targetAddress: InetAddress, targetPort: Int, data: ByteArray): Boolean {
        var success = false

        try {
            // Any exception from building or sending the packet is logged and turns into false.
            val packet = DatagramPacket(data, data.size, targetAddress, targetPort)

            datagramSocket?.let { datagramSocket ->
                datagramSocket.send(packet)

                success = true

            } ?: kotlin.run {
                Logger.logE(LOG_TAG, "Unable to send data over uninitialised UDP socket")
            }

        } catch (e: Throwable) {

            Logger.logE(LOG_TAG, "Error sending UDP datagram packet", e)
        }

        return success
    }


    fun sendPacket(targetIPAddressString: String, targetPort: Int, data: ByteArray) {
        // getByName may do a DNS lookup for a host name and throws UnknownHostException, which is
        // not caught here; the Boolean result of the send is dropped.
        val targetAddress = InetAddress.getByName(targetIPAddressString)
        sendPacket(targetAddress, targetPort, data)
    }
}

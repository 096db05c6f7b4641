package com.gartaro.mobileappkit.network

import android.content.Context
import com.gartaro.mobileappkit.utils.Logger
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.SocketTimeoutException

class UDPTransceiver(readBufferSize : Int, lastSocketTimeoutMillis : Long = DEFAULT_SOCKET_TIMEOUT_MILLIS) : ATransceiver(readBufferSize, lastSocketTimeoutMillis) {
    companion object {
        const val LOG_TAG = "UDPTransceiver"
    }

    private var datagramSocket : DatagramSocket? = null

    private var multicastRXEnabler : MulticastRXEnabler? = null

    /**
     * Opens the Datagram socket and the WIFI Multilcast interface to receive UDP multicast packages, if enabled, using
     * the passed in host port.
     *
     * @param context The Android Context object necessary to enable and disable wifi multicast receiving.
     * @param rxPort The port to listen for incoming UDP packets.
     * @param receiveMulticast Set to true, if you want to also receive Multicast packets.
     *
     * @return True in case the UDP Socket has been opened and bound to the passed in port.
     */
    fun open(context : Context, rxPort : Int, receiveMulticast : Boolean = false) : Boolean {
        return try {
            multicastRXEnabler?.ensureDisabled()
            multicastRXEnabler = null

            datagramSocket = datagramSocket?.let {
                it.close()
                null
            }

            DatagramSocket(null).also {
                datagramSocket = it
                it.reuseAddress = true
                it.broadcast = true
                it.soTimeout = lastSocketTimeoutMillis.toInt()

                it.bind(InetSocketAddress(rxPort))
                if (receiveMulticast) {
                    multicastRXEnabler = MulticastRXEnabler().apply {
                        ensureEnabled(context)
                    }
                }
            }

            true
        }
        catch (t : Throwable) {
            Logger.logE(LOG_TAG, "Unable to open UDP socket", t)
            close()
            false
        }
    }

    /**
     * Closes the Datagram socket and disables multicast Wifi receiving, if enabled through {@link open}.
     */
    fun close() {
        try {
            multicastRXEnabler?.ensureDisabled()
        }
        catch (t : Throwable) {
            Logger.logE(LOG_TAG, "Unable to disable multicast receiving", t)
        }
        multicastRXEnabler = null

        try {
            datagramSocket?.close()
        }
        catch (t : Throwable) {
            Logger.logE(LOG_TAG, "Unable to close UDP socket", t)
        }
        datagramSocket = null
    }

    /**
     * Polls the datagram socket for potential remaining packets. This is a blocking call, an only should be invoked, if
     * there are potential remaining packets, since the passed in socketTimeoutMillis, since this can block the calling
     * thread for a considerable amount of time.
     *
     * @param socketTimeoutMillis Set a new timeout for the calling thread, or use the default, set in the constructurs.
     * @return The next packet as Pair along the receiving InetAddresses. If no packet is awaiting NULL is returned.
     */
    @Throws(IOException::class)
    fun pollPacket(socketTimeoutMillis : Long = lastSocketTimeoutMillis) : Pair<ByteArray, InetAddress?>? {
        return datagramSocket?.let {socket ->
            val resultBuffer = ByteArray(readBufferSize)
            val datagramPacket = DatagramPacket(resultBuffer, resultBuffer.size)

            return try {
                if (saveTimeoutHasChanged(socketTimeoutMillis)) {
                    socket.soTimeout = lastSocketTimeoutMillis.toInt()
                }

                socket.receive(datagramPacket)

                val length = datagramPacket.length
                if (length > 0) {
                    Pair(resultBuffer.copyOf(length), datagramPacket.address)
                }
                else {
                    null
                }
            }
            catch (socketTimeout : SocketTimeoutException) {
                null
            }
        } ?: run {
            Logger.logE(LOG_TAG, "Unable to get packet on non-initialised socket")
            null
        }
    }

    /**
     * Sends a UDP Datagram packet to the passed in socket address.
     *
     * @param targetAddress The InetAddress of the point of presence, where the data should be sent to.
     * @param targetPort The port on the remote device, where the data should be sent to.
     * @param data A ByteArray holding the data to be sent.
     * @return True in case the packet was sent out.
     */
    fun sendPacket(targetAddress: InetAddress, targetPort : Int, data : ByteArray) : Boolean {
        return try {
            val datagramPacket = DatagramPacket(data, data.size, targetAddress, targetPort)

            datagramSocket?.let {socket ->
                socket.send(datagramPacket)
                true
            } ?: run {
                Logger.logE(LOG_TAG, "Unable to send data over uninitialised UDP socket")
                false
            }
        }
        catch (t : Throwable) {
            Logger.logE(LOG_TAG, "Error sending UDP datagram packet", t)
            false
        }
    }

    /**
     * @see sendPacket
     */
    fun sendPacket(targetIPAddressString: String, targetPort: Int, data: ByteArray) {
        val targetAddress = InetAddress.getByName(targetIPAddressString)
        sendPacket(targetAddress, targetPort, data)
    }

    /**
     * @return True in case the Datagram socket is open and ready for receiving and sending packets.
     */
    fun isOpen() : Boolean {
        return datagramSocket != null
    }
}

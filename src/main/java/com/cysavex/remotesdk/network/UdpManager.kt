/*
 * Binds one UDP socket on a fixed port, receives datagrams on one thread and hands them to a
 * UdpListener on a second thread. connect must succeed before listen. The receive thread appends
 * each sender address and payload to the synchronized datas list, and the analyser thread takes
 * entries from the front and calls onReceiveData in arrival order. The volatile isStop flag is the
 * only stop signal both loops check. stopListening sets it, and disconnect additionally closes the
 * socket. sendData sends to the same port on the given address.
 */
package com.cysavex.remotesdk.network

import android.util.Log
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.SocketException
import java.net.SocketTimeoutException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * currentPort is both the local bind port and the destination port used by sendData.
 */
internal class UdpManager(private val currentPort: Int) {
    private val SOCKET_BUFFER_SIZE = 1024

    private val datas = ArrayList<DataTram>()
    /**
     * The value is passed to soTimeout, where 0 makes receive wait with no limit, so the
     * SocketTimeoutException branch only matters if this is set above 0.
     */
    private var LENGHT_LISTEN_THREAD = 0 //miliseconde
    private var threadListener: Thread? = null
    private var threadAnalyser: Thread? = null
    private var socket: DatagramSocket? = null
    @Volatile
    private var isStop = true
    private var listener: UdpListener? = null

    fun connect(): Boolean {
        try {
            // Any earlier socket is closed first so that a repeated connect can bind the same port
            // again.
            if (socket != null) {
                socket!!.close()
            }
            socket = null
            // An unbound socket is created so that reuseAddress can be set before bind, where it
            // takes effect. Broadcast lets sendData target broadcast addresses.
            socket = DatagramSocket(null)
            socket!!.reuseAddress = true
            socket!!.broadcast = true
            socket!!.bind(InetSocketAddress(currentPort))
            listener?.onConnectionSuccess()
            return true
        } catch (e: SocketException) {
            listener?.onConnectionFailed(e)
            return false
        }
    }

    fun disconnect() {
        // isStop is set before the socket is closed, so the IOException that close causes in a
        // blocked receive is not reported as an error.
        stopListening()
        if (socket != null && !socket!!.isClosed) {
            socket!!.disconnect()
            socket!!.close()
        }
        listener?.onUDPSocketClose()
    }


    fun listen() {
        startListening()
    }

    private fun startListening() {
        isStop = false
        // A new thread is created only if none exists or the old one has terminated, so a second
        // listen call while running adds no thread.
        if (threadListener == null || threadListener!!.state == Thread.State.TERMINATED) {
            threadListener = Thread {
                // onListenIsReady fires before the socket checks, so it is also sent when
                // listening then fails at once.
                listener?.onListenIsReady()
                if (socket == null) {
                    stopListening()
                    listener?.onErrorOccured(Exception("socket null"))
                    return@Thread
                }
                if (socket!!.isClosed) {
                    stopListening()
                    listener?.onErrorOccured(Exception("socket close"))
                    return@Thread
                }
                try {
                    socket?.soTimeout =
                        LENGHT_LISTEN_THREAD
                } catch (e: SocketException) {
                    stopListening()
                    listener?.onErrorOccured(Exception("timeOut"))
                    return@Thread
                }
                while (!isStop) {
                    try {
                        // A new buffer is needed for every packet because the queued DataTram
                        // keeps this array. Reusing one buffer would overwrite entries still
                        // waiting in the queue. Only the received packet.length bytes are queued,
                        // and longer datagrams are truncated.
                        val data = ByteArray(SOCKET_BUFFER_SIZE)
                        val packet = DatagramPacket(data, data.size)
                        socket?.receive(packet)
                        val address = packet.address
                        if (address != null) {
                            synchronized(datas) {
                                datas.add(DataTram(address, packet.data.copyOf(packet.length)))
                            }
                        }
                    } catch (e: SocketTimeoutException) {
                    } catch (e: IOException) {
                        // Read errors are reported only while still running. An unexpected error
                        // stops both loops.
                        if (!isStop) {
                            stopListening()
                            listener?.onErrorOccured(Exception("OnError Occured on read"))
                        }
                    }
                }
            }
            threadListener?.priority = Thread.MAX_PRIORITY
            threadListener?.start()
        }
        if (threadAnalyser == null || threadAnalyser!!.state == Thread.State.TERMINATED) {
            threadAnalyser = Thread {
                while (!isStop) {
                    // The size is read without the lock only as a hint. The removal itself happens
                    // under the lock, and an exception from an empty list is swallowed.
                    if (datas.size > 0) {
                        var tram: DataTram? = null
                        synchronized(datas) {
                            try {
                                tram = datas.removeAt(0)
                            } catch (ignored: Exception) {
                            }
                        }
                        // The callback runs outside the lock, so a slow listener does not block
                        // the receive thread from queuing.
                        tram?.let { listener?.onReceiveData(it.inetAddress, it.data) }
                    } else {
                        try {
                            // An empty queue is checked again every 100 ms, so a packet may wait
                            // up to about that long before delivery.
                            Thread.sleep(100)
                        } catch (e: InterruptedException) {
                        }
                    }
                }
            }
            threadAnalyser?.start()
        }
    }

    fun stopListening() {
        isStop = true
        // The interrupt wakes the analyser from its sleep so it sees isStop at once.
        threadListener?.interrupt()
        threadAnalyser?.interrupt()
        threadListener = null
        threadAnalyser = null
    }

    fun isClosed(): Boolean {
        // Reports true when connect has never created a socket.
        return socket?.isClosed ?: true
    }

    @JvmOverloads
    fun sendData(
        address: InetAddress,
        data: ByteArray,
        needAsyncTask: Boolean = false
    ) {
        val packet = DatagramPacket(data, data.size, address, currentPort)
        if (needAsyncTask) {
            // Send off the calling thread
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    Log.i("udpManager", "sendPacket")
                    socket?.send(packet)
                } catch (e: IOException) {
                    Log.e("Error", Log.getStackTraceString(e))
                }
            }
        } else {
            try {
                // If the socket is null, nothing is sent and no error is raised.
                socket?.send(packet)
            } catch (e: IOException) {
                Log.e("Error", Log.getStackTraceString(e))
            } catch (e: NullPointerException) {
                Log.e("Error", Log.getStackTraceString(e))
            }
        }
    }

    fun setListener(listener: UdpListener) {
        this.listener = listener
    }

    /**
     * Holds one queued datagram: the sender address and the payload trimmed to its received
     * length.
     */
    private class DataTram(val inetAddress: InetAddress, val data: ByteArray)


}

/*
 * Keeps one shared UdpManager per local port and one TcpManager per host address and port, in maps
 * guarded by a single ReentrantLock. getUDPSocket creates a manager on first request, reconnects
 * it when closed and hands it to the newest listener. getTCPSocket only creates and returns one.
 * getAllUDPSocket returns a copy, so callers iterate without holding the lock.
 */
package com.cysavex.remotesdk.network

import android.util.Log
import java.net.InetAddress
import java.util.concurrent.locks.ReentrantLock

internal object SocketManager {

    private val listUDPConnection = HashMap<Int, UdpManager>()
    private val listTCPConnection = HashMap<String, TcpManager>()
    private var lockSocket  = ReentrantLock()

    init {
        lockSocket = ReentrantLock()
    }

    /**
     * Waiting for the lock can be interrupted; the listener then gets onConnectionFailed and null
     * is returned.
     */
    fun getUDPSocket(port: Int, listener: UdpListener): UdpManager? {
        var manager: UdpManager? = null
        try {
            // guard the connection table
            lockSocket.lockInterruptibly()

            if (!listUDPConnection.containsKey(port) || listUDPConnection[port] == null) {
                val socketManager = UdpManager(port)
                socketManager.setListener(listener)
                listUDPConnection[port] = socketManager
            }

            manager = listUDPConnection[port]
            // A reused manager that reports closed is reconnected while the lock is held; the
            // entry cannot be null after the block above.
            if (manager!!.isClosed()) {
                manager.connect()
            }
        } catch (e: InterruptedException) {
            listener.onConnectionFailed(e)
        } finally {
            // release the lock on every path
            if (lockSocket.isHeldByCurrentThread) {
                lockSocket.unlock()
            }
        }

        // The latest caller's listener replaces any earlier one on this port. Null if the lock
        // wait was interrupted.
        manager?.setListener(listener)
        return manager
    }

    fun getAllUDPSocket(): ArrayList<UdpManager> {
        lockSocket.lock()
        try {
            return ArrayList(listUDPConnection.values)
        } finally {
            lockSocket.unlock()
        }
    }

    fun getTCPSocket(inetAddress: InetAddress,port: Int): TcpManager? {
        // The key joins the host address and port with a hyphen, so one address keeps a separate
        // manager for each port.
        val idConnection = "${inetAddress.hostAddress}-$port"
        var connection: TcpManager? = null
        try {
            // guard the connection table
            lockSocket.lockInterruptibly()
            // No closed check or connect here, unlike the UDP path.
            if (!listTCPConnection.containsKey(idConnection)) {
                val socketManager = TcpManager(port,inetAddress)
                listTCPConnection[idConnection] = socketManager
            }
            connection = listTCPConnection[idConnection]
        } catch (e: InterruptedException) {
            System.err.println(Log.getStackTraceString(e))
        } finally {
            // release the lock on every path
            if (lockSocket.isHeldByCurrentThread) {
                lockSocket.unlock()
            }
        }
        // Null if the lock wait was interrupted.
        return connection
    }

}

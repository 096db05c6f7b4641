/*
 * A TCP client for one fixed address and port. Connect, reconnect and disconnect each run as an
 * AsyncTask on the thread pool, and an optional callback runs when the task completes. listen()
 * starts two threads. A reader thread copies each chunk read from the socket into a synchronized
 * queue, and an analyser thread drains that queue into TcpListener.onReceiveData. Socket, streams,
 * thread references and timing fields are shared between these threads. listen() needs a completed
 * connect first, because the reader exits at once when socket is null.
 */
package com.cysavex.remotesdk.network

import android.os.AsyncTask
import android.util.Log
import com.gartaro.mobileappkit.utils.Logger
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketAddress
import kotlin.concurrent.thread
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// I create this class with a simple receiver connect, reconnect, disconnect and a async send data

class TcpManager(val port: Int, val inetAddress: InetAddress) {
    /**
     * These four strings are the commands passed to AsyncTaskConnection; doInBackground compares
     * params[0] with them to choose the operation.
     */
    private val executorConnect      = "connect"
    private val executorReconnect    = "reconnect"
    private val executorDisconnect   = "disconnect"
    private val executorSend         = "send"
    /**
     * Counts attempts in tryReconnection; each reconnect resets it to 0, so a reconnect makes at
     * most 3 attempts.
     */
    private var reconnectionCounter  = 0
    private var socket              : Socket?            = null
    private var outputByte          : DataOutputStream?  = null
    private var inputByte           : DataInputStream?   = null
    private var sockaddr            : SocketAddress?     = null
    private var threadListener      : Thread?            = null;
    private var threadAnalyser      : Thread?            = null;
    // filled by the listener thread, emptied by the analyser thread
    private val datas               : MutableList<ByteArray> = java.util.Collections.synchronizedList(mutableListOf())
    /**
     * Reset when listening starts and whenever the analyser dequeues a chunk, so lastReceivedTime
     * is the idle time since then.
     */
    private var startListeningTime  : Long               = 0
    private var lastReceivedTime    : Long               = 0;
    private var isStarted           : Boolean            = false;
    /**
     * Used with inetAddress to build sockaddr on connect.
     */
    private var currentPort         : Int                = 2431;
    private var executor            : AsyncTaskConnection = AsyncTaskConnection()

    private var listener            : TcpListener?       = null;

    init {
        currentPort = port;
    }

    fun listen() = this.startThread();

    /** Start thread to listen new receive data */
    private fun startThread() {
        this.isStarted = true;
        this.startListeningTime = System.currentTimeMillis();

        // A new reader starts only if none exists or the previous one has terminated, so calling
        // listen() twice does not start two readers on one socket.
        if(this.threadListener == null || this.threadListener?.state == Thread.State.TERMINATED) {
            this.threadListener = thread(start = true) {
                // The buffer is reused for every read, so each chunk is copied out with
                // copyOfRange. l starts at 1 only to enter the loop; read returns -1 at end of
                // stream, which ends it.
                var b = ByteArray(1024);
                var l = 1;

                try {
                    // Runs on the reader thread, before the first read.
                    listener?.onListenIsReady();

                    while(l > 0) {
                        if(socket == null)
                            break;

                        if (socket!!.isClosed)
                            break;

                        if (inputByte != null) {
                            // Blocks until data arrives. Closing the socket from another thread
                            // makes this throw IOException, which ends the thread.
                            l = inputByte!!.read(b);


                            if (l > 0) {
                                datas.add(b.copyOfRange(0, l));
                            }
                        }
                    }
                }
                catch(ex: IOException) {
                    // stopListening() clears isStarted and has already notified in that case.
                    if(isStarted) listener?.onStopListening();
                }
            }
        }

        if(this.threadAnalyser == null || this.threadAnalyser?.state == Thread.State.TERMINATED) {
            this.threadAnalyser = thread(start = true) {
                // Loops until stopListening clears isStarted.
                while(isStarted) {
                    lastReceivedTime = System.currentTimeMillis() - startListeningTime;

                    if(datas.isNotEmpty()) {
                        val data = datas.removeFirstOrNull();

                        if(data != null) {
                            listener?.onReceiveData(data);
                        }

                        // Example: if a chunk is dequeued 5000 ms after listening began, the idle
                        // measure restarts from 0 here.
                        startListeningTime = System.currentTimeMillis();
                    }
                    else {
                        try {
                            // Polls the queue every 10 ms while it is empty.
                            Thread.sleep(10);
                        } catch (e: InterruptedException) { }
                    }

                    // 30000 ms without a dequeued chunk reports a network error through the
                    // listener.
                    if(lastReceivedTime > 30000) {
                        // TODO check and disconnect when is unactive
                        listener?.onErrorOccurred(Exception("Error network"));
                    }
                }
            }
        }
    }



    /** Connect the tcp socket, use a switch for check the current tasks*/
    fun connect(onCompletedFunction: (()->Unit)? = null ) {
        // Only the latest task is kept; cancel(true) interrupts a running one, and AsyncTask then
        // skips its onPostExecute, so its completion callback does not run.
        this.executor.cancel(true)
        this.executor = AsyncTaskConnection(onCompletedFunction)
        this.executor.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this.executorConnect)
    }

    fun reconnect(onCompletedFunction: (()->Unit)? = null) {
        this.executor.cancel(true)
        this.executor = AsyncTaskConnection(onCompletedFunction)
        this.executor.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this.executorReconnect )
    }

    fun disconnect(onCompletedFunction: (()->Unit)? = null) {
        this.executor.cancel(true)
        this.executor = AsyncTaskConnection(onCompletedFunction)
        this.executor.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this.executorDisconnect )
    }

    /**
     * Returns true only when a socket exists, is connected and is not closed; with no socket it
     * returns false.
     */
    fun isConnected():Boolean {
        try {
            if (this.socket != null) {
                this.socket?.isClosed
            }
        }
        catch (e:Exception) {
            e.message?.let { Log.e("Message: ", it) }
        }

        // Socket.isConnected stays true after the socket is closed; it only reports that a
        // connection was once made, so a closed socket is checked too.
        return this.socket?.let { it.isConnected && !it.isClosed } ?: false
    }

    /** Stop the thread when exist connection error */
    private fun stopListening() {
        // The flag is cleared first, so the analyser loop exits and the reader's catch skips a
        // second onStopListening. Blocking socket reads ignore interrupt, so the reader ends only
        // when the socket closes. The references are cleared so that listen() can start fresh
        // threads.
        this.isStarted = false;
        this.threadListener?.interrupt();
        this.threadAnalyser?.interrupt();
        this.threadListener = null;
        this.threadAnalyser = null;
        this.listener?.onStopListening();
    }

    /**
     * Tries to connect again, up to 3 times in total. After an IOException it recurses while the
     * new socket is still unconnected, so with the counter reset to 0 it tries 3 times and then
     * returns without a callback; the caller checks the socket afterwards.
     */
    private fun tryReconnection() {
        if(this.reconnectionCounter < 3) {
            try {
                this.reconnectionCounter++

                // Closing the previous socket ends the listener thread blocked on it, so that
                // listen() starts one on the new socket.
                runCatching { this@TcpManager.socket?.close() }
                // Waits up to 1 s for the old reader thread to exit before the socket field is
                // replaced.
                runCatching { this@TcpManager.threadListener?.join(1000) }
                this@TcpManager.socket = Socket()
                this@TcpManager.socket!!.reuseAddress = true
                this@TcpManager.socket!!.tcpNoDelay  = false
                // Uses the sockaddr built by an earlier connect, with a 5000 ms timeout.
                this@TcpManager.socket!!.connect(this@TcpManager.sockaddr, 5000)
                this@TcpManager.outputByte = DataOutputStream(this@TcpManager.socket!!.getOutputStream())
                this@TcpManager.inputByte = DataInputStream(this@TcpManager.socket!!.getInputStream())
            }
            catch (ex:IOException) {
                if(this.socket != null && this.socket?.isConnected == false)
                    this.tryReconnection();
                else
                    this.listener?.onErrorOccurred(Exception("Error reconnection"))
            }
        }
    }

    /**
     * Encodes the text as UTF-8 bytes and sends them through the byte overload.
     */
    fun sendData(dataSend: String) {
        val byte: ByteArray = dataSend.toByteArray(Charsets.UTF_8) // String to byte

        this.sendData(byte);
    }

    fun sendData(dataSend: ByteArray) {
        // Data is dropped when there is no connected socket. Each call writes in its own IO
        // coroutine, so two quick calls have no guaranteed order between them.
        if(this.socket != null && this.socket!!.isConnected) {
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    this@TcpManager.outputByte?.write(dataSend)
                    this@TcpManager.outputByte?.flush()
                } catch (ex: IOException) {
                    this@TcpManager.listener?.onErrorOccurred(ex)
                }
            }
        }
    }

    /**
     * Callbacks read this field when they fire, so a listener set later only receives events from
     * that point on.
     */
    fun setListener(listener: TcpListener) {
        this.listener = listener
    }


    /**
     * Async task running the connect, reconnect and disconnect operations.
     */
    inner class AsyncTaskConnection(
        private val onCompletedFunction: (()->Unit)? = null )
            : AsyncTask<String, String, String>() {

        /**
         * params[0] selects the operation, and an unrecognised command does nothing. The result is
         * always null.
         */
        override fun doInBackground(vararg params: String?): String? {
            if(DEBUGGING_ENABLED) Logger.logI(LOG_TAG, ("Starting background process to " + params[0]))

            if(params[0] == executorConnect) {
                if(DEBUGGING_ENABLED) Logger.logD(LOG_TAG, ("Starting connect ..."))

                try {
                    if(DEBUGGING_ENABLED) Logger.logD(LOG_TAG, ("Creating socket address ..."))

                    // Stored in a field so that tryReconnection can reuse it.
                    sockaddr = InetSocketAddress(inetAddress, currentPort)

                    if(DEBUGGING_ENABLED) Logger.logD(LOG_TAG, ("Creating socket ..."))

                    // A connect on an open connection replaces it: closing the old socket ends the
                    // listener thread blocked on it, so that listen() starts one on the new socket.
                    runCatching { socket?.close() }
                    // Waits up to 1 s for the reader that was blocked on the old socket to finish.
                    threadListener?.join(1000)
                    socket = Socket()

                    if(DEBUGGING_ENABLED) Logger.logD(LOG_TAG, ("Setting socket options ..."))

                    socket?.reuseAddress = true
                    socket?.tcpNoDelay = false

                    if (DEBUGGING_ENABLED) Logger.logD(LOG_TAG, ("Connecting socket ..."))

                    // Fails after 5000 ms. An IOException is reported to the listener; any other
                    // Throwable is only logged.
                    socket?.connect(sockaddr, 5000)

                    if (DEBUGGING_ENABLED) Logger.logD(LOG_TAG, ("Creating streams ..."))

                    outputByte = DataOutputStream(socket?.getOutputStream())
                    inputByte = DataInputStream(socket?.getInputStream())

                    if (DEBUGGING_ENABLED) Logger.logD(LOG_TAG, ("Completed connect"))
                }
                catch (ex: IOException) {
                    Logger.logE(LOG_TAG, ("Unable to open connection to " + inetAddress.hostAddress), ex)

                    listener?.onErrorOccurred(ex);
                }
                catch (aex: Throwable) {
                    Logger.logE(LOG_TAG, ("Unable to open connection to " + inetAddress.hostAddress), aex)
                }

                if (DEBUGGING_ENABLED) Logger.logD(LOG_TAG, ("After connect"))

                // After a failed connect the field holds an unconnected socket, so onConnected
                // fires only on success.
                if(socket != null && socket!!.isConnected) {
                    listener?.onConnected();
                }
            }
            else if(params[0] == executorReconnect) {
                // Each reconnect request starts again with the full 3 attempts.
                this@TcpManager.reconnectionCounter = 0;
                this@TcpManager.tryReconnection();

                // Either the socket is up and onConnected fires, or the listener is told about the
                // disconnect and both threads are stopped.
                if (socket == null || socket?.isConnected != true) {
                    this@TcpManager.listener?.onDisconnect();
                    this@TcpManager.stopListening();
                }
                else {
                    this@TcpManager.listener?.onConnected()
                }
            }
            else if(params[0] == executorDisconnect) {
                // The threads are stopped before closing. Closing the socket unblocks the reader,
                // and onDisconnect fires only if no close throws.
                this@TcpManager.stopListening();
                try {
                    this@TcpManager.outputByte?.close();
                    this@TcpManager.inputByte?.close();
                    this@TcpManager.socket?.close();
                    this@TcpManager.listener?.onDisconnect();
                } catch (ex: IOException) {
                    this@TcpManager.listener?.onErrorOccurred(ex)
                }
            }

            return null
        }

        protected override fun onPostExecute(result: String?) {
            super.onPostExecute(result)

            if (DEBUGGING_ENABLED) Logger.logD(LOG_TAG, ("onPostExecute( result = $result )"))

            // AsyncTask runs onPostExecute on the main thread, so the completion callback runs
            // there.
            this.onCompletedFunction?.invoke();
        }
    }

    companion object {
        private val LOG_TAG                 : String = "TcpManager";
        /**
         * When false, only error logs are written.
         */
        private val DEBUGGING_ENABLED       : Boolean = false;
    }
}

package com.gartaro.mobileappkit.agent

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import com.gartaro.mobileappkit.utils.Logger
import com.gartaro.mobileappkit.utils.MessageUtils
import java.lang.ref.WeakReference
import java.util.HashSet
import java.util.LinkedList

abstract class AServiceAgent<C>(
        private val context: Context,
        private val debuggingEnabled: Boolean = false,
        private val debugLogTag: String = LOG_TAG
) {

    /**
     * This handler must be override and working as an RX (receive) handler for your service messages.
     */
    abstract class ARXHandler<S : AServiceAgent<*>>(
            private val context: Context,
            serviceAgent: S
    ) : Handler(Looper.getMainLooper()) {

        /* private */
        private val serviceAgentWeakReference: WeakReference<S> = WeakReference(serviceAgent)

        abstract fun onMessage(serviceAgent: S, message: Message, messageData: Bundle?)

        /* protected */
        protected fun getServiceAgent(): S? {
            return serviceAgentWeakReference.get()
        }

        /* final override */
        final override fun handleMessage(message: Message) {
            serviceAgentWeakReference.get()?.let { serviceAgent ->
                onMessage(serviceAgent = serviceAgent, message = message, messageData = message.data)
            }
        }

        /* protected */
        protected fun getContext(): Context {
            return context
        }

    }

    /**
     * This connection will be used to connection to your Service.
     */
    inner class ServiceConnection : android.content.ServiceConnection {

        /* override */
        override fun onServiceConnected(className: ComponentName, serviceIBinder: IBinder) {
            // The messenger is set before onServiceConnected() so messages sent there go out at
            // once. They are appended after any queued ones, so the order is kept.
            serviceTXMessenger = Messenger(serviceIBinder)
            this@AServiceAgent.onServiceConnected()
            checkSendQueuedMessages()
        }

        /* override */
        override fun onServiceDisconnected(className: ComponentName) {
            // The binding stays in place here and queued messages are kept. They are sent if
            // onServiceConnected() is called again.
            serviceTXMessenger = null
            this@AServiceAgent.onServiceDisconnected(disconnectionWasRequested = false)
        }

    }

    /* private */
    private val serviceConnection: ServiceConnection = ServiceConnection()
    private var serviceTXMessenger: Messenger? = null
    private var serviceBound: Boolean = false
    /**
     * getRXHandler() runs on first use, after construction, so subclass property initializers
     * have already run. This one handler receives every reply.
     */
    private val serviceRXMessenger: Messenger by lazy { Messenger(getRXHandler()) }
    private val messageQueue: LinkedList<Message> = LinkedList()
    private val connectorSet: HashSet<C> = HashSet()

    /**
     * Return the Service class you want to manage.
     */
    abstract fun getServiceClass(): Class<*>

    /**
     * Return the RX Handler you want to declare as a field of the AServiceAgent subclass.
     */
    abstract fun getRXHandler(): ARXHandler<out AServiceAgent<*>>

    /* protected */
    protected open fun ensureConnectedToService(data: Bundle? = null) {
        if (debuggingEnabled) {
            Logger.logD(debugLogTag,"AServiceAgent.ensureConnectedToService( data = $data )")
        }
        if( serviceTXMessenger == null ) {
            val serviceIntent = Intent(context, getServiceClass())
            data?.let { serviceIntent.putExtras(it) }
            // data is only used when binding. While connected it is ignored.
            if (context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)) {
                serviceBound = true
            }
        }
    }

    /* protected */
    protected open fun ensureDisconnectedFromService() {
        if (serviceBound) {
            serviceBound = false
            context.unbindService(serviceConnection)
        }
        serviceTXMessenger?.let {
            // Messages not yet sent are dropped, and onServiceDisconnected(true) runs after the
            // messenger is cleared.
            messageQueue.clear()
            serviceTXMessenger = null
            onServiceDisconnected(disconnectionWasRequested = true)
        }
    }

    /**
     * This method connect to your Service in an asynchronous way.
     * The connector ([C]) will be use to keep the service connected as long as one is connected to it.
     */
    open fun connectToServiceAsync(connector: C, data: Bundle? = null) {
        if (debuggingEnabled) {
            Logger.logD(debugLogTag,"AServiceAgent.connectServiceAsync( connector = $connector, data = $data )")
        }
        // Connectors are kept in a HashSet, so adding one twice counts once and a single
        // disconnect removes it.
        connectorSet.add(connector)
        ensureConnectedToService(data)
    }

    /**
     * This method disconnect from your Service.
     * If there are no more [connector] that use the Service, the class {ServiceConnection} will be
     * unbind and the method [onServiceDisconnected] will be called.
     */
    open fun disconnectFromServiceAsync(connector: C) {
        connectorSet.remove(connector)
        // Unbinds only when the last connector is gone.
        if (connectorSet.isEmpty()) {
            ensureDisconnectedFromService()
        }
    }

    /**
     * This method is called when the service is connected.
     */
    open fun onServiceConnected() {}

    /**
     * This method is called when:
     *  - the service has been disconnected after all of the [connector] has been disconnected from it ([disconnectionWasRequested] at true)
     *  - the service has unexpectedly disconnected ([disconnectionWasRequested] at false)
     */
    open fun onServiceDisconnected(disconnectionWasRequested: Boolean) {}

    /* protected */ protected fun getContext(): Context {
        return context
    }

    /* protected */ protected fun isConnected(): Boolean {
        return serviceTXMessenger != null
    }

    /* private */
    private fun checkSendQueuedMessages(): Boolean {
        // Returns true only when connected and the queue is drained. False means the message waits
        // for a connection.
        serviceTXMessenger?.let { serviceTXMessenger ->
            var message: Message?
            do {
                message = messageQueue.peekFirst()
                if (message != null) {
                    try {
                        serviceTXMessenger.send(message)
                    } catch (e: RemoteException) {
                        return false
                    }
                    messageQueue.removeFirst()
                }
            } while (message != null)
            return messageQueue.isEmpty()
        }
        return false
    }

    fun sendOrQueueMessage(message: Message): Boolean {
        // replyTo lets the service answer into the RX handler.
        message.replyTo = serviceRXMessenger
        messageQueue.addLast(message)
        return checkSendQueuedMessages()
    }

    /* protected */ protected fun sendOrQueueMessage(what: Int, arg1: Int? = null, arg2: Int? = null, data: Bundle? = null): Boolean {
        if (debuggingEnabled) {
            Logger.logD(debugLogTag, "AServiceAgent.sendOrQueueMessage( what = $what, data = $data )")
        }
        return sendOrQueueMessage(MessageUtils.buildMessage(what = what, arg1 = arg1, arg2 = arg2, data = data))
    }

    companion object {

        @Suppress("MemberVisibilityCanBePrivate")
        const val LOG_TAG = "AServiceAgent"

        /**
         * Packs a Boolean into arg1 or arg2 as 1 or 0.
         */
        fun Boolean.asInt() = if (this) 1 else 0

    }

}

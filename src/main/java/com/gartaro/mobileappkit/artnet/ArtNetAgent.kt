/*
 * Runs Art-Net traffic on a background thread and bridges it to listeners on the Android main
 * thread. startUp creates that thread through ArtNetAgentThread.startUpSync and keeps the returned
 * ThreadContract. Every outgoing call goes through withThreadContract, which skips the call when
 * no contract is held. In the other direction, the thread is given agentContract, whose methods
 * post events, decoded messages and device lists to the main looper. DMX sends are trimmed to one
 * universe and to authorisedChannelCount before they are handed over.
 */
package com.gartaro.mobileappkit.artnet

import android.content.Context
import android.os.Handler
import android.os.Looper

import com.gartaro.mobileappkit.artnet.devices.ArtNetDevice
import com.gartaro.mobileappkit.artnet.messages.AMessage
import com.gartaro.mobileappkit.dmx.DMX512
import com.gartaro.mobileappkit.utils.Logger

import java.net.InetAddress
import java.net.UnknownHostException

import kotlin.math.min

/**
 * With the default authorisedUniverseCount of 0, the channel allowance is 0, so every
 * requestSendDMX returns false until the count is raised.
 */
@Suppress("unused")
class ArtNetAgent(context: Context, authorisedUniverseCount: Int = 0) {

    enum class Event {
        STARTED_UP,
        ERROR,
        SHUT_DOWN
    }

    companion object {
        const val LOG_TAG = "ArtNetAgent"

        val RAW_DATA_DEBUGGING_ENABLED = false
        val OVERVIEW_DEBUGGING_ENABLED = false
        val MESSAGE_DEBUGGING_ENABLED = false
    }

    /**
     * The setter keeps authorisedChannelCount in step, so later sends use the new allowance.
     */
    var authorisedUniverseCount = authorisedUniverseCount
        set(value) {
            field = value
            authorisedChannelCount = (value * DMX512.CHANNELS_PER_UNIVERSE)
        }
    var onEventListener: ((event: Event, device: ArtNetDevice?, message: String?, throwable: Throwable?) -> Unit)? = null
    var onDevicesListener: ((devices: Collection<ArtNetDevice>) -> Unit)? = null
    var onRXMessageListener: ((rxMessage: AMessage, sourceAddress: InetAddress?) -> Unit)? = null

    // Property initialisers bypass the setter, so derive the channel count here too
    private var authorisedChannelCount = (authorisedUniverseCount * DMX512.CHANNELS_PER_UNIVERSE)

    @Volatile private var threadContract: ArtNetAgentThread.ThreadContract? = null

    private val agentContract = AgentContract()
    private val sharedValues = SharedValues(context)
    private val mainHandler = Handler(Looper.getMainLooper())

    internal inner class AgentContract {

        // When a resource id is given, its string takes precedence over suppliedErrorMessage. Any
        // message that results is logged as an error, with the throwable if one is present,
        // whatever the event kind. The listener then receives the same message on the main thread.
        internal fun onEvent(event: Event, device: ArtNetDevice? = null, errorMessageResourceId: Int? = null, suppliedErrorMessage: String? = null, throwable: Throwable? = null) {

            val errorMessage = (if ((errorMessageResourceId != null) ) {
                sharedValues.context.getString(errorMessageResourceId) ?: suppliedErrorMessage
            }
            else {
                suppliedErrorMessage
            })

            errorMessage?.let { message ->
                if (throwable != null) {
                    Logger.logE(LOG_TAG, message, throwable)
                }
                else {
                    Logger.logE(LOG_TAG, message)
                }
            }
            // The listener is captured now, so it still receives this event even if it is replaced
            // before the post runs.
            onEventListener?.let { listener ->
                postOnMainThread { listener.invoke(event, device, errorMessage, throwable) }
            }
        }

        internal fun onDecodedMessage(rxMessage: AMessage, sourceAddress: InetAddress? = null) {
            onRXMessageListener?.let { listener ->
                postOnMainThread { listener.invoke(rxMessage, sourceAddress) }
            }
        }

        internal fun onDevices(devices: Collection<ArtNetDevice>) {
            onDevicesListener?.let { listener ->
                postOnMainThread {
                    listener.invoke(devices)
                }
            }
        }

        // Clearing the contract lets a later startUp create a fresh thread.
        internal fun onThreadExit() {
            threadContract = null
        }
    }

    internal class SharedValues(val context: Context) {}

    @Throws(UnknownHostException::class)
    private fun startThread() {
        // A thread is started only when none is recorded, so repeated startUp calls while it runs
        // do nothing more.
        threadContract.let {
            if (it == null) {
                threadContract = ArtNetAgentThread.startUpSync(sharedValues, agentContract)
            }
        }
    }

    /**
     * Returns false when no thread is running. threadContract is not cleared here; it stays set
     * until onThreadExit runs.
     */
    private fun stopThread() = withThreadContract(noThreadReturnValue = false) {
        this.shutDownSync()
        true
    }

    @Throws(UnknownHostException::class)
    fun startUp() {
        if (OVERVIEW_DEBUGGING_ENABLED) {
            Logger.logD(LOG_TAG, "startUp()")
        }
        startThread()
    }

    fun shutDown() {
        stopThread()
    }

    private fun postOnMainThread(block: () -> Unit) {
        mainHandler.post(block)
    }

    /**
     * The contract is read once, so the block runs against that instance even if the field is
     * cleared meanwhile. With no contract, the block is skipped and noThreadReturnValue is
     * returned.
     */
    private fun <T> withThreadContract(noThreadReturnValue: T, block: ArtNetAgentThread.ThreadContract.() -> T) : T {
        return threadContract?.let { contract ->
            block.invoke(contract)
        } ?: run {
            return noThreadReturnValue
        }
    }

    /**
     * Does nothing when the agent is not running.
     */
    fun addPollingIPAddresses(ipAddressStrings: Collection<String>) = withThreadContract(Unit) {
        this.addPollingIPAddresses(ipAddressStrings)
    }

    fun requestSendDMX(ipInetAddress: InetAddress, portAddress: Int, dmxData: ByteArray, offset: Int, length: Int): Boolean {

        if (OVERVIEW_DEBUGGING_ENABLED) {
            Logger.logD(LOG_TAG, "requestSendDMX( ipInetAddress = ${ipInetAddress.hostAddress}, portAddress = $portAddress, dmxData = $dmxData, offset = $offset, length = $length )")
        }

        // Takes the smallest of the requested length, one universe and the authorised channels;
        // for example, length 100 with both caps above 100 gives 100. A zero or negative result
        // goes to the else branch. offset + dataSize must not exceed dmxData.size, or copyOfRange
        // throws.
        val dataSize = min(min(length, DMX512.CHANNELS_PER_UNIVERSE), authorisedChannelCount) // Only authorised channels allowed
        if (MESSAGE_DEBUGGING_ENABLED) {
            Logger.logD(LOG_TAG, "length = $length, authorisedChannelCount = $authorisedChannelCount, dataSize = $dataSize")
        }
        // true means only that the trimmed copy was handed to the thread; false covers an empty
        // size and a stopped agent.
        return if (dataSize > 0) {
            withThreadContract(noThreadReturnValue = false) {
                this.requestSendDMX(
                    ipInetAddress,
                    portAddress,
                    dmxData.copyOfRange(offset, offset + dataSize),
                    dataSize
                )
                true
            }
        }
        else {
            if (MESSAGE_DEBUGGING_ENABLED) {
                Logger.logD(LOG_TAG, "Data size is 0 : ignoring request")
            }
            false
        }
    }

    /**
     * Sends the whole array from index 0 to the device's ipAddress; the same trimming applies.
     */
    fun requestSendDMX(artNetDevice: ArtNetDevice, portAddress: Int, dmxData: ByteArray): Boolean {
        if (OVERVIEW_DEBUGGING_ENABLED) {
            Logger.logD(LOG_TAG, "requestSendDMX( artNetDevice = $artNetDevice, dmxData = $dmxData )")
        }
        return requestSendDMX(
            ipInetAddress = artNetDevice.ipAddress,
            portAddress = portAddress,
            dmxData = dmxData,
            offset = 0,
            length = dmxData.size
        )
    }

    /**
     * Sends the whole array from index 0 to the given address, with the same trimming.
     */
    fun requestSendDMX(ipAddress: InetAddress, portAddress: Int, dmxData: ByteArray): Boolean {
        if (OVERVIEW_DEBUGGING_ENABLED) {
            Logger.logD(LOG_TAG, "requestSendDMX( ipAddress = ${ipAddress.hostAddress}, dmxData = $dmxData )")
        }
        return requestSendDMX(
            ipInetAddress = ipAddress,
            portAddress = portAddress,
            dmxData = dmxData,
            offset = 0,
            length = dmxData.size
        )
    }
}

/*
 * Connects the app to one MIDI device at a time through MidiManager, sends note and control-change
 * messages to it, and decodes the bytes it sends back. startUp registers a device callback on the
 * handler and runs checkDevices. Each add or removal runs checkDevices again, which asks
 * onBackgroundDeviceChangedListener to pick an index into the device array; a valid index naming a
 * device other than the connected one closes the current device and opens the chosen one
 * asynchronously. Incoming bytes pass through MIDIReceiver into a ByteDataBuffer and
 * MessageDecoder, and the decoded messages go to onBackgroundMessagesListener. shutDownSync
 * unregisters the callback and closes everything.
 */
package com.gartaro.mobileappkit.midi

import android.content.Context
import android.content.pm.PackageManager
import android.media.midi.MidiDevice
import android.media.midi.MidiDeviceInfo
import android.media.midi.MidiInputPort
import android.media.midi.MidiManager
import android.media.midi.MidiOutputPort
import android.media.midi.MidiReceiver
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.gartaro.mobileappkit.R
import com.gartaro.mobileappkit.midi.messages.AMIDIMessage
import com.gartaro.mobileappkit.midi.messages.ControlChangeMessage
import com.gartaro.mobileappkit.midi.messages.NoteOffMessage
import com.gartaro.mobileappkit.midi.messages.NoteOnMessage
import com.gartaro.mobileappkit.utils.ByteDataBuffer
import com.gartaro.mobileappkit.utils.Logger

/**
 * Device callbacks and openDevice results are delivered on handler, the main looper by default, so
 * the connected and disconnected listeners also run there when triggered by those events.
 */
class MIDIAgent(
    private val context: Context,
    private val handler: Handler = Handler(Looper.getMainLooper())
) {
    companion object {
        const val LOG_TAG = "MIDIAgent"
        /**
         * API level 23 (Android 6.0) is where the android.media.midi package first appears.
         */
        const val MIN_SDK_VERSION = 23

        val LOG_DEVICE_INFO = false
        val DEBUG_RECEIVED_BYTES = false
        val DEBUG_SENDING_MESSAGES = false
        val DEBUG_SENT_BYTES = false
        /**
         * When BLOCK_SENDING is true, send skips the port write but still returns true, so callers
         * cannot tell that nothing was sent.
         */
        val BLOCK_SENDING = false

        /**
         * Logs a warning on every call on old devices, and many methods call it, so the warning
         * repeats.
         */
        fun midiAPIIsSupported() : Boolean {
            val supported = (Build.VERSION.SDK_INT >= MIN_SDK_VERSION)
            if (!supported) {
                Logger.logW(
                    LOG_TAG,
                    "The version of Android on this device (${Build.VERSION.SDK_INT}) " +
                            "is lower than the minimum requirement for MIDI ($MIN_SDK_VERSION)"
                )
            }
            return supported
        }
    }

    init {
        if (!midiAPIIsSupported()) {
            Logger.logW(
                LOG_TAG,
                "The version of Android on this device (${Build.VERSION.SDK_INT}) " +
                        "is lower than the minimum requirement for MIDI ($MIN_SDK_VERSION)"
            )
        }
    }

    /**
     * Receives the current device array and returns the index of the device to connect, or null to
     * leave things as they are; an out-of-range index, or the index of the device already
     * connected, is ignored by checkDevices.
     */
    var onBackgroundDeviceChangedListener:
            ((Array<MidiDeviceInfo>)->Int?)? = null
    var onBackgroundDeviceConnectedListener: ((MidiDeviceInfo)->Unit)? = null
    /**
     * Invoked on every ensureDeviceDisconnected call, even when nothing was open, for example on
     * each "no devices" check and before each new connection.
     */
    var onBackgroundDeviceDisconnectedListener: (()->Unit)? = null
    /**
     * Called once for every received chunk of bytes with whatever MessageDecoder returned for it.
     */
    var onBackgroundMessagesListener:
            ((Collection<AMIDIMessage>)->Unit)? = null
    /**
     * Lazy, so the API 23 DeviceCallback class is only created on paths that have already checked
     * the SDK level. Any add or removal re-runs the whole device check rather than acting on the
     * single device reported.
     */
    private val deviceCallback by lazy {
        object : MidiManager.DeviceCallback() {
            override fun onDeviceAdded(midiDeviceInfo: MidiDeviceInfo) {
                checkDevices()
            }

            override fun onDeviceRemoved(midiDeviceInfo: MidiDeviceInfo) {
                checkDevices()
            }
        }
    }

    /**
     * These four fields are set together in the openDevice callback and cleared by
     * ensureDeviceDisconnected.
     */
    private var connectedDeviceInfo: MidiDeviceInfo? = null
    private var device: MidiDevice? = null
    private var fromDevicePort: MidiOutputPort? = null
    private var toDevicePort: MidiInputPort? = null

    private var midiManager: MidiManager? = null
    /**
     * Incremented on each disconnect; ensureDeviceConnected captures it so an open that completes
     * after a disconnect can be recognised as stale.
     */
    private var openGeneration = 0

    /**
     * Devices already attached are picked up by the immediate checkDevices call, without waiting
     * for an add event. If the service lookup yields null, midiManager stays null and the later
     * checks, sends and shutdown do nothing.
     */
    fun startUp() {

        if (midiAPIIsSupported()) {
            if (context.packageManager.hasSystemFeature(PackageManager.FEATURE_MIDI)) {

                midiManager = context.getSystemService(Context.MIDI_SERVICE) as? MidiManager
                midiManager?.registerDeviceCallback(deviceCallback, handler)
                checkDevices()

            } else {
                Logger.logW(
                    LOG_TAG,
                    "This device does not support MIDI"
                )
            }
        }
    }

    /**
     * On a supported SDK this returns the device's "name" property, which may be null; otherwise
     * it returns the localized "Unknown" string.
     */
    private fun getName(deviceInfo: MidiDeviceInfo?) : String? {

        val name: String? = if (midiAPIIsSupported()) {
            deviceInfo?.properties?.getString("name")
        } else {
            context.getString(R.string.mobileappkit_Unknown)
        }

        return name
    }

    /**
     * Does nothing while device and both ports are set. checkDevices disconnects first, so a
     * switch normally gets past this check. The result arrives later on handler, not before this
     * method returns.
     */
    private fun ensureDeviceConnected(deviceInfo: MidiDeviceInfo) {

        if (device == null || toDevicePort == null || fromDevicePort == null) {

            val name = getName(deviceInfo)
            Logger.logI(LOG_TAG, "Opening device $name ...")

            val generation = openGeneration
            midiManager?.openDevice(deviceInfo, { mDevice ->

                if (mDevice != null && generation != openGeneration) {
                    mDevice.close()
                } else if (mDevice != null) {

                    connectedDeviceInfo = deviceInfo
                    this.device = mDevice

                    Logger.logI(LOG_TAG, "Device $name open, opening ports...")

                    // Only port 0 is used. The output port carries data from the device, and a
                    // fresh MIDIReceiver is connected to it for each connection; if the port
                    // cannot be opened the field stays null.
                    fromDevicePort = mDevice.openOutputPort(0)
                        ?.apply { connect(MIDIReceiver()) }
                    // The input port is the one send writes to; a null here makes every send
                    // return false.
                    toDevicePort = mDevice.openInputPort(0)

                    Logger.logI(LOG_TAG, "Device $name - ports opened")

                    onBackgroundDeviceConnectedListener?.invoke(deviceInfo)

                } else {

                    // A null device in the callback means the open failed.
                    Logger.logE(LOG_TAG, "Unable to open device: $name")
                }
            }, handler)
        }
    }

    /**
     * The generation is bumped first so any open still pending is discarded. Each field is nulled
     * before its close call, so a repeated call finds nothing left to close.
     */
    private fun ensureDeviceDisconnected() {

        openGeneration++
        fromDevicePort?.let {
            fromDevicePort = null
            it.close()
            Logger.logI(LOG_TAG, "From-device port closed")
        }

        toDevicePort?.let {
            toDevicePort = null
            it.close()
            Logger.logI(LOG_TAG, "To-device port closed")
        }

        device?.let {
            device = null
            connectedDeviceInfo = null
            it.close()
            Logger.logI(LOG_TAG, "Device closed")
        }

        onBackgroundDeviceDisconnectedListener?.invoke()
    }

    internal fun checkDevices() {

        // devices is null when midiManager was never obtained, which is handled like an empty
        // list.
        val devices = midiManager?.devices
        if (devices.isNullOrEmpty()) {

            Logger.logW(
                LOG_TAG,
                "No devices found"
            )

            ensureDeviceDisconnected()
        } else {

            if (LOG_DEVICE_INFO) {
                Logger.logI(LOG_TAG, "Connected devices:")
                devices.forEach { deviceInfo ->
                    val name = getName(deviceInfo)
                    val properties = deviceInfo.properties
                    val manufacturer = properties?.getString("manufacturer")
                    val product = properties?.getString("product")
                    val serial = properties?.getString("serial_number")

                    val inputPortCount = deviceInfo.inputPortCount
                    val outputPortCount = deviceInfo.outputPortCount

                    Logger.logI(LOG_TAG, "  Manufacturer  : $manufacturer")
                    Logger.logI(LOG_TAG, "  Product       : $product")
                    Logger.logI(LOG_TAG, "  Name          : $name")
                    Logger.logI(LOG_TAG, "  Serial number : $serial")
                    Logger.logI(LOG_TAG, "  Ports :")
                    Logger.logI(LOG_TAG, "    Android Device <--> MIDI Device")
                    Logger.logI(LOG_TAG, "                   <--  #${outputPortCount}")
                    Logger.logI(LOG_TAG, "                    --> #${inputPortCount}")
                }
            }

            // Example: devices [A, B] with A connected; a return of 1 closes A and opens B, while
            // 0, 5 or null change nothing.
            onBackgroundDeviceChangedListener?.invoke(devices)
                ?.takeIf { devices.getOrNull(it) != null }
                ?.takeIf { devices[it] != connectedDeviceInfo }
                ?.let {
                    ensureDeviceDisconnected()
                    ensureDeviceConnected(devices[it])
                }
        }
    }

    /**
     * Returns true without sending on an old SDK, false when no port is open or the port throws.
     * Example: afterMillis 250 gives System.nanoTime() plus 250,000,000 ns; 0 asks for immediate
     * delivery.
     */
    private fun send (messageBytes: ByteArray, afterMillis: Long = 0) : Boolean {

        return if (!midiAPIIsSupported()) {
            true
        } else try {
            toDevicePort?.let {
                val sendTimestamp =
                    if (afterMillis > 0) {
                        System.nanoTime() + (afterMillis * 1000000L)
                    } else {
                        0L
                    }
                if (DEBUG_SENDING_MESSAGES) {
                    Logger.logD(
                        LOG_TAG,
                        "Sending message in $afterMillis ms, at timestamp $sendTimestamp"
                    )
                }
                if (!BLOCK_SENDING) {
                    it.send(
                        messageBytes,
                        0,
                        messageBytes.size,
                        sendTimestamp
                    )
                }
                if (DEBUG_SENT_BYTES) {
                    Logger.logD(
                        LOG_TAG,
                        "Sent bytes: ${messageBytes.contentToString()}"
                    )
                }

                true
            } ?: false

        } catch (e: Throwable) {
            Logger.logE(
                LOG_TAG,
                "Error sending MIDI message bytes",
                e)
            false
        }
    }

    fun send (message: AMIDIMessage, afterMillis: Long = 0) : Boolean {
        if (DEBUG_SENDING_MESSAGES) {
            Logger.logD(
                LOG_TAG,
                "Sending message: ${message.toFriendlyString()}"
            )
        }
        // The message is serialized with toByteArray and sent through the private byte overload.
        return send(message.toByteArray(), afterMillis = afterMillis)
    }

    /**
     * Note and control senders build the message with channel 0 and velocity 127 as defaults and
     * return the send result unchanged.
     */
    fun sendNoteOff (
        channelIndex: Int = 0,
        keyIndex: Int,
        velocity: Int = 127,
        afterMillis: Long = 0
    ) : Boolean {
        val msg = NoteOffMessage(
            channelIndex = channelIndex,
            keyIndex = keyIndex,
            velocity = velocity
        )
        return send(msg, afterMillis = afterMillis)
    }

    fun sendNoteOn (
        channelIndex: Int = 0,
        keyIndex: Int,
        velocity: Int = 127,
        afterMillis: Long = 0
    ) : Boolean {
        val msg = NoteOnMessage(
            channelIndex = channelIndex,
            keyIndex = keyIndex,
            velocity = velocity
        )
        return send(msg, afterMillis = afterMillis)
    }

    fun sendControlChange (
        channelIndex: Int = 0,
        controllerIndex: Int,
        value: Int,
        afterMillis: Long = 0
    ) : Boolean {
        val msg = ControlChangeMessage(
            channelIndex = channelIndex,
            controllerIndex = controllerIndex,
            value = value
        )
        return send(msg, afterMillis = afterMillis)
    }

    /**
     * Closing happens synchronously here; an open still in flight is closed when it completes,
     * because the disconnect bumped openGeneration.
     */
    fun shutDownSync() {

        if (midiManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            midiManager!!.unregisterDeviceCallback(deviceCallback)
            ensureDeviceDisconnected()
        }
    }

    inner class MIDIReceiver : MidiReceiver() {

        /**
         * Each connection gets its own receiver, so bytes buffered from one device never mix with
         * the next.
         */
        private val byteDataBuffer = ByteDataBuffer()

        override fun onSend(messageBytes: ByteArray?, offset: Int, count: Int, timestamp: Long) {

            if (messageBytes != null) {

                if (DEBUG_RECEIVED_BYTES) {

                    // This copy exists only for logging; decoding uses the original array with
                    // offset and count.
                    val data: ByteArray = messageBytes.copyOfRange(fromIndex = offset, toIndex = offset + count)

                    Logger.logD(
                        LOG_TAG,
                        "Received bytes: ${data.contentToString()}"
                    )
                }

                // Only the slice given by offset and count is appended, and MessageDecoder then
                // reads from the accumulated buffer.
                byteDataBuffer.addData(messageBytes, offset, count)

                val messages = MessageDecoder.onNewData(byteDataBuffer)
                onBackgroundMessagesListener?.invoke(messages)
            }
        }
    }
}

/*
 * Drives a UDP lighting stick: connect opens a socket through SocketManager and sends an init
 * datagram, and the send methods turn scene, area, dimmer, speed, color and standby commands into
 * datagrams. Each outgoing datagram is deviceId, a one-byte opcode and emptyValue, followed by a
 * payload. Replies come in through onReceiveData, which marks the device authenticated on the
 * first usable packet, dispatches on byte 8 to the scene, area, mode and value handlers, and then
 * calls sendValueUpdated. The currentMode field mirrors the stick's slider mode, so it must be
 * right before values are sent or reply values are read.
 */
package com.cysavex.remotesdk.devices.models

import android.graphics.Color
import android.util.Log
import com.cysavex.remotesdk.commands.CommandsManagerImpl
import com.cysavex.remotesdk.devices.DeviceType
import com.cysavex.remotesdk.network.SocketManager
import com.cysavex.remotesdk.network.UdpListener
import com.cysavex.remotesdk.network.UdpManager
import java.net.InetAddress
import java.nio.ByteBuffer
import java.util.Arrays
import kotlin.math.pow

class Stick2(name: String, inetAddress: InetAddress?, override var port: Int, serial: Int) : Device(name, inetAddress, port, serial), UdpListener {
    override var isConnected: Boolean = false
    override var deviceId = byteArrayOf(0x53, 0x74, 0x69, 0x63, 0x6B, 0x5F, 0x55, 0x31)
    override var type = DeviceType.StickKE2
    override var ipString: String? = ""
    private val opCodeInit = byteArrayOf(0x6C)
    private val opCodeEvent = byteArrayOf(0x65)
    private val opCodeTrigger = byteArrayOf(0x06)
    private val opCodeSceneMessage = byteArrayOf(0x67)
    private val opCodeAreaMessage = byteArrayOf(0x68)
    private val opCodeModeMessage = byteArrayOf(0x69)
    private val opCodeValueMessage = byteArrayOf(0x6A)
    /**
     * Assumed to be DIMMER until changeMode runs or a mode reply arrives.
     */
    private var currentMode = Stick2Mode.DIMMER

    override fun loadFile(name: String) {
    }


    override fun connect() {
        if (inetAddress == null)
            inetAddress = InetAddress.getByName(ipString)

        val socket: UdpManager? = if (inetAddress != null) SocketManager.getUDPSocket(port, this) else null
        socket?.setListener(this)
        try {
            // Because socket is non-null here, the first test is true only when isClosed() returns
            // true, so an open socket is reused without reconnecting.
            if (socket?.isClosed() != false && socket != null)
                socket.connect()

            socket?.listen()
        } catch (e: Exception) {
            onErrorOccured(Exception("Connection with server failed."))
            return
        }

        sendInitDatagram()
        isConnected = true
    }

    override fun disconnect() {
        SocketManager.getUDPSocket(port, this)?.disconnect()
        isConnected = false
        // Clearing isAuthenticated makes the next reply in onReceiveData raise
        // onAuthentificationResult again.
        isAuthenticated = false
        listener?.onDeviceDisconnected()
    }

    override fun reconnect() {

    }

    private fun sendInitDatagram() {
        val socket = SocketManager.getUDPSocket(port, this) ?: return

        val bb = ByteBuffer.allocate(deviceId.size + opCodeInit.size + emptyValue.size)
        bb.put(deviceId)
        bb.put(opCodeInit)
        bb.put(emptyValue)

        inetAddress?.let {
            // The resolved address is stored in ipString, so a later connect with a null
            // inetAddress can resolve it again.
            ipString = it.hostAddress
            socket.sendData(it, bb.array(), true)
        }
    }

    /**
     * Each caller in this class passes one byte for the scene, the button and the slider, so the
     * payload after the header is three bytes.
     */
    private fun sendEventDatagram(scene: ByteArray, simulationButtonEvent: ByteArray, simulationSliderValue: ByteArray) {
        val socket = SocketManager.getUDPSocket(port, this) ?: return

        val bb = ByteBuffer.allocate(deviceId.size + opCodeEvent.size + emptyValue.size + scene.size + simulationButtonEvent.size + simulationSliderValue.size)
        bb.put(deviceId)
        bb.put(opCodeEvent)
        bb.put(emptyValue)
        bb.put(scene)
        bb.put(simulationButtonEvent)
        bb.put(simulationSliderValue)

        inetAddress?.let {
            socket.sendData(it, bb.array(), true)
        }
    }

    // Scene and zone are packed into one 16-bit index, sent low byte first
    private fun sendTriggerDatagram(scene: Int, zoneId: Int) {
        val socket = SocketManager.getUDPSocket(port, this) ?: return
        val bb = ByteBuffer.allocate(deviceId.size + opCodeTrigger.size + emptyValue.size + 2)
        // For example, scene 3 in zone 40 gives 3 + 320 = 323, which is sent as 0x43 then 0x01.
        val value = scene + zoneId * 8

        bb.put(deviceId)
        bb.put(opCodeTrigger)
        bb.put(emptyValue)
        bb.put((value and 0xFF).toByte())
        bb.put((value shr 8).toByte())

        inetAddress?.let {
            socket.sendData(it, bb.array(), true)
        }
    }

    private fun getSceneIdToSend(sceceNumber: Int): Int {
        // Produces the scene bit mask, for example 3 gives 8, the inverse of the conversion in
        // manageSceneReply.
        return 2.0.pow(sceceNumber).toInt()
    }

    override fun sendPreviousSceneCommand(status: CommandsManagerImpl.ElementStatus) {
        // Scene numbers here run from 1 to 8, so stepping below 1 or above 8 is silently ignored.
        if (sceneId.toInt() > 1)
            sendSelectScene(sceneId.toInt() - 1, areaId.toInt(), status)
    }

    override fun sendNextSceneCommand(status: CommandsManagerImpl.ElementStatus) {
        if (sceneId < 8)
            sendSelectScene(sceneId.toInt() + 1, areaId, status)
    }

    override fun sendSelectScene(sceneNumber: Int, areaNumber: Int, status: CommandsManagerImpl.ElementStatus) {
        // Only the END status sends a trigger, so a press that has only begun does nothing.
        if (status == CommandsManagerImpl.ElementStatus.END) {
            sendTriggerDatagram(sceneNumber, areaNumber)
        }
    }

    override fun sendResetScene(sceneNumber: Int, areaNumber: Int, status: CommandsManagerImpl.ElementStatus) {
        if (status == CommandsManagerImpl.ElementStatus.END) {
            // The same trigger datagram is sent twice in a row.
            sendSelectScene(sceneNumber, areaNumber, status)
            sendSelectScene(sceneNumber, areaNumber, status)
        }
    }

    override fun sendSelectArea(areaNumber: Int) {
        // Selecting an area triggers scene 1 in that area.
        sendTriggerDatagram(1, areaNumber)
    }

    override fun sendSceneColor(sceneNumber: Int, areaNumber: Int, colorValue: Int) {
        val colorVal = colorToInt(colorValue)
        sendValueScene(sceneNumber, areaNumber, colorVal, Stick2Mode.COLOR)
    }

    override fun sendSceneDimmer(sceneNumber: Int, areaNumber: Int, dimmerValue: Int) {
        // Scales 0..255 to 0..100 with integer division, for example 128 gives 12800 / 255 = 50.
        sendValueScene(sceneNumber, areaNumber, (dimmerValue * 100) / 255, Stick2Mode.DIMMER)
    }

    override fun sendSceneSpeed(sceneNumber: Int, areaNumber: Int, speedValue: Int) {
        sendValueScene(sceneNumber, areaNumber, (speedValue * 100) / 255, Stick2Mode.SPEED)
    }

    // Selects the scene if needed, switches mode, then sends the slider value followed by a release
    private fun sendValueScene(sceneNumber: Int, areaNumber: Int, value: Int, newMode: Stick2Mode) {
        // sceneId and areaId reflect the last values reported by the device, so the scene is
        // reselected only when they differ from the target.
        if (sceneNumber.toShort() != sceneId || areaNumber != areaId)
            sendSelectScene(sceneNumber, areaNumber, CommandsManagerImpl.ElementStatus.END)

        changeMode(newMode)
        sendEventDatagram(byteArrayOf(0), byteArrayOf(0), byteArrayOf(value.toByte()))
        // The second event sends a slider byte of 0xFF straight after the value.
        sendEventDatagram(byteArrayOf(0), byteArrayOf(0), byteArrayOf(0xFF.toByte()))
    }

    override fun sendStandBy(status: CommandsManagerImpl.ElementStatus) {
        if (status == CommandsManagerImpl.ElementStatus.BEGIN)
            // BEGIN sends button 8. Every other status sends button 0 instead.
            sendEventDatagram(byteArrayOf(0), byteArrayOf(8), byteArrayOf(0xFF.toByte()))
        else
            sendEventDatagram(byteArrayOf(0), byteArrayOf(0), byteArrayOf(0xFF.toByte()))
    }

    private fun changeMode(newMode: Stick2Mode) {
        if (currentMode != newMode) {
            // switch to next mode
            sendEventDatagram(byteArrayOf(0), byteArrayOf(4), byteArrayOf(0xFF.toByte()))
            sendEventDatagram(byteArrayOf(0), byteArrayOf(0), byteArrayOf(0xFF.toByte()))

            // Each press advances one step around DIMMER, SPEED, COLOR and back to DIMMER, so
            // these three pairs are two steps apart and need a second press.
            if ((currentMode == Stick2Mode.DIMMER && newMode == Stick2Mode.COLOR)
                    || (currentMode == Stick2Mode.SPEED && newMode == Stick2Mode.DIMMER)
                    || (currentMode == Stick2Mode.COLOR && newMode == Stick2Mode.SPEED)) {

                sendEventDatagram(byteArrayOf(0), byteArrayOf(4), byteArrayOf(0xFF.toByte()))
                sendEventDatagram(byteArrayOf(0), byteArrayOf(0), byteArrayOf(0xFF.toByte()))
            }

            // The local mode is updated right away, without waiting for a mode reply.
            currentMode = newMode
        }
    }

    override fun onConnectionSuccess() {
        Log.i("Stick2", "onConnection")
    }

    override fun onConnectionFailed(exception: Exception) {
        Log.e("onConnectionFailed", "" + exception.message)
    }

    override fun onUDPSocketClose() {
        // Only the listener is told; isConnected and isAuthenticated keep their values.
        listener?.onDeviceDisconnected()
    }

    override fun onErrorOccured(e: Exception) {
        Log.e("onErrorOccured", "" + e.message)
    }

    // Scene arrives as a bit mask; convert it to a 1-based scene number
    private fun manageSceneReply(data: ByteArray) {
        if (data.size < 14)
            return
        // A zero low byte means scene 1, whatever byte 13 holds.
        if (data[12].toInt() == 0)
            sceneId = 1
        else
            sceneId = ((kotlin.math.ln(ByteBuffer.wrap(byteArrayOf(data[13], data[12])).short.toDouble()) / kotlin.math.ln(2.0)) +1).toInt().toShort()
    }

    private fun manageAreaReply(data: ByteArray) {
        if (data.size < 13)
            return
        // The reported area is one higher than areaId, so one is subtracted.
        areaId = data[12] - 1
    }

    private fun manageModeReply(data: ByteArray) {
        if (data.size < 13)
            return
        // The byte indexes Stick2Mode in declaration order, and an out-of-range index leaves
        // currentMode unchanged.
        currentMode = Stick2Mode.values().getOrNull(data[12].toInt()) ?: return
    }

    private fun manageValueReply(data: ByteArray) {
        if (data.size < 14)
            return
        // Bytes 12 and 13 are read little-endian into an unsigned 0..65535 value.
        val value = ByteBuffer.wrap(byteArrayOf(0, 0, data[13], data[12])).int
        when (currentMode) {
            Stick2Mode.DIMMER -> {
                // Maps the device's 0..1000 scale to 0..255, for example 500 gives 127500 / 1000 =
                // 127.
                val dimmer = ((255 * value) / 1000)
                dimmerValTrigger = getDimmerValue(dimmer)
            }
            Stick2Mode.SPEED -> {
                val speed = ((255 * value) / 1000)
                speedValTrigger = getSpeedValue(speed)
            }
            Stick2Mode.COLOR -> {
                if (value == 1000)
                    // 1000 clears all colour bytes, and 812..999 sets the three channels to 0xFF,
                    // stored as -1.
                    colorValTrigger = byteArrayOf(0, 0, 0, 0)
                else if (value in 812..999)
                    colorValTrigger = byteArrayOf(-1, -1, -1, 0)
                else
                    intTocolor(value)
            }
        }
    }

    private fun intTocolor(value: Int) {
        // The hue uses integer division before the float conversion, for example 406 gives 146160
        // / 813 = 179 degrees at full saturation and value.
        val rgbData = Color.HSVToColor(floatArrayOf((360 * value / 813).toFloat(), 1f, 1f))
        colorValTrigger = byteArrayOf(Color.red(rgbData).toByte(), Color.green(rgbData).toByte(), Color.blue(rgbData).toByte(), 0)
    }

    private fun colorToInt(color: Int): Int {
        val blue = color and 0xFF
        val green = (color shr 8) and 0xFF
        val red = (color shr 16) and 0xFF

        // near-white maps to a fixed value
        if (blue > 200 && green > 200 && red > 200)
            return 90

        val hsv = FloatArray(3)
        Color.RGBToHSV(red, green, blue, hsv)
        // Scales the hue from 0..360 to 0..80, for example pure blue at 240 degrees gives 53.
        return (hsv[0] * 80 / 360).toInt()
    }

    override fun onReceiveData(address: InetAddress, data: ByteArray) {
        // The opcode sits at byte 8, right after the 8-byte deviceId header, so shorter packets
        // are dropped.
        if (data.size <= 8)
            return
        var dataType = byteArrayOf(data[8])

        receivedData = true
        // The first accepted packet after connecting or disconnecting counts as authentication,
        // and the listener is told only once.
        if (!isAuthenticated) {
            isConnected = true
            isAuthenticated = true
            listener?.onAuthentificationResult(true)
        }

        if (Arrays.equals(dataType, opCodeSceneMessage))
            manageSceneReply(data)
        else if (Arrays.equals(dataType, opCodeAreaMessage))
            manageAreaReply(data)
        else if (Arrays.equals(dataType, opCodeModeMessage))
            manageModeReply(data)
        else if (Arrays.equals(dataType, opCodeValueMessage))
            manageValueReply(data)

        // Runs for every accepted packet, including ones with an opcode that none of the branches
        // handle.
        sendValueUpdated()
    }

    /**
     * manageModeReply indexes this enum by position, and changeMode depends on this cyclic order,
     * so reordering it changes both.
     */
    private enum class Stick2Mode {
        DIMMER, SPEED, COLOR
    }
}

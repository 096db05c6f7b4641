/*
 * Drives a Siudi7B controller over UDP through a shared socket per port, with this object as its
 * listener. Each datagram starts with deviceId and then an opcode. Trigger datagrams fold scene
 * and area into one index, using 50 scenes per area. Replies arrive in onReceiveData, where the
 * first datagram from the device counts as authentication. Trigger replies are decoded into scene,
 * area, dimmer, speed and color state, and listeners are then notified.
 */
package com.cysavex.remotesdk.devices.models

import android.util.Log

import com.cysavex.remotesdk.commands.CommandsManagerImpl
import com.cysavex.remotesdk.devices.DeviceType
import com.cysavex.remotesdk.network.SocketManager
import com.cysavex.remotesdk.network.UdpListener
import com.cysavex.remotesdk.network.UdpManager

import java.net.InetAddress
import java.nio.ByteBuffer
import java.util.Arrays

class Siudi7(name: String, inetAddress: InetAddress?, port: Int, serial: Int) : Device(name, inetAddress, port, serial), UdpListener {
   override var isConnected: Boolean = false

    override var deviceId: ByteArray = "Siudi_7B".toByteArray()

    override var type: DeviceType = DeviceType.Siudi7B

    private val opCodeTrigger = byteArrayOf(0x6D)
    private val opCodeInit = byteArrayOf(0x6E, 0x00)
    private val opCodeSelectSceneCommand = byteArrayOf(0x01, 0x00)
    private val opCodeResetSceneCommand = byteArrayOf(0x04, 0x00)
    private val opCodeDimmerSceneCommand = byteArrayOf(0x05, 0x00)
    private val opCodeSpeedSceneCommand = byteArrayOf(0x06, 0x00)
    private val opCodeColorSceneCommand = byteArrayOf(0x07, 0x00)
    /**
     * Select and reset commands carry no value bytes, so they pass this empty array.
     */
    private val defaultValue = byteArrayOf()

    override fun connect() {
        // With no address given, it is resolved from ipString.
        if (inetAddress == null) inetAddress = InetAddress.getByName(ipString)
        var socket: UdpManager? = null
        if (inetAddress != null) {
            socket = SocketManager.getUDPSocket(port, this)
        }
        if (socket != null) {
            socket.setListener(this)
        }
        try {
            // connect is called only when the socket reports closed, so an open shared socket is
            // reused and only listen runs.
            if (socket == null || socket.isClosed()) socket?.connect()
            socket?.listen()
        } catch (exception: Exception) {
            // Any failure in connect or listen reaches the listener as one generic exception, and
            // isConnected stays false.
            onErrorOccured(Exception("Connection with server failed."))
            return
        }
        // The overridden checkReceiveData sends the init datagram before the base receive check.
        checkReceiveData()
        isConnected = true
    }

    override fun disconnect() {

        SocketManager.getUDPSocket(port, this)?.disconnect()
        isConnected = false
        isAuthenticated = false
        // The timer is cancelled and purged before the listener hears of the disconnect.
        timer.cancel()
        timer.purge()
        listener?.onDeviceDisconnected()

    }

    override fun reconnect() {

    }

    //******** Network ********//


    private fun sendInitDatagram() {
        val udpManager: UdpManager
        udpManager = SocketManager.getUDPSocket(port, this) ?: return

        // The buffer holds exactly the 8 id bytes and the 2 opcode bytes.
        val dataBuffer = ByteBuffer.allocate(deviceId.size + opCodeInit.size)

        Log.i("Siudi7", "send init")
        dataBuffer.put(deviceId)
        dataBuffer.put(opCodeInit)

        inetAddress?.let {
            // The resolved address text is kept in ipString, so a later connect can resolve it
            // again.
            this.ipString = it.hostAddress
            udpManager.sendData(it, dataBuffer.array(), true)
        }

    }

    private fun sendTriggerDatagram(scene: ByteArray, zoneId: ByteArray, command: ByteArray, value: ByteArray) {
        val socket: UdpManager
        socket = SocketManager.getUDPSocket(port, this) ?: return

        // The size is the id, the one-byte opcode, emptyValue, 4 bytes for the two index pairs,
        // the 2-byte command and the value bytes.
        val dataBuffer = ByteBuffer.allocate(deviceId.size + opCodeTrigger.size + emptyValue.size + 4 + command.size + value.size)

        // The area is folded in at 50 scenes each. Scene 10 in area 6 gives 310, which is sent as
        // low byte 54 and high byte 1.
        val sceneId = scene[0] + 50 * zoneId[0]
        val sceneIdValue1 = (sceneId % 256)
        val sceneIdValue2 = (sceneId / 256)

        dataBuffer.put(deviceId)
        dataBuffer.put(opCodeTrigger)
        dataBuffer.put(emptyValue)
        // Each index byte is followed by 0x00, so the layout is low, 0, high, 0.
        dataBuffer.put(byteArrayOf(sceneIdValue1.toByte(), 0x00))
        dataBuffer.put(byteArrayOf(sceneIdValue2.toByte(), 0x00))
        dataBuffer.put(command)
        dataBuffer.put(value)

        inetAddress?.let {
            socket.sendData(it, dataBuffer.array(), true)
        }
    }

    // ******** Triggers ********//

    public override fun sendAliveDatagram() {
        // The alive datagram is the init datagram.
        sendInitDatagram()
    }

    public override fun sendSelectScene(sceneNumber: Int, areaNumber: Int, status: CommandsManagerImpl.ElementStatus) {
        // status is ignored, so every call sends a select at once.
        sendTriggerDatagram(byteArrayOf(sceneNumber.toByte(), 0x00), byteArrayOf(areaNumber.toByte(), 0x00), opCodeSelectSceneCommand, defaultValue)
    }

    public override fun sendNextSceneCommand(status: CommandsManagerImpl.ElementStatus) {
        if (status === CommandsManagerImpl.ElementStatus.END) this.sendSelectScene(sceneId + 1, areaId, status)
    }

    public override fun sendPreviousSceneCommand(status: CommandsManagerImpl.ElementStatus) {
        // The scene never steps below zero.
        if (status === CommandsManagerImpl.ElementStatus.END && sceneId.toInt() != 0) this.sendSelectScene(sceneId - 1, areaId, status)
    }

    public override fun sendResetScene(sceneNumber: Int, areaNumber: Int, status: CommandsManagerImpl.ElementStatus) {
        // Only BEGIN resets the scene. Local trigger values are then cleared and listeners
        // notified without waiting for a reply.
        if (status === CommandsManagerImpl.ElementStatus.BEGIN) {
            sendTriggerDatagram(byteArrayOf(sceneNumber.toByte(), 0x00), byteArrayOf(areaNumber.toByte(), 0x00), opCodeResetSceneCommand, defaultValue)

            dimmerValTrigger = byteArrayOf(-1, 0x00)
            speedValTrigger = byteArrayOf()
            colorValTrigger = byteArrayOf()
            sendValueUpdated()
        }
    }

    public override fun sendSelectArea(areaNumber: Int) {
        // Selecting an area selects its scene 1.
        sendSelectScene(1, areaNumber, CommandsManagerImpl.ElementStatus.END)
    }

    public override fun sendSceneColor(sceneNumber: Int, areaNumber: Int, colorValue: Int) {
        // The color is sent as three bytes, low first: 0x112233 becomes 0x33, 0x22, 0x11.
        sendSceneValue(sceneNumber, areaNumber, opCodeColorSceneCommand, byteArrayOf(colorValue.toByte(), (colorValue shr 8).toByte(), (colorValue shr 16).toByte()))
    }

    public override fun sendSceneSpeed(sceneNumber: Int, areaNumber: Int, speedValue: Int) {
        // Speed is scaled from 0..255 to 0..1000 and sent low byte first. For example, 128 gives
        // 501, which is sent as 0xF5, 0x01.
        val speedValueSiudi7 = speedValue * 1000 / 255

        sendSceneValue(sceneNumber, areaNumber, opCodeSpeedSceneCommand, byteArrayOf(speedValueSiudi7.toByte(), (speedValueSiudi7 shr 8).toByte()))
    }

    public override fun sendSceneDimmer(sceneNumber: Int, areaNumber: Int, dimmerValue: Int) {
        // The dimmer uses the same 0..255 to 0..1000 scaling as speed, so 255 gives 1000.
        val dimmerValueSiudi7 = dimmerValue * 1000 / 255
        sendSceneValue(sceneNumber, areaNumber, opCodeDimmerSceneCommand, byteArrayOf(dimmerValueSiudi7.toByte(), (dimmerValueSiudi7 shr 8).toByte()))
    }

    private fun sendSceneValue(sceneNumber: Int, areaNumber: Int, command: ByteArray, value: ByteArray) {
        // When the target differs from the current sceneId or areaId, a select is sent first so
        // the value lands on that scene.
        if (sceneNumber.toShort() != sceneId || areaNumber != areaId)
            sendSelectScene(sceneNumber, areaNumber, CommandsManagerImpl.ElementStatus.END)
        sendTriggerDatagram(byteArrayOf(sceneNumber.toByte(), 0x00), byteArrayOf(areaNumber.toByte(), 0x00), command, value)
    }

    // ******** Managers ********//

    private fun manageDeviceReply(data: ByteArray) {
        // This is the inverse of sendTriggerDatagram. Bytes 10 and 11 form a little-endian index,
        // so 54 and 1 give 310, which is scene 10 in area 6.
        sceneId = (((data[10].toInt() and 0xFF) + (data[11].toInt() and 0xFF) * 256) % 50).toShort()
        areaId = ((data[10].toInt() and 0xFF) + (data[11].toInt() and 0xFF) * 256) / 50
        // Dimmer and speed are read little-endian and scaled back from 0..1000 to 0..255, so 1000
        // gives 255.
        val dimmerVal = ByteBuffer.wrap(byteArrayOf(data[15], data[14])).short * 255 / 1000
        val speedVal = ByteBuffer.wrap(byteArrayOf(data[17], data[16])).short * 255 / 1000
        dimmerValTrigger = getDimmerValue(dimmerVal)
        speedValTrigger = getSpeedValue(speedVal)
        // Color bytes 20 to 22 are reversed and padded with a trailing zero.
        colorValTrigger = byteArrayOf(data[22], data[21], data[20], 0)
    }

    // ******** Utils ********//

    override fun checkReceiveData() {
        // The init datagram also serves as the poll before the base check runs.
        sendInitDatagram()
        super.checkReceiveData()
    }

    override fun loadFile(name: String) {

    }

    // ******** Callbacks ********//

    override fun onConnectionFailed(exception: Exception) {
        Log.e("onConnectionFailed", "" + exception.message)
    }

    override fun onConnectionSuccess() {

    }

    override fun onUDPSocketClose() {
        listener?.onDeviceDisconnected()
    }

    override fun onErrorOccured(e: Exception) {
        listener?.onErrorOccured(e)
    }

    override fun onReceiveData(address: InetAddress, data: ByteArray) {
        val deviceAddress = inetAddress
        // Once an address is known, datagrams from other hosts are ignored. Data needs at least 9
        // bytes because the opcode sits at index 8.
        if (deviceAddress != null && address != deviceAddress) return
        if (data.size <= 8) return
        val opCode = byteArrayOf(data[8])
        receivedData = true

        // There is no separate handshake, so any valid datagram marks the device connected and
        // authenticated.
        if (!isAuthenticated) {
            isConnected = true
            isAuthenticated = true
            listener?.onAuthentificationResult(true)
        }
        // The size check ensures indexes up to 22 exist before the reply is decoded.
        if (opCode.contentEquals(opCodeTrigger) && data.size > 22) {
            Log.i("data", Arrays.toString(data))
            manageDeviceReply(data)
            sendValueUpdated()
        }
    }
}

/*
 * Adapts the base Device to the SIUDI10A controller. Scene stepping fires only when a press ends,
 * and zone status replies are decoded for dimmer and speed before the base handler runs. A
 * successful authentication immediately queries zone status.
 */
package com.cysavex.remotesdk.devices.models

import com.cysavex.remotesdk.commands.CommandsManagerImpl
import com.cysavex.remotesdk.devices.DeviceType

import java.net.InetAddress
import java.nio.ByteBuffer

class Siudi10(name: String, inetAddress: InetAddress?, port: Int, serial: Int) : Device(name, inetAddress, port, serial) {

    override var type: DeviceType = DeviceType.SIUDI10A

    override var deviceId: ByteArray = "SIUDI10A".toByteArray()

    override fun sendNextSceneCommand(status: CommandsManagerImpl.ElementStatus) {
        // Only the END state steps the scene, so one press moves exactly one scene forward from
        // sceneId.
        if (status == CommandsManagerImpl.ElementStatus.END) this.sendSelectScene(sceneId + 1, areaId, CommandsManagerImpl.ElementStatus.END);
    }

    override fun sendPreviousSceneCommand(status: CommandsManagerImpl.ElementStatus) {
        if (status == CommandsManagerImpl.ElementStatus.END) this.sendSelectScene(sceneId - 1, areaId, CommandsManagerImpl.ElementStatus.END);
    }

    override fun manageZoneStatusReply(data: ByteArray) {
        // Bytes 24 to 27 are read below, so shorter replies are dropped. Each pair is swapped into
        // the buffer so it reads little-endian: 0x10 at 24 and 0x01 at 25 give 272.
        if (data.size < 28) return
        val dimmerVal = ByteBuffer.wrap(byteArrayOf(data[25], data[24])).short
        val speedVal = ByteBuffer.wrap(byteArrayOf(data[27], data[26])).short

        dimmerValTrigger = if (dimmerVal.toInt() != -1) getDimmerValue(dimmerVal.toInt()) else getDimmerValue(255)
        // 0xFFFF (-1) falls back to 255. Otherwise speed is scaled from 0..6000 to 0..255, so 3000
        // gives 127.
        speedValTrigger = if (speedVal.toInt() != -1) getSpeedValue(speedVal * 255 / 6000) else getSpeedValue(255)

        super.manageZoneStatusReply(data)

        // Runs after the base handler, and only from firmwareVersion 1.0 on.
        if (firmwareVersion >= 1.0f) sceneId++
    }

    override fun manageAuthentificationReply(data: ByteArray) {
        super.manageAuthentificationReply(data)
        if (isAuthenticated) {
            // Zone status is queried as soon as authentication succeeds, before the receive check
            // starts.
            sendQueryZoneStatusDatagram(byteArrayOf(0x00, 0x00))
            checkReceiveData()
        }
    }

    public override fun loadFile(name: String) {

    }

}

/*
 * Models a device that has no scene file, since `loadFile` does nothing, so scene commands always
 * target area 0. Next and previous are computed from `sceneId`: next has no upper bound, and
 * previous stops at scene 1. A screen reply only refreshes the colour before the base class
 * handles it. A zone reply is handled only when byte 22 is 0; it sets the dimmer and colour and
 * may raise `sceneId`. Each version reply is followed by a zone-status query with two zero bytes.
 */
package com.cysavex.remotesdk.devices.models

import com.cysavex.remotesdk.commands.CommandsManagerImpl.ElementStatus
import com.cysavex.remotesdk.devices.DeviceType
import java.net.InetAddress
import java.nio.ByteBuffer
import java.util.concurrent.ExecutionException

internal class Stick5(name: String, inetAddress: InetAddress?, port: Int, serial: Int) : Device(name, inetAddress, port, serial) {

    override var deviceId = "Stick_5A".toByteArray()
    override val standbyCode: ByteArray = byteArrayOf(0x00.toByte())
    override var type = DeviceType.Stick_5A

    override fun loadFile(name: String) {}

    override val nextSceneCode: ByteArray
        get() {
            // The code is `sceneId` plus one, truncated to a single byte.
            return byteArrayOf((this.sceneId + 1).toByte())
        }

    override val previousSceneCode: ByteArray
        get() {
            // Stays on scene 1 instead of going to 0.
            if (this.sceneId == 1.toShort()) {
                return byteArrayOf(this.sceneId.toByte())
            }
            return byteArrayOf((this.sceneId - 1).toByte())
        }

    @Throws(InterruptedException::class, ExecutionException::class)
    override fun sendPreviousSceneCommand(status: ElementStatus) {
        if (status == ElementStatus.END) {
            var prevId = this.sceneId.toInt()
            // A `sceneId` of 0 or below is sent unchanged.
            if (this.sceneId > 1)
                prevId -= 1
            sendSelectScene(prevId, 0, status)
        }
    }

    @Throws(InterruptedException::class, ExecutionException::class)
    override fun sendNextSceneCommand(status: ElementStatus) {
        if (status == ElementStatus.END) {
            sendSelectScene(sceneId + 1, 0, status)
        }
    }

    override fun manageScreenStatusReply(data: ByteArray) {
        if (data.size < 17) {
            return
        }
        // Colour bytes are taken in their stored order, and a trailing 0 is added.
        colorValTrigger = byteArrayOf(data[14], data[15], data[16], 0)
        super.manageScreenStatusReply(data)
    }

    override fun manageZoneStatusReply(data: ByteArray) {
        if (data.size < 31) {
            return
        }
        if (data[22].toInt() == 0) {
            val value = ByteBuffer.wrap(byteArrayOf(data[25], data[24])).getShort()
            // A dimmer field of 0xFFFF is treated as the full level, 255.
            dimmerValTrigger = if (value != (-1).toShort()) getDimmerValue(value.toInt()) else getDimmerValue(255)
            // The colour bytes are reversed here compared with the screen reply.
            colorValTrigger = byteArrayOf(data[30], data[29], data[28], 0)
            super.manageZoneStatusReply(data)
            // Only on firmware 1.0 or later is `sceneId` raised by one, after the base handling
            // has run.
            if(firmwareVersion >= 1.0F)
                sceneId++
        }
    }

    override fun manageStatuVersionReply(data: ByteArray) {
        super.manageStatuVersionReply(data)
        sendQueryZoneStatusDatagram(byteArrayOf(0x00.toByte(), 0x00.toByte()))
    }

}

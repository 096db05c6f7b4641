/*
 * Models a scene-controller device that talks a binary protocol over TCP. It turns scene, zone,
 * colour, speed and dimmer commands into trigger datagrams, and sends scene-status queries.
 * Incoming bytes are split into packets, dispatched by opcode and decoded into each zone's current
 * scene and the trigger values, after which sendValueUpdated is called. parseFile must run first:
 * it builds zonesList from XML and starts the status queries that fill in current scenes while
 * isInitialisation is true. Speed and dimmer sends are throttled: only one of each may be in
 * flight, and only the latest value is kept until a status reply re-enables sending.
 */
package com.cysavex.remotesdk.devices.models

import android.util.Log
import android.util.Xml
import com.gartaro.mobileappkit.extensions.toFullDump
import com.gartaro.mobileappkit.extensions.toShortDump
import com.gartaro.mobileappkit.utils.Logger
import com.cysavex.remotesdk.commands.CommandsManagerImpl
import com.cysavex.remotesdk.devices.DeviceType
import com.cysavex.remotesdk.devices.StreamPacketiser
import com.cysavex.remotesdk.network.SocketManager
import com.cysavex.remotesdk.network.TcpManager
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import java.io.IOException
import java.io.InputStream
import java.net.InetAddress
import java.nio.ByteBuffer
import java.util.Arrays

/**
 * deviceIdentifier feeds both deviceId, which opens every outgoing packet, and the stream
 * packetiser. A null inetAddress leaves every send with no socket, so each send only logs an
 * error.
 */
open class Dina constructor(
    name: String,
    inetAddress: InetAddress?,
    port: Int,
    serial: Int,
    deviceIdentifier: String
) : Device(name = name, inetAddress = inetAddress, port = port, serial = serial) {

    /**
     * Supplies the default identifier string when the caller gives none, so deviceId and the
     * packetiser use that default.
     */
    constructor(name: String, inetAddress: InetAddress?, port: Int, serial: Int) :
            this(name, inetAddress, port, serial, "Dina__1A")

    /**
     * Set by readFeed and cleared in initZones once the last expected status reply arrives. While
     * set, scene-status replies go through initZones instead of the normal selection update.
     */
    private var isInitialisation: Boolean = false
    /**
     * Written as-is at the start of every outgoing header, so its byte length counts toward the
     * fixed 24-byte budget used when buffers are allocated.
     */
    override var deviceId: ByteArray = deviceIdentifier.toByteArray()
    override var type: DeviceType = DeviceType.Dina__1A
    /**
     * Two bytes copied into every outgoing header, between the stamp and the size field.
     */
    private var version: ByteArray = byteArrayOf(0x01, 0x00)
    private var dinaSceneStatusData = ByteBuffer.allocate(0)
    private var sizeScenStatuReply: Int = 0
    private var waitSecondPartSceneStatusReply = false
    /**
     * Sent as the last parameter byte of select, stop and select-area triggers; reset sends 0 in
     * that position instead.
     */
    private var priority: Byte = 100
    private val streamPacketiser: StreamPacketiser = StreamPacketiser(deviceIdentifier)
    /**
     * Cleared when a speed trigger goes out and set again only when a status reply carries a speed
     * entry (type 2); until then new values wait in pendingSceneSpeed.
     */
    private var canSendSceneSpeed: Boolean = true
    private var pendingSceneSpeed: SceneProperty? = null
    /**
     * Same handshake as the speed pair, keyed on dimmer entries (type 1) in status replies.
     */
    private var canSendSceneDimmer: Boolean = true
    private var pendingSceneDimmer: SceneProperty? = null

    /**
     * Last value accepted by sendSceneSpeed/sendSceneDimmer, so an identical repeat is dropped;
     * any scene or zone change clears both through clearLastRequested.
     */
    private var lastRequestedSceneSpeed: SceneProperty? = null
    private var lastRequestedSceneDimmer: SceneProperty? = null

    //region Send datagrams
    private fun sendData(socket: TcpManager?, data: ByteArray) {
        // A null socket only logs and the data is dropped; the caller gets no failure signal.
        if (socket != null) {
            if (Device.DATA_DEBUGGING_ENABLED) {
                Log.d(LOG_TAG, "--> ${Arrays.toString(data)}")
            }
            socket.sendData(data)
        } else {
            Log.e(LOG_TAG, "No socket to send data on")
        }
    }

    /**
     * Header layout, in order: deviceId, trigger opcode, 8-byte stamp, version, 2-byte size,
     * command, one byte of parameter length, then the parameters. All callers pass paramSize equal
     * to params.size.
     */
    private fun sendTriggerDatagram(params: ByteArray, paramSize: Byte, command: ByteArray) {

        val socket: TcpManager? = inetAddress?.let { SocketManager.getTCPSocket(it, port) }
        // The buffer is sized as 24 plus the parameters, so every field written before params must
        // add up to exactly 24 bytes. Any longer field makes ByteBuffer.put throw
        // BufferOverflowException, and a shorter one leaves zero bytes at the end.
        val sizePacket = 24 + paramSize
        val packet = ByteBuffer.allocate(sizePacket)
        packet.put(deviceId)
        packet.put(opCodeTriggerDina)
        packet.putLong(stamp)
        packet.put(version)
        // The size is written little-endian with a zero high byte. That is only correct up to 255,
        // while the largest packet here is 24 + 9 = 33.
        packet.put(byteArrayOf(sizePacket.toByte(), 0x00))
        packet.put(command)
        packet.put(paramSize)
        packet.put(params)
        val sendData = packet.array()
        if (Device.DATA_DEBUGGING_ENABLED) {
            Log.d(LOG_TAG, "Sending data :\n${sendData.toFullDump()}")
        }
        sendData(socket, sendData)
    }

    /**
     * Builds a header-only packet of 24 bytes whose last two bytes are the little-endian scene
     * index from getIndexScene. The device answers with a scene-status packet that
     * manageSceneStatusReply decodes.
     */
    private fun sendSceneStatusQuerry(sceneIndex: ByteArray) {
        if (Device.SCENE_DEBUGGING_ENABLED) {
            Logger.logD(LOG_TAG, "sendSceneStatusQuerry( sceneIndex = " + sceneIndex.toShortDump() + " )")
        }

        val socket: TcpManager? = inetAddress?.let { SocketManager.getTCPSocket(it, port) }
        val arraySize = 24
        val dataArray = ByteBuffer.allocate(arraySize)

        dataArray.put(deviceId)
        dataArray.put(opCodeSceneStatusDina)
        dataArray.putLong(stamp)
        dataArray.put(version)
        dataArray.put(byteArrayOf(arraySize.toByte(), 0x00))
        dataArray.put(sceneIndex)

        val sendData = dataArray.array()

        sendData(socket, sendData)
    }
    //endregion

    override fun sendSelectScene(sceneNumber: Int, areaNumber: Int, status: CommandsManagerImpl.ElementStatus) {
        if (Device.SCENE_DEBUGGING_ENABLED) {
            Logger.logD(
                LOG_TAG,
                "sendSelectScene( sceneNumber = $sceneNumber, areaNumber = $areaNumber, $status = $status )"
            )
        }

        // Clears the speed and dimmer dedupe records, so the same value can be sent again after
        // the scene changes.
        clearLastRequested()

        // Only the END phase sends anything; every other ElementStatus is ignored. The same holds
        // for the next, previous, reset and stop commands below.
        when (status) {
            CommandsManagerImpl.ElementStatus.END -> {
                // Scene 0 on a valid area means stop whatever scene the zone is running. A scene 0
                // on an invalid area falls to the else branch, where getIndexScene returns null
                // and nothing is sent.
                if ((sceneNumber == 0) && (areaNumber < zonesList.size)) {
                    val scene: Int = zonesList[areaNumber].currentScene
                    sendStopScene(scene, areaNumber, status)
                } else {
                    val indexSceneArray = getIndexScene(sceneNumber, areaNumber)

                    if (indexSceneArray != null) {
                        // Parameters: the 2-byte scene index (low byte first) followed by the
                        // priority byte.
                        val arraySize = 3
                        val dataArray = ByteBuffer.allocate(arraySize)

                        dataArray.put(indexSceneArray)
                        dataArray.put(priority)

                        val sendData = dataArray.array()

                        sendTriggerDatagram(sendData, arraySize.toByte(), sceneCommand)
                        // The query follows the trigger so the status reply updates the zone's
                        // current scene and sceneId.
                        sendSceneStatusQuerry(indexSceneArray)
                    }
                }
            }
            else -> Unit
        }
    }

    override fun sendNextSceneCommand(status: CommandsManagerImpl.ElementStatus) {
        clearLastRequested()

        when (status) {
            CommandsManagerImpl.ElementStatus.END -> {
                // sceneId is 1-based and 0 means no scene. For example, with 3 scenes in the zone,
                // sceneId 3 gives nextScene 4, which exceeds the size, so scene 1 is selected;
                // sceneId 0 gives scene 1.
                val nextScene = sceneId.plus(1)
                val nextZone = areaId

                if (nextZone < zonesList.size) {
                    if (zonesList[nextZone].scenes.size >= nextScene) {
                        sendSelectScene(nextScene, nextZone, status)
                    } else {
                        sendSelectScene(1, nextZone, status)
                    }
                }
            }
            else -> Unit
        }
    }

    override fun sendPreviousSceneCommand(status: CommandsManagerImpl.ElementStatus) {
        clearLastRequested()

        when (status) {
            CommandsManagerImpl.ElementStatus.END -> {
                val previousScene = sceneId.minus(1)
                val previousZone = areaId

                // Wraps to the zone's last scene. For example, sceneId 1 gives 0, so with 4 scenes
                // in the zone scene 4 is selected. If areaId is out of range the else branch
                // passes a scene that getIndexScene rejects, so nothing is sent.
                if (previousScene <= 0 && previousZone < zonesList.size) {
                    sendSelectScene(zonesList[areaId].scenes.size, previousZone, status)
                } else {
                    sendSelectScene(previousScene, previousZone, status)
                }

            }
            else -> Unit
        }
    }

    override fun sendResetScene(sceneNumber: Int, areaNumber: Int, status: CommandsManagerImpl.ElementStatus) {
        clearLastRequested()

        when (status) {
            CommandsManagerImpl.ElementStatus.END -> {
                val indexSceneArray: ByteArray? = getIndexScene(sceneNumber, areaNumber)

                if (indexSceneArray != null) {
                    val arraySize = 3
                    val dataArray = ByteBuffer.allocate(arraySize)

                    dataArray.put(indexSceneArray)
                    // Reset puts 0 where select and stop put the priority byte; no status query
                    // follows.
                    dataArray.put(0.toByte())

                    val sendData = dataArray.array()

                    sendTriggerDatagram(sendData, arraySize.toByte(), sceneResetCommand)
                }
            }
            else -> Unit
        }
    }

    override fun sendStopScene(sceneNumber: Int, areaNumber: Int, status: CommandsManagerImpl.ElementStatus) {
        clearLastRequested()
        when (status) {

            CommandsManagerImpl.ElementStatus.END -> {
                val indexSceneArray: ByteArray? = getIndexScene(sceneNumber, areaNumber)

                if (indexSceneArray != null) {
                    val arraySize = 3
                    val dataArray = ByteBuffer.allocate(arraySize)

                    dataArray.put(indexSceneArray)
                    dataArray.put(priority)

                    val sendData = dataArray.array()

                    sendTriggerDatagram(sendData, arraySize.toByte(), sceneStopCommand)
                }
            }
            else -> Unit
        }
    }

    override fun sendStopZone(areaNumber: Int, status: CommandsManagerImpl.ElementStatus) {
        if (areaNumber >= zonesList.size)
            return

        val scene: Int = zonesList[areaNumber].currentScene
        // Falls back to scene 1 when the zone has no current scene (0), so a stop is always sent
        // for a valid area that has scenes.
        sendStopScene(if (scene > 0) scene else 1, areaNumber, status)
    }

    override fun sendSelectArea(areaNumber: Int) {
        clearLastRequested()

        if (areaNumber >= zonesList.size)
            return
        else
            Log.i("selectZone", "${zonesList[areaNumber].currentScene} $areaNumber")

        val scene: Int = zonesList[areaNumber].currentScene

        // Re-triggers the area's current scene, or its scene 1 when none is set, and then queries
        // its status.
        val indexSceneArray: ByteArray? = getIndexScene(if (scene > 0) scene else 1, areaNumber)

        if (indexSceneArray != null) {
            val arraySize = 3
            val dataArray = ByteBuffer.allocate(arraySize)

            dataArray.put(indexSceneArray)
            dataArray.put(priority)

            val sendData = dataArray.array()

            sendTriggerDatagram(sendData, arraySize.toByte(), sceneCommand)
            sendSceneStatusQuerry(indexSceneArray)
        }
    }

    override fun sendSceneColor(sceneNumber: Int, areaNumber: Int, colorValue: Int) {

        val indexSceneArray: ByteArray? = getIndexScene(sceneNumber, areaNumber)

        if (indexSceneArray != null) {
            // Nine parameter bytes: the 2-byte index, a zero byte, then three 16-bit channels.
            val arraySize = 9
            val dataArray = ByteBuffer.allocate(arraySize)

            dataArray.put(indexSceneArray)
            dataArray.put(0.toByte())
            // Red is the low byte of colorValue, green the next and blue the third. Each channel
            // is scaled from 0..255 to 0..65535; because 65535/255 is exactly 257, 0x12 becomes 18
            // * 257 = 4626 = 0x1212.
            val redValue = (colorValue and 0xFF) * 0xffff / 255
            val greenValue = (colorValue shr 8 and 0xFF) * 0xffff / 255
            val blueValue = (colorValue shr 16 and 0xFF) * 0xffff / 255

            // Channels go out as blue, green, red, each with its low byte first.
            dataArray.put(byteArrayOf((blueValue and 0xFF).toByte(), (blueValue shr 0x08 and 0xFF).toByte()))
            dataArray.put(byteArrayOf((greenValue and 0xFF).toByte(), (greenValue shr 0x08 and 0xFF).toByte()))
            dataArray.put(byteArrayOf((redValue and 0xFF).toByte(), (redValue shr 0x08 and 0xFF).toByte()))
            val sendData = dataArray.array()
            sendTriggerDatagram(sendData, arraySize.toByte(), sceneColorCommand)
        }
    }

    override fun sendSceneSpeed(sceneNumber: Int, areaNumber: Int, speedValue: Int) {

        // Drops a call identical to the last accepted one (same area, scene and value). The record
        // is written before the index is checked, so a repeat of an invalid request is also
        // dropped.
        if(matches(lastRequestedSceneSpeed, areaNumber, sceneNumber, speedValue)) return

        // Mutates the existing record in place rather than replacing it; pendingSceneSpeed always
        // holds its own instance, so that queued object is not affected.
        lastRequestedSceneSpeed = createOrSet(lastRequestedSceneSpeed, areaNumber, sceneNumber, speedValue)

        val indexSceneArray: ByteArray? = getIndexScene(sceneNumber, areaNumber)

        if (Device.DEBUGGING_ENABLED)
            Log.d(
                LOG_TAG,
                "sendSceneSpeed( sceneNumber = $sceneNumber, areaNumber= $areaNumber, speedValue = $speedValue ) : sceneIndex = ${Arrays.toString(
                    indexSceneArray
                )}"
            )

        if (indexSceneArray != null) {
            // Only one speed trigger may be outstanding. Later calls overwrite pendingSceneSpeed,
            // so only the newest queued value survives until the status reply.
            if (canSendSceneSpeed) {
                canSendSceneSpeed = false
                val arraySize = 5

                val dataArray = ByteBuffer.allocate(arraySize)

                dataArray.put(indexSceneArray)
                dataArray.put(0.toByte())
                // Maps 0..255 onto 0..6000 with integer division. For example, 128 * 6000 / 255 =
                // 3011 (0x0BC3), which is sent as 0xC3, 0x0B.
                val value = speedValue * 6000 / 255

                dataArray.put(byteArrayOf((value and 0xFF).toByte(), (value shr 8 and 0xFF).toByte()))

                val sendData = dataArray.array()
                sendTriggerDatagram(sendData, arraySize.toByte(), sceneSpeedCommand)
            } else {
                pendingSceneSpeed = SceneProperty(areaNumber = areaNumber, sceneNumber = sceneNumber, value = speedValue)
            }
        }
    }

    private fun sendPendingSceneSpeed(): Boolean {
        val check = pendingSceneSpeed
        return if (check != null) {
            // The pending value was recorded as the last requested one when it was queued.
            lastRequestedSceneSpeed = null
            // canSendSceneSpeed was set true by the caller just before, so this call transmits and
            // clears the flag again. The pending slot is cleared only afterwards, once the value
            // is out.
            sendSceneSpeed(check.sceneNumber, check.areaNumber, check.value)
            pendingSceneSpeed = null
            true
        }
        else{
            false
        }
    }

    override fun sendSceneDimmer(sceneNumber: Int, areaNumber: Int, dimmerValue: Int) {

        if (Device.DEBUGGING_ENABLED) {
            Logger.logD(LOG_TAG, "sendSceneDimmer( sceneNumber = $sceneNumber, areaNumber = $areaNumber, dimmerValue = $dimmerValue )")
        }

        if(matches(lastRequestedSceneDimmer, areaNumber, sceneNumber, dimmerValue)) return

        lastRequestedSceneDimmer = createOrSet(lastRequestedSceneDimmer, areaNumber, sceneNumber, dimmerValue)

        val indexSceneArray: ByteArray? = getIndexScene(sceneNumber, areaNumber)

        if (indexSceneArray != null) {
            if (canSendSceneDimmer) {
                canSendSceneDimmer = false
                val arraySize = 5
                val dataArray = ByteBuffer.allocate(arraySize)

                dataArray.put(indexSceneArray)
                dataArray.put(0.toByte())
                // Maps 0..255 onto 0..65535. For example, 128 * 65535 / 255 = 32896 (0x8080),
                // which is sent as 0x80, 0x80; the reply decoding turns that back into 128.
                val value = dimmerValue*0xFFFF / 255

                dataArray.put(byteArrayOf((value and 0xFF).toByte(), (value shr 8 and 0xFF).toByte()))
                val sendData = dataArray.array()
                sendTriggerDatagram(sendData, arraySize.toByte(), sceneDimmerCommand)
            }else{
                pendingSceneDimmer = SceneProperty(areaNumber = areaNumber, sceneNumber = sceneNumber, value = dimmerValue)
            }
        }
    }

    private fun sendPendingSceneDimmer(): Boolean {
        val check = pendingSceneDimmer
        return if (check != null) {
            // The pending value was recorded as the last requested one when it was queued.
            lastRequestedSceneDimmer = null
            // The reply handler has just set canSendSceneDimmer true, so this sends immediately
            // and clears the flag again.
            sendSceneDimmer(check.sceneNumber, check.areaNumber, check.value)
            pendingSceneDimmer = null
            true
        }
        else{
            false
        }
    }



    //region Reply
    fun getIndexScene(sceneNumber: Int, areaNumber: Int): ByteArray? {
        // sceneNumber is 1-based, so position sceneNumber - 1 in the area's scene list is used.
        // Null comes back for scene numbers of 0 or below, an area past the end, or a scene past
        // the end.
        if (sceneNumber <= 0) return null
        val location = sceneNumber.minus(1)

        if (areaNumber >= zonesList.size) return null

        if (location >= zonesList[areaNumber].scenes.size) return null
        else {
            val value = zonesList[areaNumber].scenes[location].index
            // The device index is encoded low byte first. For example, 0x0102 gives [0x02, 0x01];
            // bits above 16 are dropped by toByte.
            return byteArrayOf((value and (0xff)).toByte(), (value shr 8).toByte())
        }
    }

    fun manageSceneStatusReply(data: ByteArray) {
        if (data.size < 24) return
        ByteBuffer.wrap(byteArrayOf(data[21], data[20])).short
        // The scene index sits at bytes 22..23, low byte first; reversing it lets the big-endian
        // ByteBuffer read it as a signed short.
        val sceneIndex: ByteArray = byteArrayOf(data[23], data[22])
        val sceneIndexBuf = ByteBuffer.wrap(sceneIndex)
        val value = sceneIndexBuf.short

        if (Device.DEBUGGING_ENABLED)
            Log.d(LOG_TAG, "manageSceneStatusReply: sceneIndex = $value")

        var isUpdated = false
        val listSizeData = data.size
        if (listSizeData > 25) {
            var index = 25

            // Byte 24 holds the entry count and the entries start at byte 25. The count byte is
            // signed, so values above 127 make the loop run zero times.
            val listSizeNumber: Int = data[24].toInt()
            entries@ for (i in 0 until (listSizeNumber)) {
                if (data.size > index) {
                    // Each entry starts with its type, followed by a type-dependent payload
                    val entrySize = when (data[index].toInt()) {
                        0 -> 2
                        1, 2 -> 3
                        3 -> 7
                        else -> 1
                    }
                    // A truncated entry of type 0 to 3 ends parsing instead of reading past the
                    // array. Other types are checked as one byte but advance by their own sizes
                    // below.
                    if (index + entrySize > data.size) break@entries
                    when (data[index].toInt()) {
                        0 -> {
                            isUpdated = true
                            updateSceneAndZoneFromId(value, data[index + 1].toInt())
                            index += 2
                        }
                        1 -> {
                            // Any dimmer entry re-opens dimmer sending. A queued value is sent
                            // instead of applying the reported one, and isUpdated is not set in
                            // that case.
                            canSendSceneDimmer = true
                            if(!sendPendingSceneDimmer()){
                                // Two bytes, low byte first, scaled back to 0..255. For example,
                                // 0x8080 (32896) * 255 / 65535 = 128.
                                val dimmerValue = convertByteArrayToInt(byteArrayOf(data[index + 1], data[index + 2])).times(255).div(0xffff)
                                dimmerValTrigger = getDimmerValue(dimmerValue)
                                isUpdated = true
                            }

                            index += 3
                        }

                        2 -> {
                            canSendSceneSpeed = true
                            if(!sendPendingSceneSpeed()) {
                                val timeBytes = byteArrayOf(data[index + 2], data[index + 1])
                                val timeBuf = ByteBuffer.wrap(timeBytes)
                                val timeValue = timeBuf.short
                                // The time is stored low byte first; bytes are swapped for the
                                // big-endian read. For example, 3011 * 255 / 6000 = 127, so a sent
                                // 128 comes back as 127 after rounding down twice.
                                val speedValue = timeValue.times(255).div(6000)
                                speedValTrigger = getSpeedValue(speedValue)
                                isUpdated = true
                            }
                            index += 3
                        }

                        3 -> {
                            isUpdated = true
                            val rValue = convertByteArrayToInt(byteArrayOf(data[index + 1], data[index + 2]))
                                .times(255)
                                .div(0xffff)
                            val gValue = convertByteArrayToInt(byteArrayOf(data[index + 3], data[index + 4]))
                                .times(255)
                                .div(0xffff)
                            val bValue = convertByteArrayToInt(byteArrayOf(data[index + 5], data[index + 6]))
                                .times(255)
                                .div(0xffff)
                            // Each channel is scaled from 16 bits back to 0..255, so 4626 becomes
                            // 18; the three values are stored blue, green, red, then a zero byte.
                            colorValTrigger = byteArrayOf(bValue.toByte(), gValue.toByte(), rValue.toByte(), 0)

                            index += 7
                        }

                        // Types 4 to 8 carry nothing this class uses; their payload is skipped by
                        // the sizes given here.
                        4 -> {
                            index += 2
                        }

                        5, 8 -> {
                            index += 3
                        }

                        6 -> {
                            index += 4
                        }

                        7 -> {
                            index += 5
                        }

                    }
                }
            }
            // Listeners are notified once per packet, only when a scene, dimmer, speed or colour
            // entry was applied.
            if (isUpdated)
                sendValueUpdated()

        }
    }

    fun convertByteArrayToInt(data : ByteArray) : Int{
        // Treats data[0] as the low byte and data[1] as the high byte and returns an unsigned
        // value. For example, [0x80, 0x80] reads as the short -32640, and adding 0x10000 gives
        // 32896.
        val tmpVal = ByteBuffer.wrap(byteArrayOf(data[1], data[0])).short.toInt()
        return if(tmpVal >= 0) tmpVal else tmpVal + 0x10000
    }

    /**
     * Finds the first zone and scene whose device index equals sceneId and records that zone in
     * areaId. Outside initialisation it updates the selection: status 2 clears sceneId and the
     * zone's currentScene to 0, but only if that scene is the one currently selected; any other
     * status makes it current (1-based).
     */
    fun updateSceneAndZoneFromId(sceneId: Short, sceneStatus: Int) {
        if (Device.SCENE_DEBUGGING_ENABLED)
            Logger.logD(LOG_TAG, "updateSceneAndZoneFromId( id = ${sceneId.toShort()}, sceneStatus = $sceneStatus )")

        dance@ for (z in 0 until zonesList.size) {
            for (s in 0 until zonesList[z].scenes.size) {
                if (zonesList[z].scenes[s].index == sceneId.toInt()) {
                    areaId = z
                    if (isInitialisation) {
                        initZones(s + 1, z, sceneStatus)
                    } else {

                        if (sceneStatus == 2) {
                            if (s == this.sceneId - 1) {
                                this.sceneId = 0
                                zonesList[z].currentScene = 0
                            }
                        } else {
                            this.sceneId = (s + 1).toShort()
                            zonesList[z].currentScene = s + 1
                        }
                    }
                    Log.i(
                        "update scene zone",
                        "${this.sceneId} ${zonesList[z].currentScene} $z $sceneStatus"
                    )

                    // Device indexes are expected to be unique, so the search stops at the first
                    // match.
                    break@dance
                }
            }
        }
    }
    //endregion

    //region Receive
    override fun onReceiveData(data: ByteArray) {
        if (Device.DATA_DEBUGGING_ENABLED) {
            Log.d(LOG_TAG, "<-- ${data.toShortDump()}")
        }

        // Any inbound data counts as proof of life and marks the device connected, whatever the
        // packet contents.
        receivedData = true

        if (!isConnected) {
            isConnected = true
        }

        // Write data to streamPacketiser
        streamPacketiser.onDataReceived(data)

        // Try retrieving packets from streamPacketiser
        var packet: ByteArray? = streamPacketiser.packet
        // Drains every complete packet buffered so far, in order. A partial packet stays in the
        // packetiser until more bytes arrive.
        while (packet != null) {
            if (Device.DATA_DEBUGGING_ENABLED) {
                Log.d(LOG_TAG, "Found packet :\n${packet.toFullDump()}")
            }

            manageDataReceived(packet)
            packet = streamPacketiser.packet
        }
    }

    fun manageDataReceived(data: ByteArray) {
        // The opcode is at bytes 8..9, so anything shorter is ignored, as are unknown opcodes.
        if (data.size < 10) return
        val identifier = byteArrayOf(data[8], data[9])

        // We received a salt
        if (identifier.contentEquals(opCodeSalt)) {
            manageSaltReply(data)
        }

        // We received authentification confirmation
        else if (identifier.contentEquals(opCodeAuthentification)) {
            manageAuthentificationReply(data)
        }
        // We received device status
        else if (identifier.contentEquals(opCodeScreenStatus)) {
            manageScreenStatusReply(data)
        }
        // We received a reply to the zone status request
        else if (identifier.contentEquals(opCodeZoneStatus)) {
            manageZoneStatusReply(data)
        }
        // We received a reply to the file request
        else if (identifier.contentEquals(opCodeFileReply)) {
            manageFileReply(data)
        } else if (identifier.contentEquals(opCodeSceneStatusDina)) {
            manageSceneStatusReply(data)
        }
    }

    override fun manageScreenStatusReply(data: ByteArray){
    }

    /**
     * Returns each offset where the 8 bytes starting there equal subArray, then appends array.size
     * as an end marker. Consecutive entries therefore bound segments: a 20-byte array with matches
     * at 0 and 10 gives [0, 10, 20].
     */
    fun indexeesOfSubArraysbeginning(array: ByteArray, subArray: ByteArray): List<Int> {
        val indexes = ArrayList<Int>()

        for (i in 0 until (array.size - subArray.size)) {
            if (Arrays.equals(array.copyOfRange(i, i + 8), subArray)) {
                indexes.add(i)
            }
        }
        indexes.add(array.size)
        return indexes
    }

    /**
     * Runs for each scene-status reply while isInitialisation is true; scene is 1-based. Any
     * status other than 2 makes that scene the zone's current scene, and zone 0 also sets sceneId.
     */
    private fun initZones(scene: Int, zone: Int, statusScene: Int) {
        if (Device.SCENE_DEBUGGING_ENABLED)
            Logger.logD(
                LOG_TAG,
                "initZones( scene = $scene, zone = $zone, statusScene = $statusScene )"
            )

        if (statusScene != 2) {
            zonesList[zone].currentScene = scene
            if (zone == 0) sceneId = scene.toShort()
        }
        // Initialisation ends on a reply for the last zone whose scene equals that zone's scene
        // count minus one. It then queries zone 0's current scene, or scene 1 after resetting
        // sceneId and areaId to 0.
        if (zone == (zonesList.size) - 1) {
            if (zonesList[zone].scenes.size - 1 == scene) {
                isInitialisation = false

                if (zonesList[0].currentScene > 0) {
                    // getIndexScene must succeed here; zone 0 without scenes throws a
                    // NullPointerException.
                    val indexSceneArray = getIndexScene(zonesList[0].currentScene, 0)!!
                    // Send a request for current scene status
                    sendSceneStatusQuerry(indexSceneArray)
                } else {
                    sceneId = 0
                    areaId = 0
                    val indexSceneArray = getIndexScene(1, 0)!!
                    // Send a request for current scene status
                    sendSceneStatusQuerry(indexSceneArray)
                }
            }
        }

        if (Device.DEBUGGING_ENABLED)
            Logger.logD(LOG_TAG, "Firmware version : $firmwareVersion")

        // Below firmware 2.0 the queries are chained one reply at a time: the next scene in the
        // zone, or scene 1 of the next zone after the second-to-last scene. getIndexScene returns
        // null past the last zone, which ends the chain.
        if ((isInitialisation) && (firmwareVersion < 2.0)) {
            if (scene == (zonesList[zone].scenes.size - 1)) {
                val indexSceneArray = getIndexScene(1, zone + 1)
                if (indexSceneArray != null)
                    sendSceneStatusQuerry(indexSceneArray)
            } else {
                val indexSceneArray = getIndexScene(scene + 1, zone)
                if (indexSceneArray != null)
                    sendSceneStatusQuerry(indexSceneArray)
            }
        }
    }

    //endregion

    override fun parseFile(inputStream: InputStream) {

        // use closes the stream when parsing finishes or throws.
        inputStream.use {

            // Both lists are rebuilt from scratch, so a second parse replaces all earlier zones
            // and scenes.
            listSceneTmp = ArrayList()
            zonesList = ArrayList()

            val parser: XmlPullParser = Xml.newPullParser()
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
            parser.setInput(inputStream, null)
            parser.nextTag()
            readFeed(parser)

            for (s in 0 until listSceneTmp.size) {

                (zonesList[listSceneTmp[s].affectedZone] as ZoneDevice).scenes.add(listSceneTmp[s])
                // From firmware 2.0 every scene is queried at once.
                if (firmwareVersion >= 2.0)
                    sendSceneStatusQuerry(
                        byteArrayOf(
                            (listSceneTmp[s].index and (0xff)).toByte(),
                            (listSceneTmp[s].index shr 8).toByte()
                        )
                    )
            }
            // Older firmware gets only the first query, and initZones chains the rest. The file
            // must define at least one scene, otherwise listSceneTmp[0] throws.
            if (firmwareVersion < 2.0)
                sendSceneStatusQuerry(
                    byteArrayOf(
                        (listSceneTmp[0].index and (0xff)).toByte(),
                        (listSceneTmp[0].index shr 8).toByte()
                    )
                )

            listSceneTmp = ArrayList()

        }


    }

    @Throws(XmlPullParserException::class, IOException::class)
    fun readFeed(parser: XmlPullParser) {
        // Set before parsing, so the status replies that follow are routed to initZones.
        isInitialisation = true

        // The first tag must be "root", otherwise require throws XmlPullParserException.
        parser.require(XmlPullParser.START_TAG, null, "root")
        var isMScenes = false
        var isMZones = false
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.eventType == XmlPullParser.START_TAG) {
                when (parser.name) {
                    "Scenes" -> {
                        isMScenes = true
                        isMZones = false
                    }
                    "item" -> {
                        // An "item" creates a scene or a zone depending on which section is open;
                        // each needs an integer index attribute, or toInt throws. Items outside
                        // both sections are ignored.
                        if (isMScenes) {
                            val index = parser.getAttributeValue(null, "index").toInt()
                            listSceneTmp.add(SceneDevice(index))
                        } else {
                            if (isMZones) {
                                val index = parser.getAttributeValue(null, "index").toInt()
                                zonesList.add(ZoneDevice(index))
                            }
                        }
                    }
                    "Scene" -> {
                        // "Scene" and "Zone" fill in the most recently created item, so each must
                        // follow its "item" tag; one with no item before it throws
                        // IndexOutOfBoundsException.
                        listSceneTmp[listSceneTmp.size - 1].name =
                            parser.getAttributeValue(null, "name")
                        listSceneTmp[listSceneTmp.size - 1].affectedZone =
                            parser.getAttributeValue(null, "affectedZone").toInt()
                    }
                    "Zones" -> {
                        isMScenes = false
                        isMZones = true
                    }
                    "Zone" -> {
                        zonesList[zonesList.size - 1].name = parser.getAttributeValue(null, "name")

                    }
                }
            }
            // Closing a section stops later items from landing in it.
            if (parser.eventType == XmlPullParser.END_TAG) {
                if (parser.name == "Scenes") isMScenes = false

                if (parser.name == "Zones") isMZones = false

            }
        }
    }

    /**
     * True only for a non-null record equal in area, scene and value; a null record never matches,
     * so the first request always goes through.
     */
    fun matches(property: SceneProperty?, areaNumber: Int, sceneNumber: Int, value: Int): Boolean
    = (property != null && property.areaNumber == areaNumber && property.sceneNumber == sceneNumber && property.value == value)

    /**
     * Reuses and mutates an existing record, so the lastRequested fields keep one instance each
     * instead of allocating per call.
     */
    fun createOrSet(property: SceneProperty?, areaNumber: Int, sceneNumber: Int, value: Int): SceneProperty {
        val result: SceneProperty
        if (property != null) {
            property.set(areaNumber, sceneNumber, value)
            result = property
        } else {
            result = SceneProperty(areaNumber = areaNumber, sceneNumber = sceneNumber, value = value)
        }

        return result
    }

    /**
     * Both dedupe records are cleared together, so after any scene or zone command the next speed
     * or dimmer value is sent even if it repeats.
     */
    private fun clearLastRequested(){
        lastRequestedSceneSpeed = null
        lastRequestedSceneDimmer = null
    }

    /**
     * Mutable holder of one speed or dimmer request, used both for dedupe records and for queued
     * values.
     */
    class SceneProperty(var areaNumber: Int, var sceneNumber: Int, var value: Int){
        fun set(areaNumber: Int, sceneNumber: Int, value: Int){
            this.areaNumber = areaNumber
            this.sceneNumber = sceneNumber
            this.value = value
        }
    }

    companion object {
        private const val LOG_TAG = "Dina1"
    }
}

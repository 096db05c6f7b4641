/*
 * Drives a stream device over TCP. connect resolves the address and opens the socket from
 * SocketManager, then onConnected starts listening and asks for a salt. Each frame received goes
 * through onReceiveData, which dispatches on bytes 8–9 to a manage…Reply method. The salt reply is
 * signed with the password stored by authenticate, so authenticate must run before that reply
 * arrives. A successful login reply then asks for the version, starts the chunked show-file read
 * and starts the keep-alive. stamp, password, fileData, receivedData and the lazily made timer are
 * shared by these calls, and every outgoing frame goes through sendFrame.
 */
package com.cysavex.remotesdk.devices.models

import android.util.Log
import com.cysavex.remotesdk.commands.CommandsManagerImpl
import com.cysavex.remotesdk.commands.TriggerType
import com.cysavex.remotesdk.devices.DeviceListener
import com.cysavex.remotesdk.devices.DeviceType
import com.cysavex.remotesdk.models.Command
import com.cysavex.remotesdk.network.SocketManager
import com.cysavex.remotesdk.network.TcpListener
import com.cysavex.remotesdk.network.TcpManager
import com.cysavex.remotesdk.utils.HmacUtils
import com.squareup.moshi.JsonClass
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.net.InetAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Timer
import kotlin.concurrent.timerTask

/**
 * Base of every device model, and a project's device entry (DeviceJsonAdapter). It holds the TCP
 * connection of the stream devices: salt + HMAC-SHA256 login, keep-alive, reading of the show file
 * and the scene commands. Frames are an 8-byte device id, a 2-byte little-endian opcode and the
 * payload. UDP models (Stick2, Siudi7) override the connection.
 */
@JsonClass(generateAdapter = true)
open class Device(
    val name: String,
    var inetAddress: InetAddress? = null,
    open var port: Int,
    var serial: Int = 0
) : TcpListener {

    var firmwareVersion: Float = 0f
    open var ipString: String? = null
    var oldIpString: String? = null
    var oldSerial: Int? = null
    var oldType: DeviceType? = null
    open var type: DeviceType = DeviceType.none

    /**
     * Prefix of every outgoing frame. It is empty by default, so frames start with the opcode
     * until it is set.
     */
    open var deviceId: ByteArray = byteArrayOf()
    open var isConnected: Boolean = false

    // Read as a property and, by the app, as isAuthenticated()
    @get:JvmName("getAuthenticatedState") @set:JvmName("setAuthenticatedState")
    var isAuthenticated: Boolean = false
    fun isAuthenticated(): Boolean = isAuthenticated

    var isStandby: Boolean = false
    var sceneId: Short = 0
    var areaId: Int = 0
    var receivedData: Boolean = false
    var listener: DeviceListener? = null

    // Last values reported by the device, little-endian (colour: 4 bytes); empty = unknown
    var dimmerValTrigger: ByteArray = byteArrayOf()
    var speedValTrigger: ByteArray = byteArrayOf()
    var colorValTrigger: ByteArray = byteArrayOf()

    var zonesList: MutableList<ZoneDevice> = mutableListOf()
    var listSceneTmp: MutableList<SceneDevice> = mutableListOf()

    private var aliveTimer: Timer? = null
    /**
     * Created as a daemon timer on first read. It is created again after disconnect, reconnect or
     * the catch in checkReceiveData sets aliveTimer to null, since a cancelled Timer cannot
     * schedule again.
     */
    val timer: Timer
        get() = aliveTimer ?: Timer(true).also { aliveTimer = it }

    val emptyValue: ByteArray = byteArrayOf(0x00)
    /**
     * Taken once when the object is built. It is sent as the 8-byte little-endian stamp in the
     * salt, alive, zone-status and login frames.
     */
    val stamp: Long = System.currentTimeMillis()

    private var password: String = ""
    /**
     * Collects the show-file chunks. loadFile replaces it, so a new read never appends to an old
     * one.
     */
    private var fileData = ByteArrayOutputStream()

    val opCodeSalt = byteArrayOf(0x47, 0x00)
    val opCodeAuthentification = byteArrayOf(0x48, 0x00)
    val opCodeScreenStatus = byteArrayOf(0x23, 0x00)
    val opCodeZoneStatus = byteArrayOf(0x25, 0x00)
    val opCodeFileReply = byteArrayOf(0x20, 0x00)
    val opCodeTriggerDina = byteArrayOf(0x0A, 0x01)
    val opCodeSceneStatusDina = byteArrayOf(0x0B, 0x01)
    private val opCodeVersion = byteArrayOf(0x09, 0x00)
    private val opCodeAlive = byteArrayOf(0x12, 0x00)
    private val opCodeReadFile = byteArrayOf(0x1F, 0x00)
    private val opCodeButton = byteArrayOf(0x65, 0x00)
    private val opCodeSceneState = byteArrayOf(0x6D, 0x00)

    val sceneCommand = byteArrayOf(0x01)
    val sceneStopCommand = byteArrayOf(0x00)
    val sceneResetCommand = byteArrayOf(0x04)
    val sceneDimmerCommand = byteArrayOf(0x05)
    val sceneSpeedCommand = byteArrayOf(0x06)
    val sceneColorCommand = byteArrayOf(0x07)

    open val standbyCode: ByteArray = byteArrayOf(0x00)
    open val nextSceneCode: ByteArray = byteArrayOf(0x02)
    open val previousSceneCode: ByteArray = byteArrayOf(0x07)

    //region Connection
    open fun connect() {
        // InetAddress.getByName may block on a lookup and throws UnknownHostException for a bad
        // name. With no address at all, tcpSocket() is null and connect does nothing.
        if (inetAddress == null && !ipString.isNullOrEmpty()) inetAddress = InetAddress.getByName(ipString)
        val socket = tcpSocket() ?: return
        socket.setListener(this)
        socket.connect()
    }

    open fun disconnect() {
        // Cancelled and dropped so that a pending keep-alive check cannot report a network error
        // after a deliberate disconnect.
        aliveTimer?.cancel()
        aliveTimer = null
        isConnected = false
        isAuthenticated = false
        tcpSocket()?.disconnect()
    }

    open fun reconnect() {
        // Unlike disconnect, this does not clear the connected and authenticated flags.
        aliveTimer?.cancel()
        aliveTimer = null
        tcpSocket()?.reconnect()
    }

    /**
     * Logs in with this password: a fresh salt is asked for, the reply is signed with it.
     */
    open fun authenticate(password: String) {
        this.password = password
        // If the socket is up, the salt is asked for at once. Otherwise connect() leads to
        // onConnected, which sends that request, so in both paths the salt reply finds the
        // password already stored.
        if (tcpSocket()?.isConnected() == true) sendFrame(opCodeSalt, longBytes(stamp)) else connect()
    }

    /**
     * Fetched from SocketManager on each call by address and port. It is null while no address is
     * known, which turns every send and socket call here into a no-op.
     */
    private fun tcpSocket(): TcpManager? = inetAddress?.let { SocketManager.getTCPSocket(it, port) }

    private fun sendFrame(opCode: ByteArray, payload: ByteArray) {
        val frame = deviceId + opCode + payload
        if (DATA_DEBUGGING_ENABLED) Log.d(LOG_TAG, "--> ${frame.contentToString()}")
        tcpSocket()?.sendData(frame)
    }

    /**
     * Example: 1 becomes 01 00 00 00 00 00 00 00.
     */
    private fun longBytes(value: Long): ByteArray =
        ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(value).array()

    /**
     * Reads size bytes at from as a little-endian unsigned value, last byte first: 34 12 with size
     * 2 gives 0x1234 = 4660. Sizes up to 3 stay positive; size 4 can give a negative Int.
     */
    private fun leInt(data: ByteArray, from: Int, size: Int): Int {
        var value = 0
        for (i in size - 1 downTo 0) value = (value shl 8) or (data[from + i].toInt() and 0xFF)
        return value
    }
    //endregion

    //region Keep-alive
    /**
     * Every ALIVE_PERIOD_MS: with data received meanwhile an alive is sent and the check goes on,
     * otherwise the connection counts as lost.
     */
    open fun checkReceiveData() {
        // Cleared before scheduling, so only frames that arrive during the next ALIVE_PERIOD_MS
        // count; onReceiveData sets it.
        receivedData = false
        val task = timerTask {
            // Example: a frame at 4 s sets the flag, so at 10 s an alive is sent and a new 10 s
            // window begins. With no frame in the window, the chain stops and the listener gets a
            // network error.
            if (receivedData) {
                sendAliveDatagram()
                checkReceiveData()
            } else {
                isConnected = false
                isAuthenticated = false
                listener?.onNetworkErrorOccured()
            }
        }
        try {
            timer.schedule(task, ALIVE_PERIOD_MS)
        } catch (e: IllegalStateException) {
            // a model cancelled the timer on disconnect
            aliveTimer = null
            timer.schedule(task, ALIVE_PERIOD_MS)
        }
    }

    open fun sendAliveDatagram() = sendFrame(opCodeAlive, longBytes(stamp))

    open fun sendQueryZoneStatusDatagram(zone: ByteArray) = sendFrame(opCodeZoneStatus, longBytes(stamp) + zone)
    //endregion

    //region Show file
    /**
     * Asks for the file at this path (e.g. Show1/show_map.xml); FILE_DATA replies come to
     * manageFileReply, and the whole file goes to parseFile.
     */
    open fun loadFile(name: String) {
        fileData = ByteArrayOutputStream()
        sendFileRequest(name, true)
    }

    private fun sendFileRequest(path: String, firstRequest: Boolean) {
        // 550 bytes. The path goes in 0–31, cut to 32 bytes if longer and zero-padded if shorter.
        // Byte 32 is 0 for the first chunk or 1 for a follow-up, bytes 34–35 hold 512
        // little-endian (00 02), and the rest stay zero.
        val payload = ByteArray(FILE_PATH_LENGTH + 6 + FILE_DATA_LENGTH)
        path.toByteArray().let { it.copyInto(payload, endIndex = minOf(it.size, FILE_PATH_LENGTH)) }
        payload[FILE_PATH_LENGTH] = if (firstRequest) 0 else 1
        payload[FILE_PATH_LENGTH + 2] = (FILE_DATA_LENGTH and 0xFF).toByte()
        payload[FILE_PATH_LENGTH + 3] = (FILE_DATA_LENGTH shr 8).toByte()
        sendFrame(opCodeReadFile, payload)
    }

    open fun manageFileReply(data: ByteArray) {
        // Reply layout read here: path at 10–41, a continue flag at 42 (0 = last chunk), chunk
        // length at 44–45 little-endian, data from 48. Shorter frames are dropped.
        if (data.size < 48) return
        // Capped by the bytes actually present: a length of 512 with only 300 bytes after offset
        // 48 writes 300.
        val size = minOf(leInt(data, 44, 2), data.size - 48)
        fileData.write(data, 48, size)
        if (data[42].toInt() == 0) {
            try {
                // Any exception from parseFile is logged and not rethrown.
                parseFile(ByteArrayInputStream(fileData.toByteArray()))
            } catch (e: Exception) {
                Log.e(LOG_TAG, "Unable to read the show file", e)
            }
        } else {
            // The next chunk is asked for with the path echoed in the reply, trailing NULs
            // removed, and the follow-up flag set.
            sendFileRequest(String(data, 10, FILE_PATH_LENGTH).trimEnd('\u0000'), false)
        }
    }

    /**
     * Base behaviour discards the file and only closes the stream; it is open for overriding.
     */
    open fun parseFile(inputStream: InputStream) {
        inputStream.close()
    }
    //endregion

    //region Replies
    open fun manageSaltReply(data: ByteArray) {
        // Reply layout: status at 18–21 (0 = ok), 32-byte salt at 22–53.
        if (data.size < 54) return
        // without a password (first connection) the listener is told to ask for one
        if (leInt(data, 18, 4) != 0 || password.isEmpty()) {
            listener?.onAuthentificationResult(false)
            return
        }
        // 72-byte message: stamp (8 bytes), LOGIN zero-padded to 32 bytes, then the 32-byte salt.
        // Bytes 8–13 hold "remote" and bytes 14–39 stay zero.
        val message = ByteArray(8 + LOGIN_LENGTH) + data.copyOfRange(22, 54)
        longBytes(stamp).copyInto(message)
        LOGIN.toByteArray().copyInto(message, 8)
        // The same id and opcode that sendFrame puts in front, so the HMAC covers every byte sent
        // before it.
        val header = deviceId + opCodeAuthentification
        sendFrame(opCodeAuthentification, message + HmacUtils.hmac(password, header + message))
    }

    open fun manageAuthentificationReply(data: ByteArray) {
        // Status at 18–21; 0 means the login was accepted.
        if (data.size < 22) return
        isAuthenticated = leInt(data, 18, 4) == 0
        listener?.onAuthentificationResult(isAuthenticated)
        if (isAuthenticated) {
            // Sent only after a successful login, in this order: version request, show-file read,
            // keep-alive start.
            sendFrame(opCodeVersion, byteArrayOf(1, 0, 0, 0))
            loadFile(SHOW_FILE)
            checkReceiveData()
        }
    }

    open fun manageScreenStatusReply(data: ByteArray) = sendValueUpdated()

    open fun manageZoneStatusReply(data: ByteArray) {
        if (data.size < 22) return
        // Area from byte 18 and scene from bytes 20–21 little-endian; both then reach the listener
        // through sendValueUpdated.
        areaId = data[18].toInt()
        sceneId = leInt(data, 20, 2).toShort()
        sendValueUpdated()
    }

    open fun manageStatuVersionReply(data: ByteArray) {
        if (DEBUGGING_ENABLED) Log.d(LOG_TAG, "Version reply ${data.contentToString()}")
    }

    /**
     * Hands the device's current scene, zone and values to the listener as commands (the colour as opaque ARGB).
     */
    open fun sendValueUpdated() {
        // Three commands are always sent: scene, scene number and zone number. Dimmer, speed and
        // colour are added only when their arrays are non-empty.
        val area = areaId.toString()
        val scene = sceneId.toString()
        val commands = arrayListOf(
            Command(0, sceneId.toInt(), TriggerType.SCENE, scene, area, 0),
            Command(0, sceneId.toInt(), TriggerType.SCENE_NUMBER, scene, area, 0),
            Command(0, areaId, TriggerType.ZONE_NUMBER, scene, area, 0)
        )
        if (dimmerValTrigger.isNotEmpty())
            // Reads up to two bytes: 10 27 gives 10000, and a one-byte array reads just that byte.
            commands.add(Command(0, leInt(dimmerValTrigger, 0, minOf(2, dimmerValTrigger.size)), TriggerType.SCENE_DIMMER, scene, area, 0))
        if (speedValTrigger.isNotEmpty())
            commands.add(Command(0, leInt(speedValTrigger, 0, minOf(2, speedValTrigger.size)), TriggerType.SCENE_SPEED, scene, area, 0))
        if (colorValTrigger.isNotEmpty())
            // Alpha is forced to 0xFF: 00 80 FF reads as 0x00FF8000 and is sent as 0xFFFF8000.
            commands.add(Command(0, leInt(colorValTrigger, 0, minOf(4, colorValTrigger.size)) or 0xFF000000.toInt(), TriggerType.SCENE_COLOR, scene, area, 0))
        listener?.updateValue(commands)
    }
    //endregion

    //region Commands (SCENE_STATE frame: scene(2) zone(1) command(1) dimmer(2) speed(2) unused(2) colour(4))
    protected open fun getDimmerValue(dimmerValue: Int): ByteArray =
        byteArrayOf((dimmerValue and 0xFF).toByte(), (dimmerValue shr 8 and 0xFF).toByte())

    /**
     * Like getDimmerValue: low byte first, so 300 becomes 2C 01, and bits above 16 are dropped.
     */
    protected open fun getSpeedValue(speedValue: Int): ByteArray =
        byteArrayOf((speedValue and 0xFF).toByte(), (speedValue shr 8 and 0xFF).toByte())

    private fun sendSceneState(sceneNumber: Int, areaNumber: Int, command: ByteArray, dimmer: ByteArray = byteArrayOf(0, 0),
                               speed: ByteArray = byteArrayOf(0, 0), color: ByteArray = byteArrayOf(0, 0, 0, 0)) {
        // The payload is 14 bytes in the order given in the region header. Scene 258 becomes 02
        // 01, and the area keeps only its low byte.
        val scene = byteArrayOf((sceneNumber and 0xFF).toByte(), (sceneNumber shr 8).toByte())
        sendFrame(opCodeSceneState, scene + areaNumber.toByte() + command + dimmer + speed + byteArrayOf(0, 0) + color)
    }

    private fun sendButton(code: ByteArray, status: CommandsManagerImpl.ElementStatus) {
        // END sends event 0x03 and any other status sends 0x02, followed by two zero bytes.
        val event: Byte = if (status == CommandsManagerImpl.ElementStatus.END) 0x03 else 0x02
        sendFrame(opCodeButton, code + event + byteArrayOf(0, 0))
    }

    open fun sendSelectScene(sceneNumber: Int, areaNumber: Int, status: CommandsManagerImpl.ElementStatus) {
        // Only the END status sends anything; other statuses are ignored. Reset and stop follow
        // the same rule.
        if (status == CommandsManagerImpl.ElementStatus.END) sendSceneState(sceneNumber, areaNumber, sceneCommand)
    }

    open fun sendNextSceneCommand(status: CommandsManagerImpl.ElementStatus) = sendButton(nextSceneCode, status)

    open fun sendPreviousSceneCommand(status: CommandsManagerImpl.ElementStatus) = sendButton(previousSceneCode, status)

    open fun sendResetScene(sceneNumber: Int, areaNumber: Int, status: CommandsManagerImpl.ElementStatus) {
        if (status == CommandsManagerImpl.ElementStatus.END) sendSceneState(sceneNumber, areaNumber, sceneResetCommand)
    }

    open fun sendStopScene(sceneNumber: Int, areaNumber: Int, status: CommandsManagerImpl.ElementStatus) {
        if (status == CommandsManagerImpl.ElementStatus.END) sendSceneState(sceneNumber, areaNumber, sceneStopCommand)
    }

    /**
     * Uses the last scene id reported or set, not a scene passed in by the caller.
     */
    open fun sendStopZone(areaNumber: Int, status: CommandsManagerImpl.ElementStatus) =
        sendStopScene(sceneId.toInt(), areaNumber, status)

    open fun sendSelectArea(areaNumber: Int) {
        // Stored before the query, so commands use the new area before the zone reply comes; the
        // reply then overwrites areaId and sceneId.
        areaId = areaNumber
        sendQueryZoneStatusDatagram(byteArrayOf(areaNumber.toByte(), 0x00))
    }

    /**
     * Little-endian colour: 0xFF112233 goes out as 33 22 11 FF in the last four payload bytes.
     */
    open fun sendSceneColor(sceneNumber: Int, areaNumber: Int, colorValue: Int) =
        sendSceneState(sceneNumber, areaNumber, sceneColorCommand, color = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(colorValue).array())

    open fun sendSceneSpeed(sceneNumber: Int, areaNumber: Int, speedValue: Int) =
        sendSceneState(sceneNumber, areaNumber, sceneSpeedCommand, speed = getSpeedValue(speedValue))

    open fun sendSceneDimmer(sceneNumber: Int, areaNumber: Int, dimmerValue: Int) =
        sendSceneState(sceneNumber, areaNumber, sceneDimmerCommand, dimmer = getDimmerValue(dimmerValue))

    open fun sendStandBy(status: CommandsManagerImpl.ElementStatus) = sendButton(standbyCode, status)
    //endregion

    //region TcpListener
    override fun onConnected() {
        isConnected = true
        val socket = tcpSocket() ?: return
        // Listening starts before the salt request so that its reply is read through
        // onReceiveData.
        socket.listen()
        sendFrame(opCodeSalt, longBytes(stamp))
    }

    override fun onListenIsReady() {}

    override fun onReceiveData(data: ByteArray) {
        // Set for every frame, even one too short to dispatch, so any traffic keeps the keep-alive
        // going.
        receivedData = true
        isConnected = true
        if (data.size < 10) return
        val opCode = data.copyOfRange(8, 10)
        // The opcode sits in bytes 8–9, after the 8-byte id; unknown opcodes are ignored.
        when {
            opCode.contentEquals(opCodeSalt) -> manageSaltReply(data)
            opCode.contentEquals(opCodeAuthentification) -> manageAuthentificationReply(data)
            opCode.contentEquals(opCodeScreenStatus) -> manageScreenStatusReply(data)
            opCode.contentEquals(opCodeZoneStatus) -> manageZoneStatusReply(data)
            opCode.contentEquals(opCodeFileReply) -> manageFileReply(data)
            opCode.contentEquals(opCodeVersion) -> manageStatuVersionReply(data)
        }
    }

    override fun onErrorOccurred(exception: Exception) {
        listener?.onErrorOccured(exception)
    }

    override fun onStopListening() {
        isConnected = false
    }

    /**
     * Clears both flags, as a failed keep-alive check does, before telling the listener.
     */
    override fun onDisconnect() {
        isConnected = false
        isAuthenticated = false
        listener?.onDeviceDisconnected()
    }
    //endregion

    override fun toString(): String = "$type $name $serial ${inetAddress?.hostAddress ?: ipString}:$port"

    companion object {
        private const val LOG_TAG = "Device"
        const val DEBUGGING_ENABLED = false
        const val DATA_DEBUGGING_ENABLED = false
        const val SCENE_DEBUGGING_ENABLED = false
        /**
         * Read after every successful login.
         */
        const val SHOW_FILE = "Show1/show_map.xml"
        private const val LOGIN = "remote"
        /**
         * LOGIN is zero-padded to this length inside the login message.
         */
        private const val LOGIN_LENGTH = 32
        private const val FILE_PATH_LENGTH = 32
        /**
         * Chunk size asked for in each file request.
         */
        private const val FILE_DATA_LENGTH = 512
        private const val ALIVE_PERIOD_MS = 10000L
    }
}

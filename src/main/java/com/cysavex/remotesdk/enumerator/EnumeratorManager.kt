/*
 * Finds devices on the local network over UDP. A run sends three 14-byte poll packets, each
 * starting with a different 8-byte identifier, to the subnet broadcast, the global broadcast and
 * each given static IP, for up to 11 rounds 250 ms apart. Replies come back through this same
 * object's UdpListener callbacks, where onReceiveData picks a parser by the reply's first 8 bytes
 * and passes each built Device to the listener held in enumerationListener. That field is state
 * shared by the sending thread and the receive path. Runs started through enumerate execute on an
 * AsyncTask and are serialized by enumerationLock, so a second run waits for the first to finish.
 */
package com.cysavex.remotesdk.enumerator

import android.os.AsyncTask
import android.util.Log

import com.cysavex.remotesdk.devices.DeviceType
import com.cysavex.remotesdk.devices.models.Device
import com.cysavex.remotesdk.devices.models.Dina
import com.cysavex.remotesdk.devices.models.Dina2
import com.cysavex.remotesdk.devices.models.Siudi10
import com.cysavex.remotesdk.devices.models.Siudi11A
import com.cysavex.remotesdk.devices.models.Siudi11B
import com.cysavex.remotesdk.devices.models.Siudi11D
import com.cysavex.remotesdk.devices.models.Siudi7
import com.cysavex.remotesdk.devices.models.Stick2
import com.cysavex.remotesdk.devices.models.Stick3
import com.cysavex.remotesdk.devices.models.Stick5
import com.cysavex.remotesdk.network.NetworkUtils
import com.cysavex.remotesdk.network.SocketManager
import com.cysavex.remotesdk.network.UdpListener

import java.net.InetAddress
import java.net.SocketException
import java.net.UnknownHostException
import java.nio.ByteBuffer
import java.util.Arrays
import java.util.concurrent.locks.ReentrantLock

object EnumeratorManager : UdpListener {

    /**
     * Integer.getInteger reads the system property remotesdk.udpPort as a decimal integer and uses
     * 2430 when it is absent or not a number; the same port opens the socket and is handed to the
     * Stick2 and Siudi7 devices built from replies.
     */
    var enumPort: Int = Integer.getInteger("remotesdk.udpPort", 2430)

    /**
     * Destinations of the polls besides the static IPs: the global broadcast and the subnet
     * broadcast (null = computed by NetworkUtils). Settings, so that runs and tests can point them
     * at this machine (system properties remotesdk.broadcastIp, remotesdk.subnetBroadcastIp).
     */
    var broadcastIp: String = System.getProperty("remotesdk.broadcastIp", "255.255.255.255")
    var subnetBroadcastIp: String? = System.getProperty("remotesdk.subnetBroadcastIp")
    /**
     * Held for a whole run started through enumerate, so overlapping calls queue up; a direct call
     * to enumeration takes no lock.
     */
    private val enumerationLock = ReentrantLock()
    /**
     * Set at the start of each run and never cleared, so replies that arrive after onEnumerateEnd,
     * or during a later run, go to the most recently stored listener.
     */
    private var enumerationListener: EnumeratorListener? = null
    /**
     * Each identifier below is 8 bytes, which fixes the layout shared by polls and replies:
     * identifier in bytes 0-7, op code in bytes 8-9.
     */
    private val deviceId = byteArrayOf(0x4c, 0x53, 0x41, 0x47, 0x5f, 0x41, 0x4c, 0x4c)
    private val stick2Id = byteArrayOf(0x53, 0x74, 0x69, 0x63, 0x6b, 0x5f, 0x55, 0x31)
    private val siudi7Id = byteArrayOf(0x53, 0x69, 0x75, 0x64, 0x69, 0x5f, 0x37, 0x42)
    private val opCodeEnumerate = byteArrayOf(0x00, 0x00)
    private val xhlVersion = byteArrayOf(0x00, 0x00, 0x00, 0x00)

    // Poll reply
    private val opCodePollReply = byteArrayOf(-55, 0x00)
    /**
     * createDevice builds a device only when a reply's bytes 8-9 equal this array or the one
     * above; -55 is the signed form of the byte 0xC9.
     */
    private val opCodePollReply2 = byteArrayOf(0x01, 0x00)

    /**
     * Runs one enumeration off the calling thread; params must hold the listener at index 0 and
     * the static IP list at index 1, and the casts throw ClassCastException otherwise.
     */
    private class EnumerateProcess : AsyncTask<Any, Void, Void>() {
        override fun doInBackground(vararg params: Any): Void? {
            val enumeratorListener = params[0] as EnumeratorListener
            val staticIpList = params[1] as ArrayList<String>


            try {
                // Waits for any run in progress. An interrupt while waiting, or during a 250 ms
                // sleep inside enumeration, ends up here as onEnumerationError without
                // onEnumerateEnd being called.
                enumerationLock.lockInterruptibly()
                enumeration(enumeratorListener, staticIpList)
            } catch (e: InterruptedException) {
                enumeratorListener.onEnumerationError(e)
            } finally {
                // The guard is needed because the lock is not held when lockInterruptibly itself
                // was interrupted, and unlocking an unheld ReentrantLock throws
                // IllegalMonitorStateException.
                if (enumerationLock.isHeldByCurrentThread)
                    enumerationLock.unlock()
            }
            return null
        }
    }

    /**
     * Builds the 14-byte poll: 8-byte identifier, 2-byte op code, then 4 zero bytes; each call
     * returns a fresh array.
     */
    private fun dataEnumerate(): ByteArray {
        val data2 =
            ByteArray(deviceId.size + opCodeEnumerate.size + xhlVersion.size)

        System.arraycopy(deviceId, 0, data2, 0, deviceId.size)
        System.arraycopy(opCodeEnumerate, 0, data2, deviceId.size, opCodeEnumerate.size)
        System.arraycopy(
            xhlVersion,
            0,
            data2,
            deviceId.size + opCodeEnumerate.size,
            xhlVersion.size
        )
        val data = ByteArray(data2.size)
        var index = 0
        for (b in data2) {
            data[index] = b
            index++
        }
        return data
    }

    /**
     * Same 14-byte layout as dataEnumerate, with stick2Id as the first 8 bytes.
     */
    private fun dataStick2Enumerate(): ByteArray {
        val data2 =
            ByteArray(stick2Id.size + opCodeEnumerate.size + xhlVersion.size)

        System.arraycopy(stick2Id, 0, data2, 0, stick2Id.size)
        System.arraycopy(opCodeEnumerate, 0, data2, stick2Id.size, opCodeEnumerate.size)
        System.arraycopy(
            xhlVersion,
            0,
            data2,
            deviceId.size + opCodeEnumerate.size,
            xhlVersion.size
        )
        val data = ByteArray(data2.size)
        var index = 0
        for (b in data2) {
            data[index] = b
            index++
        }
        return data
    }

    /**
     * Same 14-byte layout as dataEnumerate, with siudi7Id as the first 8 bytes.
     */
    private fun dataSuidi7Enumerate(): ByteArray {
        val data2 =
            ByteArray(siudi7Id.size + opCodeEnumerate.size + xhlVersion.size)

        System.arraycopy(siudi7Id, 0, data2, 0, siudi7Id.size)
        System.arraycopy(opCodeEnumerate, 0, data2, siudi7Id.size, opCodeEnumerate.size)
        System.arraycopy(
            xhlVersion,
            0,
            data2,
            deviceId.size + opCodeEnumerate.size,
            xhlVersion.size
        )
        val data = ByteArray(data2.size)
        var index = 0
        for (b in data2) {
            data[index] = b
            index++
        }
        return data
    }

    /**
     * Returns at once; found devices, errors and the end of the run reach the listener later.
     */
    fun enumerate(listener: EnumeratorListener, staticIpList: ArrayList<String>) {
        EnumerateProcess().execute(listener, staticIpList)
    }

    @Throws(InterruptedException::class)
    fun enumeration(enumeratorListener: EnumeratorListener, staticIpList: ArrayList<String>) {
        val enumerateData = dataEnumerate()
        val enumerateDataStick2= dataStick2Enumerate()
        val enumerateDataSuidi7= dataSuidi7Enumerate()

        // Falls back to the global broadcast address if the subnet broadcast is unknown
        val broadcastSubnetIp: String = try {
            // A preset subnetBroadcastIp skips NetworkUtils. After a SocketException the error is
            // reported but the run continues, so the subnet sends also go to broadcastIp and each
            // poll reaches that address twice per round.
            subnetBroadcastIp ?: NetworkUtils.getBroadcastSubNetIp()
        } catch (e: SocketException) {
            enumeratorListener.onEnumerationError(e)
            broadcastIp
        }

        // Stored before the first send so that replies to this run's polls find the listener.
        enumerationListener = enumeratorListener
        // i counts rounds: it is 1 during the first round, and the loop exits once it reaches 11,
        // giving 11 rounds.
        var i = 0

        do {
            // A null socket ends the loop at once. This object is passed as the UdpListener, so
            // replies are handed to onReceiveData.
            val udpInterface = SocketManager.getUDPSocket(enumPort, this) ?: break
            i++

            Log.i("info", "enumerate " + i)
            run {
                // Connection problems are only reported; neither check skips listen or the sends
                // below.
                if (udpInterface.isClosed() && !udpInterface.connect()) {
                    enumerationListener?.onEnumerationError(Exception("errorSocket not connected"))
                }

                if (udpInterface.isClosed()) {
                    enumerationListener?.onEnumerationError(Exception("error socket close"))
                }
                udpInterface.listen()

                // Each round sends six broadcast packets: the three polls to each of the two
                // broadcast addresses.
                try {
                    udpInterface.sendData(
                        InetAddress.getByName(broadcastSubnetIp),
                        enumerateData,
                        false
                    )
                    udpInterface.sendData(
                        InetAddress.getByName(broadcastIp),
                        enumerateData,
                        false
                    )

                    // Stick2
                    udpInterface.sendData(
                        InetAddress.getByName(broadcastSubnetIp),
                        enumerateDataStick2,
                        false
                    )

                    udpInterface.sendData(
                        InetAddress.getByName(broadcastIp),
                        enumerateDataStick2,
                        false
                    )

                    // Siudi7
                    udpInterface.sendData(
                        InetAddress.getByName(broadcastSubnetIp),
                        enumerateDataSuidi7,
                        false
                    )

                    udpInterface.sendData(
                        InetAddress.getByName(broadcastIp),
                        enumerateDataSuidi7,
                        false
                    )
                    // An unresolvable static IP is reported and skipped. The remaining static IPs
                    // are still probed and the 250 ms pause still happens.
                    for (str in staticIpList) {
                        try {
                            // Each static address gets the same three polls and is resolved again
                            // for every send.
                            udpInterface.sendData(InetAddress.getByName(str), enumerateData, false)
                            udpInterface.sendData(InetAddress.getByName(str), enumerateDataStick2, false)

                            udpInterface.sendData(InetAddress.getByName(str), enumerateDataSuidi7, false)
                        } catch (e: UnknownHostException) {
                            enumerationListener?.onEnumerationError(Exception("error sendData"))
                        }
                    }

                    // Spaces the rounds 250 ms apart; an InterruptedException here leaves
                    // enumeration without calling onEnumerateEnd.
                    Thread.sleep(250)

                } catch (e: UnknownHostException) {
                    // An unresolvable broadcast address skips the rest of the round, including the
                    // static IPs and the pause, so such rounds run back to back.
                    enumerationListener?.onEnumerationError(Exception("error sendData"))
                }

            }

        } while (i <= 10)
         enumerationListener?.onEnumerateEnd()

    }

    /**
     * Socket errors and closes are ignored here; the enumeration loop notices a closed socket only
     * through isClosed in the next round.
     */
    override fun onErrorOccured(e: Exception) {}
    override fun onUDPSocketClose() {}
    override fun onListenIsReady() {}
    override fun onConnectionSuccess() {}
    override fun onConnectionFailed(exception: Exception) {}

    /**
     * Parses one reply. Nothing removes duplicates, so a device that answers several of the 11
     * rounds is passed to addDevice once per parsed reply.
     */
    override  fun onReceiveData(inetAddress: InetAddress, data: ByteArray) {
        // Device type (bytes 0-7) and op code (bytes 8-9) are required
        if (data.size < 10) {
            return
        }
        val deviceTypeBytes = data.copyOfRange(0, 8)
        val deviceType = String(deviceTypeBytes)

        // The name is the 11 bytes 10-20, decoded with the platform default charset like the type;
        // replies of 20 bytes or fewer get an empty name.
        val deviceNameBytes = if (data.size > 20) data.copyOfRange(10, 21) else byteArrayOf()
        val deviceName = String(deviceNameBytes)

        var newDevice: Device? = null
        // Stick2 and Siudi7 replies are matched by identifier alone; only createDevice checks the
        // op code in bytes 8-9.
        if (java.util.Arrays.equals(deviceTypeBytes, stick2Id)) {

                newDevice = createStick2(data, inetAddress, deviceName)


        }else if(java.util.Arrays.equals(deviceTypeBytes, siudi7Id)){
            newDevice =createSiudi7(data,inetAddress, deviceName)
        } else {
            newDevice = createDevice(data, deviceTypeBytes, inetAddress, deviceName)
        }

        if (newDevice != null) {
            enumerationListener?.addDevice(newDevice)
        }
    }

    /**
     * Needs at least 34 bytes. The two leading zero bytes make the port unsigned: request[32]=0x30
     * and request[33]=0x79 give 0x7930 = 31024, which passes the check, while a value of 31000 or
     * less yields null.
     */
    private fun createStick2(request: ByteArray, inetAddress: InetAddress, name: String): Stick2? {
        if (request.size > 33) {

            // Serial port from bytes 32-33, little-endian
            val portNumberAsBytes = byteArrayOf(0, 0, request[33], request[32])
                val serialPort= ByteBuffer.wrap(portNumberAsBytes).int
              if (serialPort >31000) {
                  val newStick2 = Stick2(name, inetAddress, enumPort, serialPort)
                  return newStick2
                }

            }

        return null
    }

    /**
     * Needs at least 44 bytes. Bytes 0x10, 0x27, 0x00, 0x00 at positions 36-39 give 10000; the int
     * is signed, so a byte of 0x80 or above at position 39 gives a negative value.
     */
    private fun createSiudi7(request: ByteArray, inetAddress: InetAddress, name: String): Siudi7? {
        if (request.size > 43) {

            // Value from bytes 36-39, little-endian
            val portNumberAsBytes = byteArrayOf(request[39], request[38], request[37], request[36])
            val serialPort= ByteBuffer.wrap(portNumberAsBytes).int
            return Siudi7(name, inetAddress,enumPort, serialPort)

        }

        return null
    }

    /**
     * Returns null unless the op code matches a poll reply, the reply has at least 58 bytes and
     * its type string equals one of the eight DeviceType values checked below.
     */
    private fun createDevice(request: ByteArray, type: ByteArray, inetAddress: InetAddress, name: String): Device? {
        var newDevice: Device? = null
        val deviceSubType: Short
        val firmwareCode: Short
        // The reply has at least 10 bytes here, because onReceiveData drops shorter ones.
        val byteOpCode = byteArrayOf(request[8], request[9])
        Log.i("enumerattion", ""+request)
        if (java.util.Arrays.equals(byteOpCode, opCodePollReply) || Arrays.equals(byteOpCode, opCodePollReply2)) {
            if (request.size > 57) {
                // Obtain serial number
                val serialNumberAsBytes = byteArrayOf(request[39], request[38], request[37], request[36])
                val serialNumber = ByteBuffer.wrap(serialNumberAsBytes).int
                // Bytes 56-57 and 30-31 are little-endian signed shorts; the port is taken unsigned.
                deviceSubType = ByteBuffer.wrap(byteArrayOf(request[57], request[56])).short
                firmwareCode= ByteBuffer.wrap(byteArrayOf(request[31], request[30])).short
                // Create corresponding device
                val typeString = String(type)
               if (typeString == DeviceType.Stick_3A.deviceType) {
                    // Masking with 0xFFFF undoes sign extension: bytes 0xFF, 0xFF at positions
                    // 56-57 read as the short -1 and are passed on as 65535.
                    newDevice = Stick3(name, inetAddress, deviceSubType.toInt() and 0xFFFF, serialNumber)
                }
                 else if (typeString ==DeviceType.Stick_5A.deviceType) {
                    newDevice = Stick5(name, inetAddress, deviceSubType.toInt() and 0xFFFF, serialNumber)
                }
               else if (typeString ==DeviceType.SIUDI10A.deviceType) {
                    newDevice = Siudi10(name, inetAddress, deviceSubType.toInt() and 0xFFFF, serialNumber)
                }
               else if (typeString ==DeviceType.Dina__1A.deviceType) {
                   newDevice = Dina(name,inetAddress, deviceSubType.toInt() and 0xFFFF, serialNumber)
               }
               else if (typeString ==DeviceType.Dina__2A.deviceType) {
                   newDevice = Dina2(name,inetAddress, deviceSubType.toInt() and 0xFFFF, serialNumber)
               }
               else if (typeString ==DeviceType.Siudi11A.deviceType) {

                   newDevice = Siudi11A(name,inetAddress, deviceSubType.toInt() and 0xFFFF, serialNumber)

               }else if(typeString ==DeviceType.Siudi11B.deviceType){

                   newDevice = Siudi11B(name,inetAddress, deviceSubType.toInt() and 0xFFFF, serialNumber)
               }
               else if(typeString ==DeviceType.Siudi11D.deviceType){
                   newDevice = Siudi11D(name,inetAddress, deviceSubType.toInt() and 0xFFFF, serialNumber)
               }

                if (newDevice != null) {
                    // firmwareCode is signed and divided by 100: bytes 0xCD, 0x00 at positions
                    // 30-31 give 205 and version 2.05, and a code above 32767 reads as negative.
                    val version= (firmwareCode).toFloat()/100
                    Log.i("firmware v","enume"+version)
                    newDevice.firmwareVersion=version
                }

            }
        }

        return newDevice
    }




}

package com.gartaro.mobileappkit.remote.devices

import com.gartaro.mobileappkit.remote.messages.ARXMessage
import com.gartaro.mobileappkit.remote.messages.PollRXMessage
import com.gartaro.mobileappkit.remote.messages.Stick1PollRXMessage
import com.gartaro.mobileappkit.utils.Logger
import java.net.InetAddress

/** Device creator. */
object DeviceCreator {
    /** Create a device from the specified parameters.
     *
     * @param deviceIdentifier DeviceIdentifier from the RX message.
     * @param version Firmware version.
     * @param name Name as advertised in the RX message.
     * @param serialNumber Serial number.
     * @param address IP address from the RX message.
     * @param tcpPort TCP port from the RX message if available. If this is null but the device type
     * is either a software device (TCP) or a generic stream device (TCP) the creation fails.
     * @param password Password of the device, required if the device type is STICK1*.
     * @return The device created or null if an error occurred.
     */
    fun createDevice(deviceIdentifier: DeviceIdentifier, version: Int, name: String,
                     serialNumber: Int, address: InetAddress, tcpPort: Int? = null, password: String? = null) : ADevice? {
        // Stays null for an unknown type or a failed construction, so the caller gets null rather
        // than an exception.
        var device: ADevice? = null
        try {
            val deviceType = DeviceType.from(deviceIdentifier, serialNumber)
            if (deviceType != null) {
                when (deviceType) {
                    // Every DeviceType constant has a branch here. Each device class needs a
                    // different optional argument.
                    DeviceType.STICK1A, DeviceType.STICK1B, DeviceType.STICK1C -> {
                        // password!! throws when no password was given. The catch below logs it
                        // and the method returns null.
                        device = Stick1(deviceType, name, serialNumber, version, address,
                                password!!)
                    }
                    DeviceType.STICK3, DeviceType.STICK5A, DeviceType.SIUDI10A, DeviceType.SIUDI10B,
                    DeviceType.SIUDI7, DeviceType.DINA1A, DeviceType.SIUDI11A, DeviceType.SIUDI11B,
                    DeviceType.SIUDI11D, DeviceType.DINA2A -> {
                        // tcpPort!! throws when no port was given. The catch below turns that into
                        // a logged null result.
                        device = GenericStreamDevice(deviceType, name, serialNumber, version, address, tcpPort!!)
                    }
                    DeviceType.DASLIGHT -> {
                        device = Daslight(deviceType, name, serialNumber, version, address, tcpPort!!)
                    }
                    DeviceType.SUNLITE -> {
                        device = Sunlite(deviceType, name, serialNumber, version, address, tcpPort!!)
                    }
                }
            } else {
                Logger.logE(LOG_TAG, "Unable to determine device type for' $deviceIdentifier / " +
                    serialNumber.toString())
            }
        } catch (throwable: Throwable) {
            Logger.logE(LOG_TAG, "Unable to create device $deviceIdentifier / $serialNumber / " +
                name, throwable)
        }
        return device
    }

    /** Create a device from the specified message.
     *
     * @param rxMessage The message containing the device data. It should be either a Stick1PollRX
     * or (a child of) a PollRX.
     * @return The device created or null if an error occurred.
     */
    fun createDeviceFromMessage(rxMessage: ARXMessage) : ADevice? {
        var device: ADevice?
        when (rxMessage) {
            is Stick1PollRXMessage -> {
                // sourceAddress!! runs outside createDevice's try. A message with no source
                // address throws to the caller instead of returning null.
                device = createDevice(rxMessage.deviceIdentifier, rxMessage.version, rxMessage.name,
                    rxMessage.serialNumber, rxMessage.sourceAddress!!, password = rxMessage.password)
            }
            is PollRXMessage -> {
                device = createDevice(rxMessage.deviceIdentifier, rxMessage.firmwareVersion,
                    rxMessage.stickName, rxMessage.serialNumber, rxMessage.sourceAddress!!,
                    tcpPort = rxMessage.tcpPort)
            }
            else -> {
                // Any other message type gives null without logging.
                device = null
            }
        }
        return device
    }

    /** Log tag. */
    const val LOG_TAG: String = "DeviceCreator"
}

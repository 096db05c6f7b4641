package com.cysavex.remotesdk.devices

import com.cysavex.remotesdk.devices.models.Device
import java.util.ArrayList

interface DeviceManager {
    fun authenticateDevice(password: String)
    fun enumerate(staticIpList: ArrayList<String>)

    fun getEnumerateDevices(): List<Device>
    fun connectDevice(device: Device)
    fun reconnectDevice(device: Device)
    /**
     * An index of -1 releases the current device; any other value must be a valid position in the
     * device list.
     */
    fun manageConnectionDevice(indexDevice: Int)
    fun setListener(newDeviceListener: DeviceListener)
    fun disconnectDevice(device: Device?)
    fun addDeviceInList(device: Device)
    fun setCurrentDevice(device: Device?)
    fun removeAllDevices()
    fun getCurrentDevice() : Device?
    fun getDevicesList() : List<Device>
}

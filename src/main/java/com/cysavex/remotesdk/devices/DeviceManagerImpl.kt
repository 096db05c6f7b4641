/*
 * Keeps the list of discovered devices and one selected device, and moves the single
 * DeviceListener onto whichever device is selected, so only that device reports to it. Discovery
 * runs through EnumeratorManager, which calls back into addDevice and onEnumerateEnd. Changing the
 * selection detaches and disconnects the previous device before the new one is connected.
 * setListener has to run before setCurrentDevice, manageConnectionDevice or onEnumerateEnd, since
 * they read the lateinit listener.
 */
package com.cysavex.remotesdk.devices

import android.util.Log
import com.gartaro.mobileappkit.utils.Logger
import com.cysavex.remotesdk.devices.models.Device
import com.cysavex.remotesdk.enumerator.EnumeratorListener
import com.cysavex.remotesdk.enumerator.EnumeratorManager
import java.util.ArrayList

class DeviceManagerImpl : DeviceManager, EnumeratorListener{

    var deviceSelected: Device? = null

    var devices: MutableList<Device> = mutableListOf()
    private lateinit var deviceListener: DeviceListener

    override fun setListener(newDeviceListener: DeviceListener) {
        this.deviceListener = newDeviceListener
        this.deviceSelected?.listener =  newDeviceListener
    }

    override fun addDeviceInList(newDevice : Device) {
        // Devices are unique by serial, and a device with serial 0 is never listed; if serial 12
        // is already listed, a second device with serial 12 is dropped.
        val test = devices.any{ it.serial == newDevice.serial}
        Log.i("live add","$newDevice $test");
        if (!test && newDevice.serial != 0)  devices.add(newDevice)
    }

    override fun setCurrentDevice(device : Device?){
        // The old selection stops reporting before the new one is chosen.
        if(deviceSelected?.serial != null) deviceSelected!!.listener = null
        if(device == null) {
            deviceSelected = device
            return
        }
        // A listed device with the same serial wins over the passed object, so a fresh Device
        // built for a known serial selects the listed instance instead.
        var knownDevice=devices.find { it.serial==device.serial }
        Log.i("live setDevice","$device $knownDevice" );
        if(knownDevice==null)
        {
            devices.add(device)
            deviceSelected=device
        }
        else{
            deviceSelected=knownDevice
        }
        deviceSelected?.listener = deviceListener
    }

    override fun enumerate(staticIplist:ArrayList<String>) {
        // The selected device stays connected through a new enumeration, but it leaves the list
        // until the enumerator adds it again.
        devices.forEach{
            Log.i("edit clear device","$it ${deviceSelected}");
            if(it!=deviceSelected) it.disconnect()
        }
        devices.clear()
        EnumeratorManager.enumerate(this,staticIplist)

    }

    override fun onEnumerationError(e: Exception) {
        Log.e("onEnumerationError : ","${e.message}")
    }

    override fun addDevice(newDevice: Device) {
        this.addDeviceInList(newDevice)
    }

    override fun onEnumerateEnd() {
        deviceListener.onEnumerateEnd()
    }

    override fun removeAllDevices(){
        Log.i("live","removeAllDevices")
        deviceSelected?.let { selected ->
            selected.listener = null
            // This is an identity check: a selected device that is still listed is disconnected by
            // the loop below, so it is only disconnected here when it is absent from the list.
            if (devices.none { it === selected }) selected.disconnect()
        }
        deviceSelected = null
        devices.forEach{
            it.disconnect()
        }
        devices.clear()
    }

    override fun manageConnectionDevice(indexDevice: Int) {
        // -1 releases the current device, any other index selects and connects that device
        if (indexDevice == -1) {
            // The selected device and every listed device with its serial are detached and
            // disconnected, then the selection is cleared.
            deviceSelected?.let { selected ->
                selected.listener = null
                selected.disconnect()
                devices.forEach {
                    if (it !== selected && it.serial == selected.serial) {
                        it.listener = null
                        it.disconnect()
                    }
                }
                deviceSelected = null
            }
        } else {
            deviceSelected?.let {
                it.listener = null
                it.disconnect()
            }
            // An index other than -1 that lies outside the list throws here, after the previous
            // device has already been disconnected.
            deviceSelected = devices[indexDevice]
            deviceSelected?.listener =  deviceListener
            devices[indexDevice].connect()
        }

    }

    override fun connectDevice(device: Device){
        Logger.logD(LOG_TAG, "connectDevice( device = $device )", null, true)
        // Devices that are already authenticated are left as they are.
        if (!device.isAuthenticated) {
            device.connect()
        }
    }

    override fun reconnectDevice(device: Device){
        Log.d("DeviceManagerImpl", "reconnectDevice( device = $device )")
        if (!device.isAuthenticated) {
            device.reconnect()
        }
    }

    override fun disconnectDevice(device : Device?) {
        device?.disconnect()
    }

    override fun authenticateDevice(password: String) {
        deviceSelected?.let{
            it.authenticate(password)
        }
    }

    override fun getCurrentDevice(): Device? {
        return deviceSelected
    }

    override fun getDevicesList(): MutableList<Device> {
        // Both getters return the live list itself, so changes made by callers show up here, and
        // enumerate clears what they hold.
        return devices
    }

    override fun getEnumerateDevices(): MutableList<Device> {
        return devices
    }

    enum class StatusDevice {
        DISCONNECTED,
        CONNECTED,
        ERROR,
        NO_DEVICE
    }

    companion object {
        private const val LOG_TAG = "DeviceManagerImpl"
    }
}

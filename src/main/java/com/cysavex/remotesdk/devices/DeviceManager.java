/*
 * Declares device discovery and connection: enumerate searches, also trying a list of static IP
 * strings, and getEnumerateDevices returns the results. Other calls connect, reconnect,
 * authenticate or disconnect devices and report events to the DeviceListener given to setListener.
 */
package com.cysavex.remotesdk.devices;

import com.cysavex.remotesdk.devices.models.Device;
import java.util.ArrayList;
import java.util.List;

// Java interface: its callers use both the getX() and the property form
public interface DeviceManager {
    void authenticateDevice(String password);
    void enumerate(ArrayList<String> staticIpList);

    List<Device> getEnumerateDevices();
    void connectDevice(Device device);
    void reconnectDevice(Device device);
    void manageConnectionDevice(int indexDevice);
    void setListener(DeviceListener newDeviceListener);
    void disconnectDevice(Device device);
    void addDeviceInList(Device device);
    void setCurrentDevice(Device device);
    void removeAllDevices();
    /**
     * May return null, so callers must handle there being no current device.
     */
    @androidx.annotation.Nullable Device getCurrentDevice();
    List<Device> getDevicesList();
}

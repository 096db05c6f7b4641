package com.gartaro.mobileappkit.remote.devices

import java.net.InetAddress

/**
 * DeviceCreator uses this for the controller types that connect over a TCP stream. The caller must
 * supply a non-null port.
 */
class GenericStreamDevice(type: DeviceType, name: String, serialNumber: Int, version: Int,
                          address: InetAddress, tcpPort: Int) : AStreamDevice(type, name,
    serialNumber, version, address, tcpPort) {
    /** Authentication device identifier.
     *
     * Note that this must be the same device identifier of the authentication module but for some
     * devices there are different ones.
     */
    override val authenticationDeviceIdentifier: DeviceIdentifier =
            when (type) {
                // Only these five types authenticate under LSAG_ALL. Any other type uses its own
                // identifier, so STICK3 uses STICK_3A.
                DeviceType.DINA1A, DeviceType.DINA2A, DeviceType.SIUDI11A, DeviceType.SIUDI11B,
                DeviceType.SIUDI11D -> {
                    // These devices share the same authentication module.
                    DeviceIdentifier.LSAG_ALL
                }
                else -> {
                    type.deviceIdentifier
                }
            }

    companion object {
        /** Log tag. */
        const val LOG_TAG: String = "GenericStreamDevice"
    }


}

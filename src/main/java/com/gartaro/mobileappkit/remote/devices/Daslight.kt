/*
 * Daslight software instance that DeviceCreator builds for DeviceType.DASLIGHT; it adds only a log
 * tag to ASoftwareInstance.
 */
package com.gartaro.mobileappkit.remote.devices

import java.net.InetAddress

/** Daslight software instance */
class Daslight : ASoftwareInstance {
    /**
     * Forwards every argument unchanged; DeviceCreator asserts that tcpPort is not null before
     * calling.
     */
    constructor(type: DeviceType, name: String, serialNumber: Int, version: Int,
                address: InetAddress, tcpPort: Int) :
            super(type, name, serialNumber, version, address, tcpPort)

    companion object {
        /** Log tag. */
        const val LOG_TAG: String = "Daslight"
    }

}

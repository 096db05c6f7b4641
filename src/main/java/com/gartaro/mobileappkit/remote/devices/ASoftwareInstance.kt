package com.gartaro.mobileappkit.remote.devices

import java.net.InetAddress

/**
 * Software Support ADevice Abstract Class
 *
 * A stream device which requires no authentication, alive, quit or multiple-request handling,
 * and whose instances are identified by type and address.
 */

abstract class ASoftwareInstance (
    type: DeviceType,
    name: String,
    serialNumber: Int,
    version: Int,
    address: InetAddress,
    tcpPort : Int
) : AStreamDevice(type, name, serialNumber, version, address, tcpPort) {

    companion object {
        const val LOG_TAG = "ASoftwareInstance"
    }

    //*** Applicable overides for this type of device...
    override val requiresAuthenticationExchange : Boolean = false
    override val requiresTCPAliveMessage: Boolean = false
    override val requiresQuitMessage: Boolean = false
    override val requiresMultipleRequestsPerFile: Boolean = false
    override val fileRequestRequiresDataPadding: Boolean = false

    // Override equality comparator for ASoftwareInstance derivatives based on type and address...
    override fun equals(other: Any?): Boolean {
        // Only another ASoftwareInstance can match, so a plain ADevice with the same address is
        // never equal here.
        val matchDevice = other as? ASoftwareInstance
        if (matchDevice == null) return false
        // Type and IP address must match ...
        return ((matchDevice.type == this.type) && (matchDevice.address == this.address))
    }

    // Hash code consistent with equality, based on type and address...
    override fun hashCode(): Int {
        return 31 * type.hashCode() + address.hashCode()
    }
}

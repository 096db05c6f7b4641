package com.gartaro.mobileappkit.remote.devices

import java.net.InetAddress

/**
 * Abstract packet device class which forms the base class of all packet-based (as opposed to streamed)
 * remote control network devices.
 */

abstract class APacketDevice(
    type: DeviceType,
    name: String,
    serialNumber: Int,
    version: Int,
    address: InetAddress
) : ADevice (type, name, serialNumber, version, address) {

    companion object {
        const val LOG_TAG = "APacketDevice"
    }


    //*** Applicable overides for this type of device...
    override val requiresAuthenticationExchange : Boolean = false
    override val requiresTCPAliveMessage: Boolean = false

    override fun toFriendlyString() : String {
        // Packet devices add no fields beyond the base description.
        return buildFriendlyString("")
    }
}

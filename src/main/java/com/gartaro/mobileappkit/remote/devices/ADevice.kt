package com.gartaro.mobileappkit.remote.devices

import java.net.InetAddress

/**
 * Abstract device class which forms the base class of all the remote control network devices.
 */

abstract class ADevice(
    val type: DeviceType,
    val name: String,
    val serialNumber: Int,
    var version: Int,
    var address: InetAddress
) {

    companion object {
        const val LOG_TAG = "ADevice"
    }

    //*** Abstract properties ***
    abstract val requiresAuthenticationExchange : Boolean
    abstract val requiresTCPAliveMessage : Boolean

    //*** Surfaces with 'concrete' class defaults...
    open val requiresQuitMessage : Boolean = true
    open val requiresMultipleRequestsPerFile : Boolean = true
    open val fileRequestRequiresDataPadding : Boolean = true

    // Return whether the device is part of the given set...
    fun isInSet (searchDeviceSet : DeviceSet) : Boolean {
        return type.isInSet(searchDeviceSet)
    }

    val deviceIdentifier : DeviceIdentifier
        get() = type.deviceIdentifier

    /**
     * Open so that a subclass can authenticate under an identifier other than its type's. By
     * default the two are the same.
     */
    open val authenticationDeviceIdentifier : DeviceIdentifier
        get() = deviceIdentifier

    val supportsVariableFileResponseMessages : Boolean
        get() = deviceIdentifier.supportsVariableFileResponseMessages

    val ipAddress : String
        get() = address.hostAddress

    abstract fun toFriendlyString() : String

    /**
     * customString is inserted just before the closing brace, so each of its lines must end with a
     * newline.
     */
    protected fun buildFriendlyString(customString : String) : String   {
        return "{\n" +
                "  type         : $type\n" +
                "  name         : $name\n" +
                "  serialNumber : $serialNumber\n" +
                "  version      : $version\n" +
                "  address      : ${address.hostAddress}\n" +
                "$customString" +
                "}"
    }

    // Return name and IP address
    fun nameAndAddress() : String {
        return "$name @ $ipAddress"
    }

    // Override equality comparator for ADevices...
    override fun equals(other : Any?) : Boolean {
        // Null and non-ADevice values are never equal.
        val matchDevice = other as? ADevice
        if (matchDevice == null) return false

        // Both serial number and address must match...
        return ((matchDevice.serialNumber == serialNumber) && (matchDevice.address == address))
    }

    override fun hashCode() : Int {
        return 31 * serialNumber + address.hashCode()
    }

    override fun toString(): String {
        return "${type.name} - $name"
    }
}
/**
 * Extension function to filter the Collection of ADevice instances according to the given DeviceType.
 */
fun Collection<ADevice>.filterByType(deviceType : DeviceType): Collection<ADevice> {
    // Returns a new list in the source order. It is empty when nothing matches, and the source is
    // not changed.
    val outputCollection = mutableListOf<ADevice>()
    for (device in this)    {
        if (device.type == deviceType){
            outputCollection.add(device)
        }
    }
    return outputCollection
}

package com.gartaro.mobileappkit.remote.devices

import java.net.InetAddress

/**
 * Takes no TCP port. The password comes from the Stick1 poll RX message and must be non-null.
 */
class Stick1(type: DeviceType, name: String, serialNumber: Int, version: Int,
                        address: InetAddress, private val password: String) :
    APacketDevice(type, name, serialNumber, version, address) {

    /** Return true if the specified password matches the RX one.
     *
     * @param candidatePassword The password to test.
     * @return true if the specified password matches the RX one, false otherwise.
     */
    fun passwordIsValid(candidatePassword: String?) : Boolean {
        // A null candidate is compared as an empty string. The comparison is exact and
        // case-sensitive.
        return (candidatePassword ?: "") == this.password
    }

    /** Return a friendly string describing the device if possible.
     *
     * @return A friendly string describing the device if possible.
     */
    override fun toFriendlyString() : String {
        return super.buildFriendlyString("")
    }

    companion object {
        /** Log tag. */
        const val LOG_TAG: String = "StickU1"
    }
}

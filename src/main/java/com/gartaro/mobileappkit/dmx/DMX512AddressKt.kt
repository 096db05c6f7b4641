@file:JvmName("DMX512AddressKt")

package com.gartaro.mobileappkit.dmx

/**
 * @param soughtAddress  The address that the function is finding the closest address to
 * @param inSameUniverse If true, addresses outside the universe of [soughtAddress] are ignored
 * @return               The closest address to soughtAddress value
 */
fun Collection<DMX512Address>.findClosest(
    soughtAddress: DMX512Address,
    inSameUniverse: Boolean = false
): DMX512Address? {
    // Stays null for an empty collection, or when every address is filtered out by inSameUniverse.
    var closestAddress: DMX512Address? = null

    if (this.isNotEmpty()) {
        for (address in this) {
            if (!address.inSameUniverseAs(soughtAddress) && inSameUniverse) continue

            // The strict < keeps the earliest of equally distant addresses in iteration order.
            if ((closestAddress == null) || (address.difference(soughtAddress) < closestAddress.difference(soughtAddress)))
                closestAddress = address
        }
    }

    return closestAddress
}

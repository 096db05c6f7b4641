@file:JvmName("ADeviceKt")

package com.gartaro.mobileappkit.remote.devices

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

/*
 * Captures a device collection together with its listener, so invoking this object later delivers
 * exactly that collection to the listener.
 */
package com.gartaro.mobileappkit.remote

import com.gartaro.mobileappkit.remote.devices.ADevice

internal class AgentDevicesDispatch(
    private val onDevicesListener: (devices: Collection<ADevice>) -> Unit,
    private val devices: Collection<ADevice>
) : () -> Unit {

    override fun invoke() {
        onDevicesListener(devices)
    }
}

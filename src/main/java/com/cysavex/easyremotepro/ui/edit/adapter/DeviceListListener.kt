/*
 * Callback for a chosen device, given as its list position.
 */
package com.cysavex.easyremotepro.ui.edit.adapter

interface DeviceListListener {

    fun onDeviceSelected(positionDevice: Int)
}

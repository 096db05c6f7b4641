/*
 * Callbacks through which an enumeration run reports found devices, its end and errors.
 */
package com.cysavex.remotesdk.enumerator

import com.cysavex.remotesdk.devices.models.Device

interface EnumeratorListener {
    fun addDevice(newDevice: Device)
    fun onEnumerateEnd()
    fun onEnumerationError(e: Exception)
}

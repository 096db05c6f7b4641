/*
 * Callbacks delivered to the app for authentication results, errors, updated command values,
 * reconnection, disconnection and the end of enumeration.
 */
package com.cysavex.remotesdk.devices

import com.cysavex.remotesdk.models.Command
import java.util.ArrayList

interface DeviceListener {
    fun onAuthentificationResult(result: Boolean)
    fun onNetworkErrorOccured()
    fun onErrorOccured(e : Exception)

    fun updateValue(commands: ArrayList<Command>?)

    fun onSuccessReconnection()
    fun onDeviceDisconnected();

    fun onEnumerateEnd()
}

/*
 * Dina variant for the Dina__2A model, passing that name up to Dina and overriding the deviceId
 * bytes and type to match.
 */
package com.cysavex.remotesdk.devices.models

import com.cysavex.remotesdk.devices.DeviceType
import java.net.InetAddress

class Dina2(name: String,
            inetAddress: InetAddress?,
            port: Int,
            serial: Int
) : Dina(name, inetAddress, port, serial, "Dina__2A") {

    override var deviceId: ByteArray = "Dina__2A".toByteArray()

    override var type: DeviceType = DeviceType.Dina__2A
}

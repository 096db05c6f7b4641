/*
 * Declares the Siudi11A model as a Dina variant that differs only in its device id bytes and type.
 */
package com.cysavex.remotesdk.devices.models

import com.cysavex.remotesdk.devices.DeviceType

import java.net.InetAddress

class Siudi11A(name: String, inetAddress: InetAddress?, port: Int, serial: Int) : Dina(name, inetAddress, port, serial, "Siudi11A") {

    override var deviceId: ByteArray = "Siudi11A".toByteArray()

    override var type: DeviceType = DeviceType.Siudi11A

}

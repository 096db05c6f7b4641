/*
 * Declares the Siudi11D model as a Dina variant that differs only in its device id bytes and type.
 */
package com.cysavex.remotesdk.devices.models

import com.cysavex.remotesdk.devices.DeviceType

import java.net.InetAddress

class Siudi11D(name: String, inetAddress: InetAddress?, port: Int, serial: Int) : Dina(name, inetAddress, port, serial, "Siudi11D") {

    override var deviceId: ByteArray = "Siudi11D".toByteArray()

    override var type: DeviceType = DeviceType.Siudi11D

}

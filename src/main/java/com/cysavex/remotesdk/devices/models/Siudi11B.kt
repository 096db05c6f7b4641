/*
 * Declares the Siudi11B model as a Dina variant that differs only in its device id bytes and type.
 */
package com.cysavex.remotesdk.devices.models

import com.cysavex.remotesdk.devices.DeviceType

import java.net.InetAddress

class Siudi11B(name: String, inetAddress: InetAddress?, port: Int, serial: Int) : Dina(name, inetAddress, port, serial, "Siudi11B") {

    override var deviceId: ByteArray = "Siudi11B".toByteArray()

    override var type: DeviceType = DeviceType.Siudi11B

}

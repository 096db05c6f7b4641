/*
 * Moshi adapter that works around the plain Device adapter: Moshi first decodes a Device with its
 * own adapter and passes it to fromJson, and it writes whatever toJson returns. On reading, values
 * in the old* fields replace the current ones. The device type then picks a Device subclass built
 * from name, address, port and serial, and ipString and firmwareVersion are copied across
 * afterwards. On writing, ipString is filled from the address when it is empty.
 */
package com.cysavex.remotesdk.models

import android.util.Log
import com.cysavex.remotesdk.devices.DeviceType
import com.cysavex.remotesdk.devices.models.Device
import com.cysavex.remotesdk.devices.models.Dina
import com.cysavex.remotesdk.devices.models.Dina2
import com.cysavex.remotesdk.devices.models.Siudi10
import com.cysavex.remotesdk.devices.models.Siudi11A
import com.cysavex.remotesdk.devices.models.Siudi11B
import com.cysavex.remotesdk.devices.models.Siudi11D
import com.cysavex.remotesdk.devices.models.Siudi7
import com.cysavex.remotesdk.devices.models.Stick2
import com.cysavex.remotesdk.devices.models.Stick3
import com.cysavex.remotesdk.devices.models.Stick5
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class DeviceAdapter {
    @FromJson
    fun fromJson(device: Device): Device {
        // Old-format fields take priority whenever they are present, so JSON carrying both old and
        // new values keeps the old ones.
        if (device.oldIpString != null)
            device.ipString = device.oldIpString
        if (device.oldSerial != null)
            // The null check above does not smart-cast the property, hence the !!, though the
            // value is non-null here.
            device.serial = device.oldSerial!!
        if (device.oldType != null)
            device.type = device.oldType!!

        // Each model has two enum spellings that map to the same class, for example StickKE2 and
        // STICK_KE2 to Stick2, except Dina__2A, which has one. Any other type keeps the decoded
        // Device itself.
        val devicemodelV = when (device.type) {
            DeviceType.StickKE2 -> Stick2(
                device.name,
                device.inetAddress,
                device.port, device.serial
            )
            DeviceType.STICK_KE2 -> Stick2(
                device.name,
                device.inetAddress,
                device.port, device.serial
            )
            DeviceType.Stick_3A -> Stick3(
                device.name,
                device.inetAddress,
                device.port, device.serial

            )
            DeviceType.STICK_3A -> Stick3(
                device.name,
                device.inetAddress,
                device.port, device.serial

            )
            DeviceType.Stick_5A -> Stick5(
                device.name,
                device.inetAddress,
                device.port, device.serial

            )
            DeviceType.STICK_5A -> Stick5(
                device.name,
                device.inetAddress,
                device.port, device.serial

            )
            DeviceType.Siudi7B -> Siudi7(
                device.name,
                device.inetAddress,
                device.port, device.serial

            )
            DeviceType.SIUDI_7B -> Siudi7(
                device.name,
                device.inetAddress,
                device.port, device.serial

            )
            DeviceType.SIUDI10A -> Siudi10(
                device.name,
                device.inetAddress,
                device.port, device.serial

            )
            DeviceType.SIUDI_10 -> Siudi10(
                device.name,
                device.inetAddress,
                device.port, device.serial

            )
            DeviceType.Dina__1A -> Dina(
                device.name,
                device.inetAddress,
                device.port, device.serial
            )
            DeviceType.DINA_1A ->   Dina(
                device.name,
                device.inetAddress,
                device.port, device.serial
            )
            DeviceType.Dina__2A -> Dina2(
                device.name,
                device.inetAddress,
                device.port, device.serial
            )

            DeviceType.SIUDI_11A -> Siudi11A(
                device.name,
                device.inetAddress,
                device.port, device.serial
            )
            DeviceType.Siudi11A -> Siudi11A(
                device.name,
                device.inetAddress,
                device.port, device.serial
            )

            DeviceType.SIUDI_11B -> Siudi11B(
                device.name,
                device.inetAddress,
                device.port, device.serial
            )
            DeviceType.Siudi11B -> Siudi11B(
                device.name,
                device.inetAddress,
                device.port, device.serial
            )

            DeviceType.SIUDI_11D -> Siudi11D(
                device.name,
                device.inetAddress,
                device.port, device.serial
            )
            DeviceType.Siudi11D -> Siudi11D(
                device.name,
                device.inetAddress,
                device.port, device.serial
            )
            else -> device
        }
        Log.i("firmware v", "adaptater "+device.firmwareVersion)
        // The subclass constructors take only name, address, port and serial, so these two values
        // would be lost without this copy. In the else branch the device simply gets its own
        // values again.
        devicemodelV.ipString = device.ipString
        devicemodelV.firmwareVersion = device.firmwareVersion
        return devicemodelV
    }

    @ToJson
    fun toJson(device: Device): Device {
        // This changes the passed Device itself. With no ipString but an inetAddress, the
        // address's text form is stored so the JSON carries it, and a null inetAddress leaves
        // ipString null.
        if (device.ipString.isNullOrEmpty())
            device.ipString = device.inetAddress?.hostAddress
        // Returning a Device rather than JSON hands the object back to Moshi's regular Device
        // adapter, which writes its fields.
        return device
    }
}

/*
 * Converts Device to and from JSON with Moshi. The JSON names map onto properties as follows: ip
 * to ipString, ipString to oldIpString, serial to oldSerial, type to oldType, serial_number to
 * serial, device_type to type and firmware to firmwareVersion. fromJson reads the fields into
 * locals, builds a Device through its constructor, then copies the remaining values onto it.
 * toJson writes the same nine names back. name, port, firmware and device_type reject null, and
 * name and port must be present.
 */
package com.cysavex.remotesdk.devices.models

import com.cysavex.remotesdk.devices.DeviceType
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.net.InetAddress

internal class DeviceJsonAdapter(
        moshi: Moshi
) : JsonAdapter<Device>() {
    /**
     * A name's position in this list is the branch number that selectName returns in fromJson, so
     * reordering the names shifts every branch.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name", "port", "serial_number", "firmware", "ip", "ipString", "serial", "type", "device_type")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "name")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "port")

    private val floatAdapter: JsonAdapter<Float> = moshi.adapter(Float::class.java,
            emptySet(), "firmwareVersion")

    /**
     * The required-versus-nullable difference is not in these adapters but in fromJson, which
     * throws on null only for the required fields.
     */
    private val nullableStringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "ipString")

    private val nullableIntAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "oldSerial")

    private val nullableDeviceTypeAdapter: JsonAdapter<DeviceType> = moshi.adapter(DeviceType::class.java,
            emptySet(), "oldType")

    private val deviceTypeAdapter: JsonAdapter<DeviceType> = moshi.adapter(DeviceType::class.java,
            emptySet(), "type")

    /**
     * The constructor lookup is done once and reused, and volatile makes a value stored by one
     * thread visible to the others.
     */
    @Volatile
    private var constructorRef: Constructor<Device>? = null

    override fun toString(): String = buildString(28) {
        append("GeneratedJsonAdapter(").append("Device").append(')')
    }

    override fun fromJson(reader: JsonReader): Device {
        reader.beginObject()
        var name: String? = null
        var port: Int? = null
        var serial: Int = 0

        var firmwareVersion: Float? = null
        // Bit 3 stands for the serial constructor parameter. It starts set, asking the constructor
        // to use its default, and is cleared when serial_number is read.
        var mask0 = -1
        var ip: String? = null
        // The Set flags tell an explicit JSON null apart from an absent key, so only keys that
        // appeared overwrite the constructed values.
        var ipSet = false
        var oldIpString: String? = null
        var oldIpStringSet = false
        var oldSerial: Int? = null
        var oldSerialSet = false
        var oldType: DeviceType? = null
        var oldTypeSet = false
        var type: DeviceType? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    name = stringAdapter.fromJson(reader)
                    if (name == null) {
                        throw Util.unexpectedNull("name", "name", reader)
                    }
                }
                1 -> {
                    port = intAdapter.fromJson(reader)
                    if (port == null) {
                        throw Util.unexpectedNull("port", "port", reader)
                    }
                }
                2 -> {
                    serial = intAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull( "serial","serial_number", reader)
                    mask0 = mask0 and 8.inv()
                }
                3 -> {
                    firmwareVersion = floatAdapter.fromJson(reader)
                    if (firmwareVersion == null) {
                        throw Util.unexpectedNull("firmwareVersion", "firmware", reader)
                    }
                }
                4 -> {
                    ip = nullableStringAdapter.fromJson(reader)
                    ipSet = true
                }
                5 -> {
                    oldIpString = nullableStringAdapter.fromJson(reader)
                    oldIpStringSet = true
                }
                6 -> {
                    oldSerial = nullableIntAdapter.fromJson(reader)
                    oldSerialSet = true
                }
                7 -> {
                    oldType = nullableDeviceTypeAdapter.fromJson(reader)
                    oldTypeSet = true
                }
                8 -> {
                    type = deviceTypeAdapter.fromJson(reader)
                    if (type == null) {
                        throw Util.unexpectedNull("type", "device_type", reader)
                    }
                }
            }
        }
        reader.endObject()
        val result: Device
        // With serial_number read, mask0 is -1 with bit 3 cleared, that is 0xfffffff7, and the
        // plain constructor gets every value. Without serial_number, mask0 stays -1 and the
        // defaults path runs.
        if (mask0 == 0xfffffff7.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            result = Device(
                    name = name ?: throw Util.missingProperty("name", "name", reader),
                    port = port ?: throw Util.missingProperty("port", "port", reader),
                    serial = serial
            )
        } else {            // Reflectively invoke the synthetic defaults constructor
            val localConstructor = this.constructorRef ?:
            Device::class.java.getDeclaredConstructor(String::class.java,InetAddress::class.java,Int::class.java,Int::class.java, Int::class.java,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // null goes in the inetAddress slot, and because its mask bit is always set the
            // constructor uses that parameter's default. Likewise, serial's 0 is replaced by its
            // default while bit 3 is set.
            result = localConstructor.newInstance(
                    name ?: throw Util.missingProperty("name", "name", reader),
                    null,
                    port ?: throw Util.missingProperty("port", "port", reader),
                    serial,
                    mask0,
                    null
            )
        }
        // An absent firmware or device_type leaves whatever value the constructor set.
        result.firmwareVersion = firmwareVersion ?: result.firmwareVersion
        if (ipSet) {
            result.ipString = ip
        }
        if (oldIpStringSet) {
            result.oldIpString = oldIpString
        }
        if (oldSerialSet) {
            result.oldSerial = oldSerial
        }
        if (oldTypeSet) {
            result.oldType = oldType
        }
        result.type = type ?: result.type
        return result
    }

    /**
     * Each property is written under the JSON name that fromJson reads it from, so output from
     * this method reads back into the same fields.
     */
    override fun toJson(writer: JsonWriter, value_: Device?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("port")
        intAdapter.toJson(writer, value_.port)
        writer.name("serial_number")
        intAdapter.toJson(writer, value_.serial)
        writer.name("firmware")
        floatAdapter.toJson(writer, value_.firmwareVersion)
        writer.name("ip")
        nullableStringAdapter.toJson(writer, value_.ipString)
        writer.name("ipString")
        nullableStringAdapter.toJson(writer, value_.oldIpString)
        writer.name("serial")
        nullableIntAdapter.toJson(writer, value_.oldSerial)
        writer.name("type")
        nullableDeviceTypeAdapter.toJson(writer, value_.oldType)
        writer.name("device_type")
        deviceTypeAdapter.toJson(writer, value_.type)
        writer.endObject()
    }
}

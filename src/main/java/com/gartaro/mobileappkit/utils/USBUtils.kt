package com.gartaro.mobileappkit.utils

import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.os.Build

/**
 * USB utilities.
 */
object USBUtils {
    // Constants

    const val LOG_TAG = "USBUtils"

    // Utils

    /**
     * Get a display string for the specified USB device class.
     *
     * @param classInt The USB device class
     *
     * @return A display string for the specified USB device class.
     */
    fun getDisplayClass(classInt: Int): String {
        // Each branch assigns clazz exactly once, and the else branch ensures it is always
        // assigned, which lets it be a val.
        val clazz: String

        when (classInt) {
            UsbConstants.USB_CLASS_APP_SPEC -> clazz = "APP_SPEC"
            UsbConstants.USB_CLASS_AUDIO -> clazz = "AUDIO"
            UsbConstants.USB_CLASS_CDC_DATA -> clazz = "CDC_DATA"
            UsbConstants.USB_CLASS_COMM -> clazz = "COMM"
            UsbConstants.USB_CLASS_CONTENT_SEC -> clazz = "CONTENT_SEC"
            UsbConstants.USB_CLASS_CSCID -> clazz = "CSCID"
            UsbConstants.USB_CLASS_HID -> clazz = "HID"
            UsbConstants.USB_CLASS_HUB -> clazz = "HUB"
            UsbConstants.USB_CLASS_MASS_STORAGE -> clazz = "MASS_STORAGE"
            UsbConstants.USB_CLASS_MISC -> clazz = "MISC"
            UsbConstants.USB_CLASS_PER_INTERFACE -> clazz = "PER_INTERFACE"
            UsbConstants.USB_CLASS_PHYSICA -> clazz = "PHYSICA"
            UsbConstants.USB_CLASS_PRINTER -> clazz = "PRINTER"
            UsbConstants.USB_CLASS_STILL_IMAGE -> clazz = "STILL_IMAGE"
            UsbConstants.USB_CLASS_VENDOR_SPEC -> clazz = "VENDOR_SPEC"
            UsbConstants.USB_CLASS_VIDEO -> clazz = "VIDEO"
            UsbConstants.USB_CLASS_WIRELESS_CONTROLLER -> clazz = "WIRELESS_CONTROLLER"
            else -> clazz = "Unknown"
        }

        // The raw number is always appended, so unlisted classes stay readable, e.g. 3 gives "HID
        // ( 3 )" and 200 gives "Unknown ( 200 )".
        return "$clazz ( $classInt )"
    }

    /**
     * Get a display string for the specified USB endpoint direction.
     *
     * @param usbEndpoint The USB endpoint
     *
     * @return A display string for the specified USB endpoint direction.
     */
    fun getDisplayDirection(usbEndpoint: UsbEndpoint): String {
        val direction: String

        // Any value other than the two direction constants is shown as "DIR Invalid" rather than
        // throwing.
        when (usbEndpoint.direction) {
            UsbConstants.USB_DIR_IN -> direction = "DIR_IN"
            UsbConstants.USB_DIR_OUT -> direction = "DIR_OUT"
            else -> direction = "DIR Invalid"
        }

        return direction
    }

    /**
     * Get a display string for the specified USB endpoint type.
     *
     * @param usbEndpoint The USB endpoint
     *
     * @return A display string for the specified USB endpoint type.
     */
    fun getDisplayType(usbEndpoint: UsbEndpoint): String {
        // Resolves to the Int overload below, which masks the value with
        // USB_ENDPOINT_XFERTYPE_MASK before matching.
        return getDisplayType(usbEndpoint.type)
    }

    /**
     * Get a display string for the specified USB endpoint attributes.
     *
     * @param usbEndpoint The USB endpoint
     *
     * @return A display string for the specified USB endpoint attributes.
     */
    fun getDisplayAttributes(usbEndpoint: UsbEndpoint): String {
        // All three decoders read the same attributes byte through different masks, e.g. 0x05
        // gives "XFER_ISOC[hronous] | Asynchronous | Data Endpoint".
        return "${getDisplayType(usbEndpoint.attributes)} " +
                "| ${getDisplaySynchronisation(usbEndpoint.attributes)} " +
                "| ${getDisplayUsageType(usbEndpoint.attributes)}"
    }

    /**
     * Log the details of the specified USB device.
     *
     * @param usbDevice A USB device
     */
    @Suppress("deprecation")
    fun logDetails(usbDevice: UsbDevice) {
        // Indentation in the messages mirrors the device, interface and endpoint nesting so the
        // log reads as a tree.
        Logger.logI(LOG_TAG, "USB device")
        Logger.logI(LOG_TAG, "  Name             : ${usbDevice.deviceName}")

        // Fields introduced in later API levels are only read when SDK_INT passes the check, so
        // older devices skip these lines.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            Logger.logI(LOG_TAG, "  Manfacturer name : ${usbDevice.manufacturerName}")
            Logger.logI(LOG_TAG, "  Product name     : ${usbDevice.productName}")
            Logger.logI(LOG_TAG, "  Serial number    : ${usbDevice.serialNumber}")
        }

        // The version field sits behind a higher API check than the name fields above.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            Logger.logI(LOG_TAG, "  Version          : ${usbDevice.version}")
        }

        Logger.logI(LOG_TAG, "  Device id        : ${usbDevice.deviceId}")
        Logger.logI(LOG_TAG, "  Vendor id        : ${usbDevice.vendorId}")
        Logger.logI(LOG_TAG, "  Product id       : ${usbDevice.productId}")
        Logger.logI(LOG_TAG, "  Class            : ${getDisplayClass(usbDevice.deviceClass)}")
        Logger.logI(LOG_TAG, "  Subclass         : ${usbDevice.deviceSubclass}")
        Logger.logI(LOG_TAG, "  Protocol         : ${usbDevice.deviceProtocol}")

        val interfaceCount = usbDevice.interfaceCount
        Logger.logI(LOG_TAG, "  Number of interfaces : $interfaceCount")

        // With zero interfaces the loop body never runs and only the count is logged.
        for (i in 0 until interfaceCount) {
            val usbInterface: UsbInterface = usbDevice.getInterface(i)
            Logger.logI(LOG_TAG, "  Interface #$i")
            Logger.logI(LOG_TAG, "    Id                : ${usbInterface.id}")

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                Logger.logI(LOG_TAG, "    Alternate setting : ${usbInterface.alternateSetting}")
                Logger.logI(LOG_TAG, "    Name              : ${usbInterface.name}")
            }

            Logger.logI(LOG_TAG, "    Class             : ${getDisplayClass(usbInterface.interfaceClass)}")
            Logger.logI(LOG_TAG, "    Subclass          : ${usbInterface.interfaceSubclass}")
            Logger.logI(LOG_TAG, "    Protocol          : ${usbInterface.interfaceProtocol}")

            val endpointCount = usbInterface.endpointCount
            Logger.logI(LOG_TAG, "    Number of endpoints : $endpointCount")

            // With zero endpoints only the count line is logged for this interface.
            for (e in 0 until endpointCount) {
                val usbEndpoint = usbInterface.getEndpoint(e)
                Logger.logI(LOG_TAG, "    Endpoint #$e")
                Logger.logI(LOG_TAG, "      Address         : ${usbEndpoint.address}")
                Logger.logI(LOG_TAG, "      Direction       : ${getDisplayDirection(usbEndpoint)}")
                Logger.logI(LOG_TAG, "      Type            : ${getDisplayType(usbEndpoint)}")
                Logger.logI(LOG_TAG, "      Max packet size : ${usbEndpoint.maxPacketSize}")
                Logger.logI(LOG_TAG, "      Interval        : ${usbEndpoint.interval}")
                Logger.logI(LOG_TAG, "      Attributes      : ${getDisplayAttributes(usbEndpoint)}")
            }
        }
    }

    /**
     * Get a display string for the specified USB endpoint synchronisation attribute.
     *
     * @param attributes USB endpoint attributes
     *
     * @return A display string for the specified USB endpoint synchronisation attribute.
     */
    fun getDisplaySynchronisation(attributes: Int): String {
        val synchronisation: String

        // Synchronisation type bits (2-3) of the endpoint attributes
        when (attributes and 0x0C) {
            // Masking with 0x0C leaves only these four values, so the empty-string branch cannot
            // be reached; e.g. 0x0D gives 0x0C, "Synchronous".
            0x08 -> synchronisation = "Adaptive"
            0x04 -> synchronisation = "Asynchronous"
            0x00 -> synchronisation = "No Synchronisation"
            0x0C -> synchronisation = "Synchronous"
            else -> synchronisation = ""
        }

        return synchronisation
    }

    /**
     * Get a display string for the specified USB endpoint type.
     *
     * @param attributes USB endpoint attributes
     *
     * @return A display string for the specified USB endpoint type.
     */
    fun getDisplayType(attributes: Int): String {
        val type: String

        // The two-bit mask leaves only the four transfer types listed, so the empty-string branch
        // cannot be reached.
        when (attributes and UsbConstants.USB_ENDPOINT_XFERTYPE_MASK) {
            UsbConstants.USB_ENDPOINT_XFER_BULK -> type = "XFER_BULK"
            UsbConstants.USB_ENDPOINT_XFER_CONTROL -> type = "XFER_CONTROL"
            UsbConstants.USB_ENDPOINT_XFER_INT -> type = "XFER_INT[errupt]"
            UsbConstants.USB_ENDPOINT_XFER_ISOC -> type = "XFER_ISOC[hronous]"
            else -> type = ""
        }

        return type
    }

    /**
     * Get a display string for the specified USB endpoint usage type attribute.
     *
     * @param attributes USB endpoint attributes
     *
     * @return A display string for the specified USB endpoint usage type attribute.
     */
    fun getDisplayUsageType(attributes: Int): String {
        val usageType: String

        // Usage type bits (4-5) of the endpoint attributes
        when (attributes and 0x30) {
            // Masking with 0x30 leaves only these four values; e.g. 0x11 gives 0x10, "Feedback
            // Endpoint".
            0x00 -> usageType = "Data Endpoint"
            0x20 -> usageType = "Explicit Feedback Data Endpoint"
            0x10 -> usageType = "Feedback Endpoint"
            0x30 -> usageType = "Reserved"
            else -> usageType = ""
        }

        return usageType
    }
}

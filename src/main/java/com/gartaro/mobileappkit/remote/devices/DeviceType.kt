package com.gartaro.mobileappkit.remote.devices

import com.gartaro.mobileappkit.utils.Logger

/** Device types. */
enum class DeviceType(val deviceIdentifier: DeviceIdentifier, val extraDeviceSetArray: Array<DeviceSet>,
                      val commercialNameArray: Array<String>) {
    /** KU1 = STICK:ONE. */
    STICK1A(DeviceIdentifier.STICK_U1, arrayOf(DeviceSet.CONTROLLERS), arrayOf("Stick-KU1")),
    /** KE1 = STICK:ONE. */
    STICK1B(DeviceIdentifier.STICK_U1, arrayOf(DeviceSet.CONTROLLERS), arrayOf("Stick-KE1")),
    /** KE2 = STICK:ONE. */
    STICK1C(DeviceIdentifier.STICK_U1, arrayOf(DeviceSet.CONTROLLERS), arrayOf("Stick-KE2")),
    /** DE3 = STICK:3. */
    STICK3(DeviceIdentifier.STICK_3A, arrayOf(DeviceSet.CONTROLLERS), arrayOf("Stick-DE3",
        "DPAD Gold")),
    /** CW4 = STICK:5. */
    STICK5A(DeviceIdentifier.STICK_5A, arrayOf(DeviceSet.CONTROLLERS), arrayOf("Stick-CW4")),

    /** SIUDI10A devices with serial numbers outside the SIUDI10B range. */
    SIUDI10A(DeviceIdentifier.SIUDI10A, arrayOf(DeviceSet.CONTROLLERS), arrayOf("SLESA-U10",
        "LR512 Old")),
    /** SIUDI10A devices with serial numbers from 181001 to 183000. */
    SIUDI10B(DeviceIdentifier.SIUDI10A, arrayOf(DeviceSet.CONTROLLERS), arrayOf("LR512")),
    /** SIUDI_7B. */
    SIUDI7(DeviceIdentifier.SIUDI_7B, arrayOf(DeviceSet.CONTROLLERS), arrayOf("SLESA-UE7", "SUITE2 " +
        "FC",
        "SUITE2 FC+", "DVC4 GZM")),
    /** DINA_1A. */
    DINA1A(DeviceIdentifier.DINA_1A, arrayOf(DeviceSet.CONTROLLERS), arrayOf("DINA-DR1",
        "DINA-SR1")),
    /** SIUDI11A. */
    SIUDI11A(DeviceIdentifier.SIUDI11A, arrayOf(DeviceSet.CONTROLLERS), arrayOf("SLESA-U11",
        "SUNLITE-EC", "DVC-GOLD")),
    /** SIUDI11B. */
    SIUDI11B(DeviceIdentifier.SIUDI11B, arrayOf(DeviceSet.CONTROLLERS), arrayOf("SUNLITE-FC",
        "DVC-GZM")),
    /** SIUDI11D. */
    SIUDI11D(DeviceIdentifier.SIUDI11D, arrayOf(DeviceSet.CONTROLLERS), arrayOf("SUNLITE-FC+")),
    /** DINA_2A. */
    DINA2A(DeviceIdentifier.DINA_2A, arrayOf(DeviceSet.CONTROLLERS), arrayOf("DINA-DR2")),
    /** Daslight. */
    DASLIGHT(DeviceIdentifier.DASLIGHT, arrayOf(DeviceSet.DASLIGHT, DeviceSet.SOFTWARE),
        arrayOf("Daslight")),
    /** Sunlite. */
    SUNLITE(DeviceIdentifier.SUNLITE, arrayOf(DeviceSet.SUNLITE, DeviceSet.SOFTWARE),
        arrayOf("Sunlite"));

    /** Return true if the specified device set is EVERYTHING or in the set of sets of the current
     * device type.
     *
     * @param deviceSet The sought device set.
     * @return true if the specified device set is EVERYTHING or in the set of sets of the current
     * device type, false otherwise.
     */
    fun isInSet(deviceSet: DeviceSet) : Boolean {
        // EVERYTHING is never listed in extraDeviceSetArray but matches every type. DASLIGHT
        // matches EVERYTHING, DASLIGHT and SOFTWARE, but not CONTROLLERS.
        return deviceSet == DeviceSet.EVERYTHING || extraDeviceSetArray.contains(deviceSet)
    }

    /** Return the display name for the specified device type.
     *
     * @return the display name for the specified device type.
     */
    fun getDisplayName(): String {
        // A single commercial name is shown as is, so STICK1A gives "Stick-KU1". Types with
        // several names fall back to the constant name, so STICK3 gives "STICK3".
        return if (commercialNameArray.size == 1) commercialNameArray[0] else name
    }

    companion object {
        /** Return the DeviceType for the specified DeviceIdentifier. Note that some device
         * identifiers need the serial number to get the correct type.
         *
         * @return The device type or null if not found.
         */
        fun from(searchDeviceIdentifier: DeviceIdentifier, searchSerialNumber: Int): DeviceType? {
            var deviceType: DeviceType?
            val deviceTypeArray = DeviceType.values()
            // Only STICK_U1 and SIUDI10A map to several types. LSAG_ALL maps to none, so it
            // reaches the else branch below and yields null.
            val filteredArray = deviceTypeArray.filter { it.deviceIdentifier == searchDeviceIdentifier }
            if (filteredArray.size == 1) {
                // Simple case, the device type can be determined only from the device identifier.
                deviceType = filteredArray[0]
            } else {
                when (searchDeviceIdentifier) {
                    // The device type is determined also by the serial number.
                    DeviceIdentifier.STICK_U1 -> {
                        deviceType = when {
                            // Bounds are half-open: STICK1A covers 1..7100 and STICK1B covers
                            // 20001..45000. Every other serial, including 0, negatives and
                            // 7101..20000, becomes STICK1C.
                            1 <= searchSerialNumber &&    searchSerialNumber <  7101 -> STICK1A
                            20001 <= searchSerialNumber && searchSerialNumber < 45001 -> STICK1B
                            else -> STICK1C
                        }
                    }
                    DeviceIdentifier.SIUDI10A -> {
                        deviceType = when {
                            // SIUDI10B covers 181001..183000 inclusive. Every other serial,
                            // including values below 1, gives SIUDI10A.
                            1 <= searchSerialNumber &&     searchSerialNumber < 181001 -> SIUDI10A
                            181001 <= searchSerialNumber && searchSerialNumber < 183001 -> SIUDI10B
                            else -> SIUDI10A
                        }
                    }
                    else -> {
                        Logger.logE(LOG_TAG, "Unable to find device type for " + searchDeviceIdentifier
                            .name + " / " + searchSerialNumber.toString())
                        deviceType = null
                    }
                }
            }
            return deviceType
        }

        /** Log tag. */
        const val LOG_TAG: String = "DeviceTypeEnum"
    }

}

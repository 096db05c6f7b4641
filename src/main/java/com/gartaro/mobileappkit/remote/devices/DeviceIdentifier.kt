package com.gartaro.mobileappkit.remote.devices

/** Enum of receiver types. */
enum class DeviceIdentifier(val idString: String, val supportsVariableFileResponseMessages: Boolean = false) {
    /** All LSAG devices. */
    LSAG_ALL("LSAG_ALL"),
    /** KU1/KE1/KE2 = STICK:ONE. */
    STICK_U1("Stick_U1"),
    /** DE3 = STICK:3. */
    STICK_3A("Stick_3A"),
    /** CW4 = STICK:5. */
    STICK_5A("Stick_5A"),
    /** SLESA-U10 / LR512. */
    SIUDI10A("SIUDI10A"),
    /** SUITE 2 FC. */
    SIUDI_7B("Siudi_7B"),
    /** DR1, SR1. */
    DINA_1A("Dina__1A"),
    /** Sunlite EC / DVC GOLD. */
    SIUDI11A("Siudi11A"),
    /** Sunlite FC/GZM. */
    SIUDI11B("Siudi11B"),
    /** Sunlite FC+. */
    SIUDI11D("Siudi11D"),
    /** DR2. */
    DINA_2A("Dina__2A"),
    /** DASLIGHT. Supports variable file response messages */
    DASLIGHT("Daslight", true),
    /** SUNLITE. Supports variable file response messages */
    SUNLITE("Sunlite_", true);

    /**
     * Lookup is by idString, not the enum name, and idString often differs from the name: DINA_1A
     * is "Dina__1A".
     */
    companion object {
        const val LOG_TAG = "DeviceIdentifier"

        /** Return the enum from the specified id string.
         *
         * @param soughtIdString One of the id strings.
         * @return The correspondent enum value or null in case of error.
         */
        fun fromIdString(soughtIdString: String) : DeviceIdentifier? {
            // Linear scan with an exact, case-sensitive match. "daslight" does not match DASLIGHT.
            // Unknown strings return null.
            for (deviceIdentifier in DeviceIdentifier.values()) {
                if (deviceIdentifier.idString == soughtIdString) {
                    return deviceIdentifier
                }
            }
            return null
        }
    }
}

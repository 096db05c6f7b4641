package com.gartaro.mobileappkit.remote.devices

/** Device state enum. */
enum class DeviceState(val intValue: Int) {
    /** Stand-alone status. */
    STAND_ALONE(0),
    /** Live status. */
    LIVE(1);

    companion object {
        const val LOG_TAG: String = "DeviceState"

        /** Return the enum from the specified int value.
         *
         * @param soughtIntValue One of the int value of the enum's items.
         * @return The correspondent enum value or null in case of error.
         */
        fun fromIntValue(soughtIntValue: Int) : DeviceState? {
            // Matches on intValue, not ordinal. Any value other than 0 or 1 returns null; for
            // example, 2 gives null.
            for (deviceState in DeviceState.values()) {
                if (deviceState.intValue == soughtIntValue) {
                    return deviceState
                }
            }
            return null
        }
    }
}

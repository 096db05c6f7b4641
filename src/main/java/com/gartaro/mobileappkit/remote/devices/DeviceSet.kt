package com.gartaro.mobileappkit.remote.devices

/** Device sets. */
enum class DeviceSet {
    /** All devices. */
    EVERYTHING,
    /** All the controllers. */
    CONTROLLERS,
    /** All the software. */
    SOFTWARE,
    /** Daslight. */
    DASLIGHT,
    /** Sunlite. */
    SUNLITE
}

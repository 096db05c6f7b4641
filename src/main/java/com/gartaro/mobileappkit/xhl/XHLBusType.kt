package com.gartaro.mobileappkit.xhl

/**
 * Indicates the type of XHL bus
 */
enum class XHLBusType(val id: Int, val flag: Int) {
    /**
     * A fake device to use for synchronizing features on all types of devices
     */
    ALL (-2, 0),
    /**
     * Unknown bus type
     */
    UNKNOWN (-1, 0),

    /**
     * Usb Das bus dongle (SiUDI Nap)
     */
    DAS_USB         (0, 0x0001),

    /**
     * Usb Das bus dongle (SiUDI Nap) - secondary device
     */
    DAS_USB_SECONDARY(1, 0x0002),
    /**
     * Ethernet Das bus (NAP)
     */
    DAS_NET         (2, 0x0004),
    /**
     * Art Net Das bus (ew. BroaDas)
     */
    ART_NET         (3, 0x0008);

    /**
     * ALL (-2) maps back to ALL, not UNKNOWN. Ids are unique, so the first match found is the only
     * one.
     */
    companion object {
        const val LOG_TAG = "XHLBusType"

        /**
         * Safely obtain the XHLBusType from the identifier returned from the core
         *
         * @param soughtId The identifier returned from the core
         *
         * @return The XHLBusType object or UNKNOWN in case it cannot be mapped
         */
        @Suppress("MemberVisibilityCanBePrivate")
        @JvmStatic
        fun safeFromId(soughtId:Int): XHLBusType {
            for (bt in values()) {
                if (bt.id == soughtId) return bt

            }
            // Any id outside -2..3 lands here, so callers never get null.
            return UNKNOWN
        }
    }
}

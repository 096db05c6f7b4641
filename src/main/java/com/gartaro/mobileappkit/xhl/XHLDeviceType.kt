package com.gartaro.mobileappkit.xhl

/**
 * Represents the type of device (device-type) that exist within the product universe and are
 * part of the XHL (middleware) environment.
 */
enum class XHLDeviceType(val id: Int, val displayProductName: String? = null) {
    /**
     * The supplied id/string could not be translated to a device type
     */
    NOT_SET (-1),
    /**
     * Unknown device or could not be mapped to a XHLDeviceType
     */
    UNKNOWN (0),
    /**
     * SiUDI1BIS normal mode
     */
    SIUDI1BIS (1),
    /**
     * SiUDI2 normal mode
     */
    SIUDI2 (2),
    /**
     * IP1 normal mode
     */
    IP1 (3),
    /**
     * SiUDI4W bricks
     */
    SIUDI4W (4),
    /**
     * SiUDI5PROD device
     */
    SIUDI5PROD (5),
    /**
     * SiUDI5A normal mode
     */
    SIUDI5A (6),
    /**
     * SiUDI5C normal mode
     */
    SIUDI5C (7),
    /**
     * SiUDI6A normal mode
     */
    SIUDI6A (8),
    /**
     * SiUDI6C normal mode
     */
    SIUDI6C (9),
    /**
     * SiUDI5D normal mode
     */
    SIUDI5D (10),
    /**
     * SiUDI7A BootLoader
     * @see SIUDI7A
     */
    SIUDI7A_BL (11),
    /**
     * SiUDI7A normal mode
     * @see SIUDI7A_BL
     */
    SIUDI7A (12),
    /**
     * SiUDI7B BootLoader
     * @see SIUDI7B
     */
    SIUDI7B_BL (13),
    /**
     * SiUDI7B normal mode
     * @see SIUDI7B_BL
     */
    SIUDI7B (14),
    /**
     * SiUDI7C BootLoader
     * @see SIUDI7C
     */
    SIUDI7C_BL (15),
    /**
     * SiUDI7C normal mode
     * @see SIUDI7C_BL
     */
    SIUDI7C (16),
    /**
     * SiUDI8A BootLoader
     * @see SIUDI8A
     */
    SIUDI8A_BL (17),
    /**
     * SiUDI8A normal mode
     * @see SIUDI8A_BL
     */
    SIUDI8A (18),
    /**
     * SiUDI8C BootLoader
     * @see SIUDI8C
     */
    SIUDI8C_BL (19),
    /**
     * SiUDI8C normal mode
     * @see SIUDI8C_BL
     */
    SIUDI8C (20),
    /**
     * SiUDI9A normal mode
     */
    SIUDI9A (21),
    /**
     * SiUDI9A bootloader state
     */
    SIUDI9A_BL (22),
    /**
     * SiUDI9B normal mode
     */
    SIUDI9B (23),
    /**
     * SiUDI9B bootloader state
     */
    SIUDI9B_BL (24),
    /**
     * SiUDI9C normal mode
     */
    SIUDI9C (25),
    /**
     * SiUDI9C bootloader state
     */
    SIUDI9C_BL (26),
    /**
     * SiUDI9D normal mode
     */
    SIUDI9D (27),
    /**
     * SiUDI9D bootloader state
     */
    SIUDI9D_BL (28),
    /**
     * Stick1A1K normal mode
     */
    STICK1A1K (29),
    /**
     * Stick1A1K bootloader state
     */
    STICK1A1K_BL (30),
    /**
     * Stick1A normal mode
     */
    STICK1A (31),
    /**
     * Stick1A bootloader state
     */
    STICK1A_BL (32),
    /**
     * Stick1B normal mode
     */
    STICK1B (33, "STICK-KE2"),
    /**
     * Stick1B bootloader state
     */
    STICK1B_BL (34, "STICK-KE2"),
    /**
     * Stick2A normal mode
     */
    STICK2A (35),
    /**
     * Stick2A bootloader state
     */
    STICK2A_BL (36),
    /**
     * Stick2B normal mode
     */
    STICK2B (37),
    /**
     * Stick2B bootloader state
     */
    STICK2B_BL (38),
    /**
     * Stick2C normal mode
     */
    STICK2C (39),
    /**
     * Stick2C bootloader state
     */
    STICK2C_BL (40),
    /**
     * StickDE3A normal mode
     */
    STICK3A (41, "STICK-DE3"),
    /**
     * StickDE3A bootloader state
     */
    STICK3A_BL (42, "STICK-DE3"),
    /**
     * ArtNet bus dongle
     */
    ARTNET (43),
    /**
     * Sushi 2.0 BootLoader
     */
    SUSHI1A_BL (44),
    SUSHI1A_TRANSITION (45),
    /**
     * Sushi 2.0 normal mode
     */
    SUSHI1A (46),
    /**
     * DDM1A  (Desk Dimmer)
     */
    DDM1A (47),

    /**
     * From here each bootloader entry takes the id just below its normal-mode entry, as SIUDI7A_BL
     * and SIUDI7A do. SIUDI9A to STICK3A run the other way, so id parity does not tell the mode.
     */
    STICK4A_BL (48),

    STICK4A (49),

    SIUDI9S_BL (50),
    SIUDI9S (51),

    SIUDI9M_BL (52),
    SIUDI9M (53),

    /**
     * Both modes carry the same displayProductName, as STICK1B and STICK3A do, so the product
     * label stays the same when the device is in its bootloader.
     */
    STICK5A_BL (54, "STICK-CW4"),
    STICK5A (55, "STICK-CW4"),

    SIUDI10A_BL (56),
    SIUDI10A (57),

    DINA1A_BL (58),
    DINA1A (59),

    SIUDI11A_BL (60),
    SIUDI11A (61),

    SIUDI11B_BL (62),
    SIUDI11B (63),

    SIUDI11D_BL (64),
    SIUDI11D (65),

    WOLFMIXW1_BL (66),
    WOLFMIXW1 (67),

    DINA2A_BL (68),
    /**
     * Ids run contiguously from -1 to 69. Lookups return the first constant with a matching id, so
     * a reused id would hide the later constant.
     */
    DINA2A (69);


    companion object {
        const val LOG_TAG = "XHLDeviceType"

        /**
         * Safely obtain the XHLDeviceType from the name of the device.
         *
         * @param soughtName The name of the device as it is written in the XHL stack
         *
         * @return The XHLDeviceType object or UNKNOWN if the string was not possible to resolve to a device type
         */
        @JvmStatic
        fun safeFrom(soughtName: String?): XHLDeviceType {
            // Matches the constant name exactly and case-sensitively, e.g. "SIUDI9A_BL". A null or
            // unmatched name gives UNKNOWN, never NOT_SET.
            for (dt in values()) {
                if (dt.name == soughtName) return dt

            }
            return UNKNOWN
        }
        /**
         * Safely obtain the XHLDeviceType from the identifier returned from the core
         *
         * @param soughtId The identifier returned from the core
         *
         * @return The XHLDeviceType object or UNKNOWN in case it cannot be mapped
         */
        @JvmStatic
        fun safeFrom(soughtId: Int?): XHLDeviceType {
            // A null id falls through to UNKNOWN; -1 still maps to NOT_SET, since every declared
            // id maps to its own constant.
            for (deviceType in values()) {
                if (soughtId != null && deviceType.id == soughtId) return deviceType

            }
            return UNKNOWN
        }
    }
}

package com.gartaro.mobileappkit.remote

/*
 * OpCodeEnum
 *
 * Enum-wrapper for MobileIt op codes
 *
 *
 */
enum class OpCode(val code: Int) {
    /*
     * Op Codes in Ascending Order
     */
    POLL(0),

    /*
     * 0x0001 STICK1_POLL_REPLY
     */
    STICK1_POLL_REPLY(1),

    /*
     * 06h STICK_QUICK_SCENE_TRIGGER
     */
    STICK_QUICK_SCENE_TRIGGER(6),

    /*
     * 09h MASTER_VERSION
     */
    MASTER_VERSION(9),

    /*
     * 12h TCP_ALIVE
     */
    TCP_ALIVE(18),

    /*
     * 1Fh READ_FILE
     */
    READ_FILE(31),

    /*
     * 20h FILE_DATA
     */
    FILE_DATA(32),

    /*
     * 23h UI_STATUS_V2
     */
    UI_STATUS_V2(35),

    /*
     * 25h ZONE_STATUS
     */
    ZONE_STATUS(37),

    /*
     * 3Ch QUIT
     */
    QUIT(60),

    /*
     * 47h TCP_GET_SALT
     */
    TCP_GET_SALT(71),

    /*
     * 48h TCP_AUTHENTICATE
     */
    TCP_AUTHENTICATE(72),

    /*
     * 65h STICK1_TOUCH_BUTTON
     */
    STICK1_TOUCH_BUTTON(0x65),

    /*
     * 65h STICK_BUTTON
     */
    STICK_BUTTON(0x65),

    /*
     * 66h STICK1_LED_POWER_STATE
     */
    STICK1_LED_POWER_STATE(0x66),

    /*
     * 67h STICK1_LED_SCENES_STATE
     */
    STICK1_LED_SCENES_STATE(0x67),

    /*
     * 68h STICK1_LED_ZONE_STATE
     */
    STICK1_LED_ZONE_STATE(0x68),

    /*
     * 69h STICK1_LED_MODE_STATE
     */
    STICK1_LED_MODE_STATE(0x69),

    /*
     * 6Ah STICK1_LED_SLIDER_STATE
     */
    STICK1_LED_SLIDER_STATE(0x6a),

    /*
     * 6Bh STICK1_ALL_LED_OFF
     */
    STICK1_ALL_LED_OFF(0x6b),

    /*
     * 6Ch STICK1_LED_STATES
     */
    STICK1_LED_STATES(0x6c),

    /*
     * 6Dh SCENE_STATE
     */
    SCENE_STATE(0x6d),

    /*
     * C9h POLL_REPLY
     */
    POLL_REPLY(0xc9),

    /*
     * 10Ah SCENE_TRIGGER
     */
    SCENE_TRIGGER(0x10a),

    /*
     * 10Bh SCENE_STATUS
     */
    SCENE_STATUS(0x10b),

    /*
     * 117h SCENE_NAMES
     */
    SCENE_NAMES(0x117);

    companion object {
        const val LOG_TAG = "OpCodeEnum"

        /**
         * The lookup scans entries in declaration order and returns null for an unknown code.
         */
        fun fromCode(soughtCode: Int) : OpCode? {
            var opCode: OpCode? = null

            // STICK1_TOUCH_BUTTON and STICK_BUTTON share 0x65. The first match wins, so
            // fromCode(0x65) always yields STICK1_TOUCH_BUTTON.
            for (code in entries) {
                if (code.code == soughtCode) {
                    opCode = code
                    break
                }
            }

            return opCode
        }
    }
}

/*
 * Maps protocol operations to their numeric codes. fromCode reverses the mapping by scanning
 * values() in declaration order and returning the first constant whose code matches.
 */
package com.gartaro.mobileappkit.remote.messages

enum class OpCode(val code: Int) {

    POLL(0),
    STICK1_POLL_REPLY(1),
    STICK_QUICK_SCENE_TRIGGER(6),
    MASTER_VERSION(9),
    TCP_ALIVE(18),
    READ_FILE(31),
    FILE_DATA(32),
    UI_STATUS_V2(35),
    ZONE_STATUS(37),
    QUIT(60),
    TCP_GET_SALT(71),
    TCP_AUTHENTICATE(72),
    STICK1_TOUCH_BUTTON(101),
    /**
     * STICK_BUTTON has the same value, 101, as STICK1_TOUCH_BUTTON. So fromCode(101) returns
     * STICK1_TOUCH_BUTTON, because it is declared first.
     */
    STICK_BUTTON(101),
    STICK1_LED_POWER_STATE(102),
    STICK1_LED_SCENES_STATE(103),
    STICK1_LED_ZONE_STATE(104),
    STICK1_LED_MODE_STATE(105),
    STICK1_LED_SLIDER_STATE(106),
    STICK1_ALL_LED_OFF(107),
    STICK1_LED_STATES(108),
    SCENE_STATE(109),
    POLL_REPLY(201),
    SCENE_TRIGGER(266),
    SCENE_STATUS(267),
    SCENE_NAMES(279)

    ;

    companion object {

        const val LOG_TAG = "OpCodeEnum"

        /**
         * Returns null for a value with no constant; for example, fromCode(2) gives null. Each
         * call walks every constant.
         */
        fun fromCode(soughtCode: Int): OpCode? {
            for (code in values()) {
                if (code.code == soughtCode) {
                    return code
                }
            }

            return null
        }

    }

}

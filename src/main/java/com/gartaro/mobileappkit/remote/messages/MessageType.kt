/*
 * Lists the kinds of received message. Each RX message passes one of these values as its type to
 * ARXMessage, so callers can branch on the kind without checking the concrete class.
 */
package com.gartaro.mobileappkit.remote.messages

enum class MessageType {

    AUTHENTICATION_RESPONSE,
    RX_FILE_DATA,
    GET_SCENE_NAMES_RESPONSE,
    POLL_RESPONSE,
    SCENE_STATUS_RESPONSE,
    STICK1_POLL_RESPONSE,
    STICK1_LED_SLIDER_STATUS_RESPONSE,
    STICK1_LED_SCENES_STATUS_RESPONSE,
    STICK1_LED_MODE_STATUS_RESPONSE,
    STICK1_LED_POWER_STATUS_RESPONSE,
    STICK1_ALL_LED_OFF_RESPONSE,
    STICK1_LED_ZONE_STATUS_RESPONSE,
    STICK3_SCREEN_STATUS,
    STICK5_SCREEN_STATUS,
    SHORT_SCREEN_STATUS,
    TCP_ALIVE_RESPONSE,
    TCP_GET_SALT_RESPONSE,
    MASTER_VERSION_RESPONSE,
    ZONE_STATUS_RESPONSE,
    /**
     * The semicolon ends the entry list, which lets the companion object follow it.
     */
    ;

    companion object {
        const val LOG_TAG = "MessageType"
    }

}

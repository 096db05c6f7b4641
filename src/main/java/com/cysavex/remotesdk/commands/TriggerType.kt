/*
 * Lists the command kinds that can arrive, each paired with the text label that identifies it.
 */
package com.cysavex.remotesdk.commands

enum class TriggerType(val stringType: String) {
    SCENE("Scene"),
    NEXT_SCENE("Next Scene"),
    PREVIOUS_SCENE("Previous Scene"),
    RESET_SCENE("Reset Scene"),
    SCENE_SPEED("Scene Speed"),
    STOP_SCENE("Stop Scene"),
    SCENE_OFF("Scene Off"),
    SELECT_FIXTURE("Select Fixture"),
    SELECT_FIXTURE_TYPE("Select Fixture Type"),
    SELECT_ZONE("Select Zone"),
    SELECT_AREA("Select Area"),
    SCENE_DIMMER("Scene Dimmer"),
    AREA_DIMMER("Area Dimmer"),
    ZONE_DIMMER("Zone Dimmer"),
    FIXTURE_DIMMER("Fixture Dimmer"),
    FIXTURE_TYPE_DIMMER("Fixture Type Dimmer"),
    SCENE_COLOR("Scene Color"),
    AREA_COLOR("Area Color"),
    SCENE_NUMBER("Scene Number"),
    ZONE_NUMBER("Zone Number"),
    AREA_NUMBER("Area Number"),
    STANDBY("Standby"),
    CHANNEL_VALUE("Channel Value");

    companion object {
        /**
         * Looks a constant up by exact, case-sensitive label, so "Next Scene" gives NEXT_SCENE; an
         * unknown label makes first throw NoSuchElementException.
         */
        fun fromString(value: String): TriggerType = values().first { it.stringType == value }
    }
}

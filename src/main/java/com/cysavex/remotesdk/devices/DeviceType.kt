/*
 * Names each supported device model with the string carried in deviceType. Most models appear
 * twice, once in mixed case and once in upper case with the same string, and Dina__2A has no
 * upper-case twin.
 */
package com.cysavex.remotesdk.devices

enum class DeviceType(val deviceType: String) {
    none("-"),
    StickKE2("StickKE2"),
    Stick_3A("Stick_3A"),
    Stick_5A("Stick_5A"),
    Siudi7B("Siudi7B"),
    SIUDI10A("SIUDI10A"),
    Dina__1A("Dina__1A"),
    Dina__2A("Dina__2A"),
    Siudi11A("Siudi11A"),
    Siudi11B("Siudi11B"),
    Siudi11D("Siudi11D"),

    NONE("-"),
    STICK_KE2("StickKE2"),
    STICK_3A("Stick_3A"),
    STICK_5A("Stick_5A"),
    SIUDI_7B("Siudi7B"),
    SIUDI_10("SIUDI10A"),
    DINA_1A("Dina__1A"),
    SIUDI_11A("Siudi11A"),
    SIUDI_11B("Siudi11B"),
    SIUDI_11D("Siudi11D");
}

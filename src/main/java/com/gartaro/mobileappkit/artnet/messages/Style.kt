package com.gartaro.mobileappkit.artnet.messages

/**
 * Device style codes 0x0000 to 0x0006. fromCode returns null for any other value.
 */
enum class Style(val code: Int) {

    StNode(0x0000),  // A DMX to / from Art-Net device
    StController(0x0001),  // A lighting console.
    StMedia(0x0002), // A Media Server.
    StRoute(0x0003),   // A network routing device.
    StBackup(0x0004),   // A backup device.
    StConfig(0x0005),   // A configuration or diagnostic tool.
    StVisual(0x0006);   // A visualiser.

    companion object {

        const val LOG_TAG = "NodeReportCode"

        fun fromCode(soughtCode: Int) = entries.firstOrNull { it.code == soughtCode }

    }

}

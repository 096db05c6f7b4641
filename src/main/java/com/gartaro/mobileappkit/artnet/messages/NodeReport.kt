package com.gartaro.mobileappkit.artnet.messages

/**
 * Node report codes, numbered 0x0000 to 0x0010 without gaps, so each entry's ordinal equals its
 * code.
 */
enum class NodeReport(val code: Int) {

    RcDebug(0x0000), // Booted in debug mode (Only used in development)
    RcPowerOk(0x0001), // Power On Tests successful
    RcPowerFail(0x0002), // Hardware tests failed at Power On
    RcSocketWr1(0x0003), // Last UDP from node failed due to truncated length, Most likely caused by a collision
    RcParseFail(0x0004), // Unable to identify last UDP transmission. Check OpCode and packet size.
    RcUdpFail(0x0005), // Unable to open Udp Socket in last transmission attempt
    RcShNameOk(0x0006), // Confirms that Short Name programming via ArtAddress, was successful.
    RcLoNameOk(0x0007), // Confirms that Long Name programming via ArtAddress, was successful.
    RcDmxError(0x0008), // DMX512 receive errors detected.
    RcDmxUdpFull(0x0009), // Ran out of internal DMX transmit buffers.
    RcDmxRxFull(0x000a), // Ran out of internal DMX Rx buffers.
    RcSwitchErr(0x000b), // Rx Universe switches conflict.
    RcConfigErr(0x000c), // Product configuration does not match firmware.
    RcDmxShort(0x000d), // DMX output short detected. See GoodOutput field.
    RcFirmwareFail(0x000e), // Last attempt to upload new firmware failed.
    RcUserFail(0x000f), // User changed switch settings when address locked by remote programming. User changes ignored.
    RcFactoryRes(0x0010); // Factory reset has occurred.

    companion object {

        const val LOG_TAG = "NodeReportCode"

        /**
         * Linear scan over the entries; any code outside 0x0000 to 0x0010 gives null.
         */
        fun fromCode(soughtCode: Int) = entries.firstOrNull { it.code == soughtCode }

    }

}

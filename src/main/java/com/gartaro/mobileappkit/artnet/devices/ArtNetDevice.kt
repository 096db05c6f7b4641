/*
 * Wraps a received ArtPollReplyMessage and exposes its fields as read-only properties, each
 * re-read from the message on every access, so nothing is cached. firstOutputPort searches the
 * port type array, and firstSafeOutputPortAddress combines the SwOut entry at that index with the
 * message's net and sub switches.
 */
package com.gartaro.mobileappkit.artnet.devices

import com.gartaro.mobileappkit.artnet.ArtNet
import com.gartaro.mobileappkit.artnet.isDMX512PortType
import com.gartaro.mobileappkit.artnet.isOutputPortType
import com.gartaro.mobileappkit.artnet.messages.ArtPollReplyMessage
import java.net.InetAddress

class ArtNetDevice(val artPollReplyMessage: ArtPollReplyMessage) {
    companion object {
        const val LOG_TAG = "ArtNetDevice"
    }

    val longName: String
        get() = artPollReplyMessage.longName

    val shortName: String
        get() = artPollReplyMessage.shortName

    /**
     * Firmware version (e.g. 0x0102)
     */
    val firmwareVersion: Int
        get() = artPollReplyMessage.firmwareRevision

    /**
     * Pads to four lower-case hex digits, so 258 becomes 0x0102.
     */
    val firmwareVersionString: String
        get() = "0x%04x".format(firmwareVersion)

    val ipAddress: InetAddress
        get() = artPollReplyMessage.ipAddress

    /**
     * Falls back to "Unknown" if hostAddress yields null.
     */
    val ipAddressString: String
        get() = ipAddress.hostAddress ?: "Unknown"

    val numberOfPorts: Int
        get() = artPollReplyMessage.numberOfPorts

    /**
     * Returns an array index, not a port number, or -1 if no entry matches. For example, port
     * types [0x40, 0x80] give 1, because 0x40 has only the input bit set, while 0x80 has the
     * output bit set and zero in its low five bits.
     */
    val firstOutputPort: Int
        get() = artPollReplyMessage.portTypeArray.withIndex().firstOrNull { (_, portType) ->
            portType.isOutputPortType() &&
            portType.isDMX512PortType()
        }?.index ?: -1

    /**
     * The universe is the low nibble of the first output port's SwOut. firstOutputPort may be -1
     * here when the device has no DMX512 output; it is then passed on as the universe.
     */
    val firstSafeOutputPortAddress: Int
        get() = ArtNet.safeCreatePortAddress(
            artPollReplyMessage.netSwitch,
            artPollReplyMessage.subSwitch,
            artPollReplyMessage.swOutArray.getOrNull(firstOutputPort)?.let { it.toInt() and 0x0f } ?: firstOutputPort
        )

    fun toFriendlyString(): String = nameAndIPAddress()

    fun nameAndIPAddress(): String = "$longName @ $ipAddressString"


    override fun toString(): String = longName
}

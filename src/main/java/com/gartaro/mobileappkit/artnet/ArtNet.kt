/*
 * Builds and checks Art-Net port addresses and holds the protocol constants the package uses.
 * createPortAddress range-checks a net switch, a sub-net switch and a universe, then packs them
 * into one 15-bit value. safeCreatePortAddress wraps it for callers that want a fallback value
 * instead of an exception. The isValidPortAddress pair checks a whole address against
 * PORT_ADDRESS_MIN..PORT_ADDRESS_MAX.
 */
package com.gartaro.mobileappkit.artnet

object ArtNet {

    const val LOG_TAG = "ArtNet"

    const val DIRECTED_BROADCAST_ADDRESS_PRIMARY = "2.255.255.255"
    const val DIRECTED_BROADCAST_ADDRESS_SECONDARY = "10.255.255.255"

    /**
     * When set, ArtPolls go to this address instead of the fixed broadcast addresses: runs and tests
     * on this machine point it at loopback.
     */
    var pollAddressSetting: String? = System.getProperty("artnet.poll.address")
    const val PORT = 0x1936

    const val ZERO_AS_BYTE: Byte = 0x00

    internal const val PROTOCOL_VERSION = 14

    /**
     * Input and output are separate flag bits, both outside PORT_TYPE_PROTOCOL_MASK, so one port
     * type byte can carry a direction flag and a protocol code together.
     */
    internal const val PORT_TYPE_OUTPUT: Byte = 0x40
    internal const val PORT_TYPE_INPUT: Byte = 0x20

    internal const val PORT_TYPE_PROTOCOL_MASK: Byte = 0x1f
    internal const val PORT_TYPE_PROTOCOL_DMX512: Byte = ZERO_AS_BYTE
    internal const val PORT_TYPE_PROTOCOL_MIDI: Byte = 0x01
    internal const val PORT_TYPE_PROTOCOL_AVAB: Byte = 0x02
    internal const val PORT_TYPE_PROTOCOL_COLORTRAN_CMX: Byte = 0x03
    internal const val PORT_TYPE_PROTOCOL_ADB625: Byte = 0x04
    internal const val PORT_TYPE_PROTOCOL_ARTNET: Byte = 0x05
    internal const val PORT_TYPE_PROTOCOL_DALI: Byte = 0x06

    /**
     * The three masks tile a 15-bit port address: net in bits 8-14, sub-net in bits 4-7, universe
     * in bits 0-3.
     */
    internal const val NET_SWITCH_MASK = 0x7f00
    internal const val SUBNET_SWITCH_MASK = 0x00f0
    internal const val UNIVERSE_MASK = 0x000f

    const val NET_SWITCH_MIN = 0x0000
    const val NET_SWITCH_MAX = 0x007f

    const val SUBNET_SWITCH_MIN = 0x0000
    const val SUBNET_SWITCH_MAX = 0x000f

    const val UNIVERSE_MIN = 0x0000
    const val UNIVERSE_MAX = 0x000f

    const val PORT_ADDRESS_MIN = 0x0000
    const val PORT_ADDRESS_MAX = 0x7fff

    /**
     * Any failure, including an out-of-range argument, gives 0, which is also what
     * createPortAddress returns for net 0, sub-net 0, universe 0.
     */
    fun safeCreatePortAddress(netSwitch: Int, subNetSwitch: Int, universe: Int): Int {
        var createdValue: Int
        try {
            createdValue = createPortAddress(netSwitch, subNetSwitch, universe)
        }
        catch (throwable: Throwable) {
            createdValue = 0
        }
        return createdValue
    }

    fun createPortAddress(netSwitch: Int, subNetSwitch: Int, universe: Int) : Int {
        if ((netSwitch < NET_SWITCH_MIN) || (netSwitch > NET_SWITCH_MAX)) {
            throw IllegalArgumentException("Invalid net switch : $netSwitch")
        }
        if ((subNetSwitch < SUBNET_SWITCH_MIN) || (subNetSwitch > SUBNET_SWITCH_MAX)) {
            throw IllegalArgumentException("Invalid sub-net switch : $subNetSwitch")
        }
        if ((universe < UNIVERSE_MIN) || (universe > UNIVERSE_MAX)) {
            throw IllegalArgumentException("Invalid universe : $universe")
        }
        // For example, net 1, sub-net 2, universe 3 gives (1 shl 8) or (2 shl 4) or 3 = 0x0123.
        // The masks drop no bits here because the checks above already bound each argument.
        return (((netSwitch shl 8) and NET_SWITCH_MASK) or
                ((subNetSwitch shl 4) and SUBNET_SWITCH_MASK) or
                (universe and UNIVERSE_MASK))
    }

    /**
     * Null, non-numeric text and out-of-range numbers such as "32768" or "-1" all give false, and
     * parse errors are swallowed.
     */
    fun isValidPortAddress(candidatePortAddressString: String?): Boolean {
        var isValid = false
        try {
            if (candidatePortAddressString != null) {
                isValid = isValidPortAddress(candidatePortAddressString.toInt())
            }
        }
        catch (throwable: Throwable) {
        }
        return isValid
    }

    fun isValidPortAddress(candidatePortAddress: Int) : Boolean {
        return ((candidatePortAddress >= PORT_ADDRESS_MIN) && (candidatePortAddress <= PORT_ADDRESS_MAX))
    }

}

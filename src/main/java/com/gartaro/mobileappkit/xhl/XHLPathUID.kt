/*
 * Parses a path UID string into its connection type and parts. parseFrom picks a parser by prefix:
 * NET and ArtNet strings are cut around fixed prefix and suffix markers, and USB strings are split
 * into exactly three colon-separated fields. It returns null for null input, an unknown prefix or
 * a USB string of the wrong shape; fields a parser does not fill stay null.
 */
package com.gartaro.mobileappkit.xhl

class XHLPathUID(
    val connectionType: ConnectionType,
    val connectionString: String? = null,
    val ipAddressString: String? = null,
    val portString: String? = null,
    val deviceString: String? = null,
    val serialNumberString: String? = null,
    val macAddressString: String? = null
) {
    companion object {
        const val LOG_TAG = "XHL2PathUID"

        const val SEPARATOR = ':'

        const val NETWORK_PREFIX = "NET-"
        const val NETWORK_SUFFIX = "-DAS"

        const val USB_START = "USB-DAS"

        const val ARTNET_PREFIX = "ArtNet-"
        const val ARTNET_SUFFIX = "-ARTNET"

        private fun parseNetFrom(pathUID: String): XHLPathUID {
            // For "NET-host:1234-DAS:DEV:SN" this gives connectionString "host:1234", deviceString
            // "DEV" and serialNumberString "SN"; if a marker is absent, substringAfter and
            // substringBefore return the whole input instead of failing.
            val connectionString = pathUID.substringAfter(NETWORK_PREFIX).substringBefore(NETWORK_SUFFIX)
            val  deviceString = pathUID.substringAfter("$NETWORK_SUFFIX$SEPARATOR").substringBefore(SEPARATOR)
            val serialNumberString = pathUID.substringAfter("$NETWORK_SUFFIX$SEPARATOR").substringAfter(SEPARATOR)

            // Text before the first colon, giving "host"; with no colon it is the whole connection
            // string and the port becomes null.
            val ipAddressString = connectionString.substringBefore(':')

            return XHLPathUID(
                connectionType = ConnectionType.NET,
                connectionString = connectionString,
                ipAddressString = ipAddressString,
                portString = connectionString.substringAfter(':', "").takeIf { it.isNotEmpty() },
                deviceString = deviceString.takeIf { it.isNotEmpty() },
                serialNumberString = serialNumberString.takeIf { it.isNotEmpty() }
            )
        }

        private fun parseArtNetFrom(pathUID: String): XHLPathUID {
            // For "ArtNet-host:1234-ARTNET:MAC" this gives connectionString "host:1234" and
            // macAddressString "MAC", which is kept even when empty.
            val connectionString = pathUID.substringAfter(ARTNET_PREFIX).substringBefore(ARTNET_SUFFIX)
            val  macAddressString = pathUID.substringAfter("$ARTNET_SUFFIX$SEPARATOR")

            val ipAddressString = connectionString.substringBefore(':')

            return XHLPathUID(
                connectionType = ConnectionType.ARTNET,
                connectionString = connectionString,
                ipAddressString = ipAddressString.takeIf { it.isNotEmpty() },
                portString = connectionString.substringAfter(':', "").takeIf { it.isNotEmpty() },
                macAddressString = macAddressString
            )
        }

        private fun parseUSBFrom(pathUID: String): XHLPathUID? {
            // "USB-DAS:DEV:SN" splits into three parts; more or fewer colons, or a different first
            // part, yield null.
            val parts = pathUID.split(SEPARATOR)
            if (parts.size == 3) {
                if (parts[0] == USB_START) return XHLPathUID(
                    connectionType = ConnectionType.USB,
                    deviceString = parts[1],
                    serialNumberString = parts[2]
                )
            }
            return null
        }

        fun parseFrom(pathUID: String?): XHLPathUID? {
            pathUID?.let {
                when {
                    it.startsWith(NETWORK_PREFIX) -> return parseNetFrom(it)
                    it.startsWith(ARTNET_PREFIX) -> return parseArtNetFrom(it)
                    // Unlike the other branches this returns only on a successful USB parse;
                    // otherwise control falls through to the final null.
                    it.startsWith(USB_START) -> parseUSBFrom(it)?.let { xhlPathUID -> return xhlPathUID }
                }
            }
            return null
        }
    }

    enum class ConnectionType {
        NET, ARTNET, USB
    }
}

/*
 * Validates IPv4 addresses and network masks, including partial input that is still being typed,
 * and answers connectivity questions on Android. Every mask lookup goes through one lazily built
 * table of the 25 masks from /32 down to /8, keyed by prefix length. Each NetworkMask entry can
 * also split an address into its network part and host part, and compute its broadcast address.
 * The connectivity checks work in one of two ways: some ask ConnectivityManager about the active
 * network, and the others open a TCP socket to a configurable probe host and port. The async
 * variant runs that socket probe on Dispatchers.Default and hands the result back on
 * Dispatchers.Main.
 */
package com.gartaro.mobileappkit.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkInfo
import android.os.Build
import java.io.IOException
import java.net.Inet4Address
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object NetworkUtils {
    @Suppress("PrivatePropertyName")
    private val LOG_TAG = NetworkUtils::class.java.simpleName
    /**
     * Both bounds are inclusive in isValidNetworkMaskPrefixLength, and they match the lowest and
     * highest keys of the mask table.
     */
    const val NETWORK_MASK_PREFIX_LENGTH_MIN = 8
    const val NETWORK_MASK_PREFIX_LENGTH_MAX = 32
    @Suppress("unused")
    const val LIMITED_BROADCAST_IPv4_ADDRESS_STRING = "255.255.255.255"
    private const val IP_ADDRESS_GOOGLE_DNS = "8.8.8.8"
    private const val PORT_GOOGLE_DNS = 53
    private const val CONNECT_TIMEOUT_MILLIS = 5000

    /** Where [hasInternetConnection] connects to: runs and tests on this machine point it at loopback. */
    var internetProbeHost: String = System.getProperty("internet.probe.host") ?: IP_ADDRESS_GOOGLE_DNS
    /**
     * This is read from the internet.probe.port system property when the object is first
     * initialised. Because it is a var, a later assignment takes effect on the next probe.
     */
    var internetProbePort: Int = Integer.getInteger("internet.probe.port", PORT_GOOGLE_DNS)

    fun getConnectivityManager(context: Context?): ConnectivityManager? {
        // Returns null when the context is null, and also when the service it gets back is not a
        // ConnectivityManager.
        return context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
    }

    private fun networkMaskFrom(prefixLength: Int): NetworkMask? {
        // Any prefix length outside 8..32 has no table entry, so the result is null.
        return allIPv4NetworkMasksByPrefixLength[prefixLength]
    }

    fun networkMaskStringFrom(prefixLength: Int): String? =
        allIPv4NetworkMasksByPrefixLength[prefixLength]?.stringRepresentation

    fun networkMaskStringFrom(prefixLengthString: String?): String? =
        allIPv4NetworkMasksByPrefixLength.values
            .find { networkMask -> networkMask.prefixLengthAsString == prefixLengthString }
            ?.stringRepresentation

    fun networkMaskInet4AddressFrom(prefixLength: Int): Inet4Address? =
        networkMaskFrom(prefixLength)?.inet4Address

    fun isValidIPAddress(@Suppress("MemberVisibilityCanBePrivate") candidateIPAddress: String?): Boolean {
        return candidateIPAddress?.
               split('.')?.
               takeIf { byteStrings -> byteStrings.size == 4 }?.
               all { byteString -> (byteString.toIntOrNull() ?: -1) in 0..255 } ?: false
    }

    /**
     * Accepts the text a user may have typed so far. For example, "", "192." and "192.168.1" are
     * all true. "1..2" is false, because an empty part that is not the last one parses to -1. Five
     * or more parts are also false.
     */
    fun isValidIPAddressStart(candidatePartialIPAddress: String): Boolean {
        return candidatePartialIPAddress.
               split('.').
               takeIf { byteStrings -> byteStrings.size <= 4 }?.
               let { byteStrings ->
                   byteStrings.withIndex().all { (index, byteString) ->
                       // Only the last part may still be empty while the address is being typed
                       val byteValue =
                           if (index == byteStrings.lastIndex && byteString.isEmpty()) 0
                           else byteString.toIntOrNull() ?: -1
                       byteValue in 0..255
                   }
               } ?: false
    }

    private fun findNetworkMask(networkMaskInet4Address: Inet4Address): NetworkMask? =
        allIPv4NetworkMasksByPrefixLength.values.find { networkMask ->
            networkMask.equals(networkMaskInet4Address)
        }

    private fun findNetworkMask(@Suppress("MemberVisibilityCanBePrivate") networkMaskIPv4String: String?): NetworkMask? =
        allIPv4NetworkMasksByPrefixLength.values.find { networkMask ->
            networkMask.stringRepresentation == networkMaskIPv4String
        }

    /**
     * An empty string matches the first entry, so any non-empty prefix of a valid mask text counts
     * as a valid start.
     */
    private fun findNetworkMaskStartsWith(partialNetworkMaskIPv4String: String): NetworkMask? =
        allIPv4NetworkMasksByPrefixLength.values.find { networkMask ->
            networkMask.stringRepresentation.startsWith(partialNetworkMaskIPv4String)
        }

    /**
     * For example, "3" matches /32 and "1" matches /19, but "4" matches nothing, because no prefix
     * length from 8 to 32 starts with 4.
     */
    private fun findNetworkMaskPrefixLengthStartsWith(partialNetworkMaskPrefixLengthString: String): NetworkMask? =
        allIPv4NetworkMasksByPrefixLength.values.find { networkMask ->
            networkMask.prefixLengthAsString.startsWith(partialNetworkMaskPrefixLengthString)
        }

    @Suppress("MemberVisibilityCanBePrivate")
    fun isValidNetworkMask(networkMaskIPv4String: String?): Boolean =
        findNetworkMask(networkMaskIPv4String) != null

    fun isValidNetworkMaskPrefixLength(networkMaskPrefixLengthString: String?): Boolean =
        (networkMaskPrefixLengthString?.toIntOrNull() ?: -1).let { prefixLengthFound ->
            prefixLengthFound in NETWORK_MASK_PREFIX_LENGTH_MIN until NETWORK_MASK_PREFIX_LENGTH_MAX + 1
        }

    fun isValidNetworkMaskStart(partialNetworkMaskIPv4String: String): Boolean =
        findNetworkMaskStartsWith(partialNetworkMaskIPv4String) != null

    fun isValidNetworkMaskPrefixLengthStart(partialNetworkMaskPrefixLengthString: String): Boolean =
        findNetworkMaskPrefixLengthStartsWith(partialNetworkMaskPrefixLengthString) != null

    @Suppress("unused")
    fun getBroadcastAddress(ipInet4Address: Inet4Address, networkMaskInet4Address: Inet4Address): Inet4Address? {
        return findNetworkMask(networkMaskInet4Address)?.getBroadcastAddressFor(
            ipInet4Address = ipInet4Address
        )
    }

    fun getActiveNetwork(context: Context): Network? =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.activeNetwork

    @Suppress("DEPRECATION")
    fun getActiveNetworkInfo(context: Context): NetworkInfo? =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.activeNetworkInfo

    /**
     * On API M and later, this only checks that an active network exists. On older versions it
     * asks whether that network is connected. Neither path shows that the internet can actually be
     * reached; hasInternetConnection does that.
     */
    fun isNetworkAvailable(context: Context): Boolean =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.let { connectivityManager ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                connectivityManager.activeNetwork != null
            }
            else {
                @Suppress("DEPRECATION")
                val activeNetworkInfo = connectivityManager.activeNetworkInfo
                activeNetworkInfo?.isConnected == true
            }
        } ?: false

    fun hasInternetConnection(): Boolean {
        // This blocks the calling thread for up to CONNECT_TIMEOUT_MILLIS. An unreachable host, a
        // refused connection or a timeout each surface as an IOException, and the result is then
        // false.
        return try {
            val socketAddress = InetSocketAddress(internetProbeHost, internetProbePort)
            val timeoutMillis = CONNECT_TIMEOUT_MILLIS

            val socket = Socket()
            socket.connect(socketAddress, timeoutMillis)
            socket.close()

            true
        }
        catch (ioException: IOException) { false }
    }

    fun hasInternetConnectionAsync(resultFunction: (hasInternetConnection: Boolean) -> Unit) {
        // The job runs in GlobalScope, so no caller scope cancels it. The callback is delivered on
        // the main dispatcher, so it may update UI.
        GlobalScope.launch(Dispatchers.Default) {
            val hasInternetConnection = hasInternetConnection()
            withContext(Dispatchers.Main) { resultFunction(hasInternetConnection) }
        }
    }

    /**
     * This table is built on first use and keyed by prefix length. mapOf keeps insertion order, so
     * every find over values walks the masks from /32 down to /8.
     */
    private val allIPv4NetworkMasksByPrefixLength: Map<Int, NetworkMask> by lazy {
        mapOf(
                32 to NetworkMask(32, 0xff, 0xff, 0xff, 0xff),
                31 to NetworkMask(31, 0xff, 0xff, 0xff, 0xfe),
                30 to NetworkMask(30, 0xff, 0xff, 0xff, 0xfc),
                29 to NetworkMask(29, 0xff, 0xff, 0xff, 0xf8),
                28 to NetworkMask(28, 0xff, 0xff, 0xff, 0xf0),
                27 to NetworkMask(27, 0xff, 0xff, 0xff, 0xe0),
                26 to NetworkMask(26, 0xff, 0xff, 0xff, 0xc0),
                25 to NetworkMask(25, 0xff, 0xff, 0xff, 0x80),
                24 to NetworkMask(24, 0xff, 0xff, 0xff, 0x00),
                23 to NetworkMask(23, 0xff, 0xff, 0xfe, 0x00),
                22 to NetworkMask(22, 0xff, 0xff, 0xfc, 0x00),
                21 to NetworkMask(21, 0xff, 0xff, 0xf8, 0x00),
                20 to NetworkMask(20, 0xff, 0xff, 0xf0, 0x00),
                19 to NetworkMask(19, 0xff, 0xff, 0xe0, 0x00),
                18 to NetworkMask(18, 0xff, 0xff, 0xc0, 0x00),
                17 to NetworkMask(17, 0xff, 0xff, 0x80, 0x00),
                16 to NetworkMask(16, 0xff, 0xff, 0x00, 0x00),
                15 to NetworkMask(15, 0xff, 0xfe, 0x00, 0x00),
                14 to NetworkMask(14, 0xff, 0xfc, 0x00, 0x00),
                13 to NetworkMask(13, 0xff, 0xf8, 0x00, 0x00),
                12 to NetworkMask(12, 0xff, 0xf0, 0x00, 0x00),
                11 to NetworkMask(11, 0xff, 0xe0, 0x00, 0x00),
                10 to NetworkMask(10, 0xff, 0xc0, 0x00, 0x00),
                9  to NetworkMask( 9, 0xff, 0x80, 0x00, 0x00),
                8  to NetworkMask( 8, 0xff, 0x00, 0x00, 0x00)
        )
    }

    @Suppress("MemberVisibilityCanBePrivate")
    class NetworkMask(val prefixLength: Int, val int1: Int, val int2: Int, val int3: Int, val int4: Int) {
        /**
         * inv() flips all 32 bits, so 0xff becomes -256 and 0x00 becomes -1. Every use masks the
         * result with 0xff to get that octet's host bits, giving 0 and 255 in these two cases.
         */
        val mask1 = int1.inv()
        val mask2 = int2.inv()
        val mask3 = int3.inv()
        val mask4 = int4.inv()
        val stringRepresentation: String = "$int1.$int2.$int3.$int4"
        val prefixLengthAsString: String = prefixLength.toString()

        val inet4Address: Inet4Address
            get() = InetAddress.getByAddress(byteArrayOf(int1.toByte(), int2.toByte(), int3.toByte(), int4.toByte())) as Inet4Address

        @Suppress("unused")
        fun getNetworkInts(ipInet4Address: Inet4Address): IntArray {
            val networkInts = IntArray(4)
            ipInet4Address.address!!.also {
                // Byte.toInt() sign-extends, for example 192 becomes -64. ANDing with an octet
                // that is at most 0xff brings the value back into 0..255, so 192 with 0xff yields
                // 192.
                networkInts[0] = it[0].toInt() and int1
                networkInts[1] = it[1].toInt() and int2
                networkInts[2] = it[2].toInt() and int3
                networkInts[3] = it[3].toInt() and int4
            }
            return networkInts
        }

        @Suppress("unused")
        fun getSubnetInts(ipInet4Address: Inet4Address): IntArray {
            val subnetInts = IntArray(4)
            ipInet4Address.address!!.also {
                subnetInts[0] = it[0].toInt() and (mask1 and 0xff)
                subnetInts[1] = it[1].toInt() and (mask2 and 0xff)
                subnetInts[2] = it[2].toInt() and (mask3 and 0xff)
                subnetInts[3] = it[3].toInt() and (mask4 and 0xff)
            }
            return subnetInts
        }

        @Suppress("unused")
        fun getBroadcastAddressFor(ipInet4Address: Inet4Address): Inet4Address {
            val networkInts = getNetworkInts(ipInet4Address)
            // The network part is ORed with every host bit. For example, with /24 the octets 192,
            // 168, 1, 0 become 192, 168, 1, 255. toByte() wraps 255 to -1, which getByAddress
            // reads as 255.
            val byte1 = (networkInts[0] or (mask1 and 0xff)).toByte()
            val byte2 = (networkInts[1] or (mask2 and 0xff)).toByte()
            val byte3 = (networkInts[2] or (mask3 and 0xff)).toByte()
            val byte4 = (networkInts[3] or (mask4 and 0xff)).toByte()
            return InetAddress.getByAddress(
                byteArrayOf(byte1, byte2, byte3, byte4)
            ) as Inet4Address
        }

        fun equals(networkMask: Inet4Address): Boolean =
            networkMask.address!!.let { address: ByteArray ->
                (address[0].toInt() and 0xff == int1) &&
                (address[1].toInt() and 0xff == int2) &&
                (address[2].toInt() and 0xff == int3) &&
                (address[3].toInt() and 0xff == int4)
            }
    }
}

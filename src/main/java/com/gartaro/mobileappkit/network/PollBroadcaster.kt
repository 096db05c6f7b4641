/*
 * Sends one UDP payload to every address in a set, including broadcast addresses derived from IPv4
 * address and mask pairs. Each address is tagged with a scope. Callers add STATIC and SESSION
 * entries, while DYNAMIC entries are rebuilt from NetworkMonitor reports once monitoring is
 * started with a context. Every access to the map is made under a lock on the map itself, so
 * additions may come from other threads while broadcast runs.
 */
package com.gartaro.mobileappkit.network

import android.content.Context
import com.gartaro.mobileappkit.extensions.toShortDump
import com.gartaro.mobileappkit.utils.Logger
import java.net.Inet4Address
import java.net.InetAddress
import java.net.UnknownHostException

class PollBroadcaster(
    private val udpTransceiver: UDPTransceiver? = null,
    private val targetPort: Int? = null,
    private val debuggingEnabled : Boolean = false
){
    private enum class AddressScope {
        STATIC, DYNAMIC, SESSION
    }

    private val addressSourcesByInetAddress = HashMap<InetAddress, AddressScope>()
    private val networkMonitor = NetworkMonitor()

    init {
        networkMonitor.onNetworkAddressesChanged = { addressPairs ->
            synchronized(addressSourcesByInetAddress) {
                // Clear all dynamic addresses
                addressSourcesByInetAddress.entries
                    .toList()
                    .forEach { addressSourceByInetAddress ->
                        val (address, scope) = addressSourceByInetAddress

                        if (scope == AddressScope.DYNAMIC) {
                            addressSourcesByInetAddress.remove(address)
                        }
                    }
            }

            addressPairs.forEach { ipAddressPair ->
                val (ipInet4Address, networkMaskInet4Address) = ipAddressPair

                if(debuggingEnabled) {
                    Logger.logD(LOG_TAG, "Found address pair : ${ipInet4Address.hostAddress} / ${networkMaskInet4Address.hostAddress}")
                }

                // Each pair becomes its derived broadcast address; if that address is already
                // STATIC or SESSION, that entry stays and survives the next clear.
                addAddress(AddressScope.DYNAMIC, ipInet4Address, networkMaskInet4Address)
            }
        }
    }

    fun startLocalNetworksMonitoring(context: Context) {
        networkMonitor.start(context)
    }

    fun stopLocalNetworksMonitoring() {
        networkMonitor.stop()
    }

    private fun addAddress(addressScope: AddressScope, inetAddress: InetAddress) {
        if(debuggingEnabled) {
            val hostAddress = inetAddress.hostAddress

            Logger.logD(LOG_TAG, "Adding $addressScope address : $hostAddress")
        }

        synchronized(addressSourcesByInetAddress) {
            // Keyed by address, so adding an existing address again only replaces its scope.
            // A DYNAMIC addition never replaces a STATIC or SESSION entry.
            if (addressScope != AddressScope.DYNAMIC || !addressSourcesByInetAddress.containsKey(inetAddress)) {
                // A STATIC or SESSION addition over a DYNAMIC entry promotes it, so later network
                // updates stop clearing it.
                addressSourcesByInetAddress[inetAddress] = addressScope
            }
        }
    }

    private fun addAddress(addressScope: AddressScope, ipAddressString: String) {
        // A string that cannot be resolved is ignored without error, unlike addStaticAddress,
        // which throws.
        runCatching {
            addAddress(addressScope, InetAddress.getByName(ipAddressString))
        }
    }

    private fun addAddress(
        addressScope: AddressScope,
        ipInet4Address: Inet4Address,
        networkMaskInet4Address: Inet4Address
    ): Unit? {
        // Returns null and adds nothing when no broadcast address can be derived from the pair,
        // otherwise Unit.
        return NetworkUtils.getBroadcastAddress(
            ipInet4Address,
            networkMaskInet4Address
        )?.let { broadcastAddress ->
            addAddress(addressScope, broadcastAddress)
        }
    }

    /**
     * Throws UnknownHostException when the string cannot be resolved; a non-IPv4 result is not
     * added and yields null, while an added address is returned.
     */
    @Throws(UnknownHostException::class)
    fun addStaticAddress(fixedIPv4String: String) = InetAddress.getByName(fixedIPv4String)
        .let { it as? Inet4Address }
        ?.let { inet4Address ->
            addAddress(AddressScope.STATIC, inet4Address)

            inet4Address
        }

    fun addStaticBroadcastAddress(
        ipInet4Address: Inet4Address,
        networkMaskInet4Address : Inet4Address
    ): Unit? {
        return addAddress(
            AddressScope.STATIC,
            ipInet4Address,
            networkMaskInet4Address
        )
    }

    @Throws(UnknownHostException::class)
    fun addStaticLimitedBroadcastAddress() = addStaticAddress("255.255.255.255")

    fun addSessionAddress(inet4Address: Inet4Address) {
        addAddress(AddressScope.SESSION, inet4Address)
    }

    fun addSessionAddress(ipAddressString: String) {
        addAddress(AddressScope.SESSION, ipAddressString)
    }

    fun addSessionBroadcastAddress(
        ipInet4Address: Inet4Address,
        networkMaskInet4Address : Inet4Address
    ): Unit? {
        return addAddress(
            AddressScope.SESSION,
            ipInet4Address,
            networkMaskInet4Address
        )
    }

    fun broadcast(
        udpTransceiver: UDPTransceiver = this.udpTransceiver ?: throw IllegalArgumentException("No UDP transceiver supplied"),
        targetPort: Int = this.targetPort ?: throw IllegalArgumentException("No target port supplied"),
        dataByteArray : ByteArray
    ) {
        if(debuggingEnabled) {
            Logger.logD(LOG_TAG, "Broadcasting ${dataByteArray.size} byte(s) : ${dataByteArray.toShortDump()}")
        }

        synchronized(addressSourcesByInetAddress) {
            // The keys are copied under the lock and sent to outside it, so slow sends do not
            // block additions or network updates.
            addressSourcesByInetAddress.keys.toList()
        }.forEach { address ->
            if(debuggingEnabled) {
                Logger.logD(LOG_TAG, "  --> ${address.hostAddress}")
            }

            udpTransceiver.sendPacket(address, targetPort, dataByteArray)

        }
    }

    companion object {

        const val LOG_TAG = "PollBroadcaster"
    }

}

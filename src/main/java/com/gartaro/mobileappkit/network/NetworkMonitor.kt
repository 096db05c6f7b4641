/*
 * Tracks the device's non-restricted networks through ConnectivityManager callbacks and reports
 * their IPv4 addresses with netmasks. A link-property change stores that network's latest
 * properties, and a lost network is removed. Each of these events rebuilds the whole list of pairs
 * and hands it to onNetworkAddressesChanged. Reports arrive only after start has registered the
 * callback, and stop unregisters it. The handler may be set at any time and is skipped while null.
 */
package com.gartaro.mobileappkit.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import com.gartaro.mobileappkit.utils.Logger
import java.net.Inet4Address

class NetworkMonitor {

    companion object {

        const val LOG_TAG = "NetworkMonitor"
    }

    private var context: Context? = null

    /**
     * Latest link properties per network and the only source of reported addresses, so a network
     * is reported only after its first link-property callback.
     */
    private val linkPropertiesByNetwork = HashMap<Network, LinkProperties>()

    private val networkCallback = object : ConnectivityManager.NetworkCallback() {

        override fun onAvailable(network: Network) {
            Logger.logD(LOG_TAG, "onAvailable( network = $network )")
        }

        override fun onLost(network: Network) {
            Logger.logD(LOG_TAG, "onLost( network = $network )")

            linkPropertiesByNetwork.remove(network)
            onNetworksUpdated()
        }

        override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
            Logger.logD(LOG_TAG, "onCapabilitiesChanged( network = $network, networkCapabilities = $networkCapabilities )")
        }

        override fun onLinkPropertiesChanged(network: Network, linkProperties: LinkProperties) {
            Logger.logD(LOG_TAG, "onLinkPropertiesChanged( network = $network,  linkProperties = $linkProperties )")

            linkPropertiesByNetwork[network] = linkProperties
            onNetworksUpdated()
        }
    }

    @Suppress("MemberVisibilityCanBePrivate")
    var onNetworkAddressesChanged: ((Collection<Pair<Inet4Address, Inet4Address>>) -> Unit)? = null

    fun start(context: Context) {
        val connectivityManager = NetworkUtils.getConnectivityManager(context)

        if (connectivityManager != null) {
            connectivityManager.registerNetworkCallback(
                NetworkRequest.Builder()
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
                    .build(),
                networkCallback
            )

            this.context = context
        }
    }

    fun stop() {
        NetworkUtils.getConnectivityManager(context)?.unregisterNetworkCallback(networkCallback)

        context = null
    }

    private fun onNetworksUpdated() {
        // IPv6 addresses are dropped by the Inet4Address cast, and an IPv4 address is also dropped
        // when no mask can be built from its prefix length.
        onNetworkAddressesChanged?.invoke(
            linkPropertiesByNetwork.values
                .flatMap { linkProperties -> linkProperties.linkAddresses }
                .mapNotNull { linkAddress ->
                    (linkAddress.address as? Inet4Address)?.run {
                        NetworkUtils.networkMaskInet4AddressFrom(linkAddress.prefixLength)?.let {
                            Pair(
                                this,
                                it
                            )
                        }
                    }
                }
                .toList()
        )
    }
}

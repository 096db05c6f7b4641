/*
 * Checks NetworkUtils in four areas. These are dotted IPv4 validation of whole addresses and of
 * typed prefixes, and the host part of an address under a mask. They also cover a TCP internet
 * probe whose host and port are settable, and the float coerceIn and DMX512 fraction clamps.
 */
package com.gartaro.mobileappkit.network

import com.gartaro.mobileappkit.dmx.DMX512
import com.gartaro.mobileappkit.extensions.coerceIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.net.ServerSocket

class NetworkUtilsTest {

    @Test
    fun ipAddressValidation() {
        assertTrue(NetworkUtils.isValidIPAddress("192.168.1.1"))
        // 256 is past the 0..255 octet range, and three octets do not make a full address.
        assertFalse(NetworkUtils.isValidIPAddress("192.168.1.256"))
        assertFalse(NetworkUtils.isValidIPAddress("192.168.1"))
        assertFalse(NetworkUtils.isValidIPAddress(null))
        // A prefix may end in a dot, but it may not hold a bad octet or more than four parts.
        assertTrue(NetworkUtils.isValidIPAddressStart("192.168."))
        assertFalse(NetworkUtils.isValidIPAddressStart("192.300"))
        assertFalse(NetworkUtils.isValidIPAddressStart("1.2.3.4.5"))
    }

    @Test
    fun subnetPartKeepsOnlyTheHostBits() {
        val address = java.net.InetAddress.getByName("172.16.200.129") as java.net.Inet4Address
        val mask = NetworkUtils.NetworkMask(20, 0xff, 0xff, 0xf0, 0x00)
        // Host bits are the address bits outside the mask. 200 is 0xC8, and 0xC8 AND 0x0F = 8; 129
        // keeps all its bits, and the first two octets keep none.
        assertEquals(listOf(0, 0, 8, 129), mask.getSubnetInts(address).toList())
    }

    @Test
    fun internetProbeFollowsItsSetting() {
        ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress()).use { server ->
            NetworkUtils.internetProbeHost = "127.0.0.1"
            NetworkUtils.internetProbePort = server.localPort
            // The probe succeeds while the loopback server listens. Once use has closed the
            // server, the same host and port refuse, giving false.
            assertTrue(NetworkUtils.hasInternetConnection())
        }
        assertFalse(NetworkUtils.hasInternetConnection())
    }

    @Test
    fun floatCoerceInClampsToTheBounds() {
        assertEquals(0.2f, 0.1f.coerceIn(0.2f, 0.8f))
        assertEquals(0.8f, 0.9f.coerceIn(0.2f, 0.8f))
        assertEquals(0.5f, 0.5f.coerceIn(0.2f, 0.8f))
        // the unit-interval clamp ends exactly at 0 and 1
        assertEquals(1f, DMX512.fractionFromDMXValue8(300))
        assertEquals(0f, DMX512.fractionFromDMXValue8(0))
    }
}

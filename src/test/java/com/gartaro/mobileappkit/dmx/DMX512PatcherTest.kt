package com.gartaro.mobileappkit.dmx

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// Robolectric: a patch that cannot be mapped is logged through android.util.Log
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DMX512PatcherTest {

    // universe 0: channels 10..19 used; universe 1: 512..1023 free but for 600..609
    private val patches = listOf(DMX512ChannelUsage(10, 10), DMX512ChannelUsage(600, 10))

    private fun indices(addresses: Collection<DMX512Address>) = addresses.map { it.multiverseIndex }

    @Test
    fun freeStartAddresses() {
        val starts = indices(DMX512Patcher.getMultiverseStartAddresses(2, patches, 4))
        assertEquals(listOf(0, 1, 2, 3, 4, 5, 6, 20), starts.take(8))
        // no run crosses a universe border or a used channel
        assertEquals(false, 509 in starts)
        assertEquals(true, 508 in starts)
        assertEquals(true, 512 in starts)
        assertEquals(false, (597..609).any { it in starts })

        // the window around a focus address stops at the used channels around it
        assertEquals((20..508).toList(),
            indices(DMX512Patcher.getUniverseWindowStartAddresses(2, patches, DMX512Address(300), 4)))

        assertEquals(8, DMX512Patcher.getMaxPatchableFixtureCount(2, patches, 20, 60))
        assertEquals(0, DMX512Patcher.getMaxPatchableFixtureCount(2, patches, 15, 1))
    }

    @Test
    fun patchRunningPastTheLastChannelKeepsItsChannels() {
        // one universe: the patch asks for 510..513, so 510 and 511 are used
        val starts = indices(DMX512Patcher.getMultiverseStartAddresses(1, listOf(DMX512ChannelUsage(510, 4)), 1))
        assertEquals(509, starts.last())
    }
}

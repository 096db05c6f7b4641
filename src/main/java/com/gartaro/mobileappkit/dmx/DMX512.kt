/*
 * Converts between a flat multiverse index and universe and channel positions, where each universe
 * spans 512 consecutive indices. Indices are zero-based and numbers one-based, and the limit and
 * formatting helpers are built by composing the basic conversions.
 */
package com.gartaro.mobileappkit.dmx

import com.gartaro.mobileappkit.extensions.clampInUnitInterval

object DMX512 {

    const val LOG_TAG = "DMX512"

    const val CHANNELS_PER_UNIVERSE = 512
    const val MIN_VALUE8 = 0x00
    const val MAX_VALUE8 = 0xFF
    const val MIN_VALUE16 = 0x0000
    const val MAX_VALUE16 = 0xFFFF

    /**
     * Integer division truncates toward zero, so index 1000 gives universe 1, and -1 gives
     * universe 0.
     */
    fun universeIndexFromMultiverseIndex(index: Int) = index / CHANNELS_PER_UNIVERSE
    /**
     * Index 1000 gives channel 488, and -1 gives channel -1.
     */
    fun channelIndexFromMultiverseIndex(index: Int) = index % CHANNELS_PER_UNIVERSE
    /**
     * Adds one to each index, so index 1000 shows as universe 2, channel 489.
     */
    fun universeNumberFromMultiverseIndex(index: Int) = universeIndexFromMultiverseIndex(index) + 1
    fun channelNumberFromMultiverseIndex(index: Int) = channelIndexFromMultiverseIndex(index) + 1

    fun multiverseIndexFrom(universeIndex: Int, channelIndex: Int) =
        universeIndex * CHANNELS_PER_UNIVERSE + channelIndex

    /**
     * Universe 1 ends at 1 * 512 + 511 = 1023.
     */
    fun lastIndexFromUniverseIndex(universeIndex: Int) =
        multiverseIndexFrom(universeIndex, CHANNELS_PER_UNIVERSE - 1)

    fun lastIndexFromMultiverseIndex(multiverseIndex: Int) =
        lastIndexFromUniverseIndex(universeIndexFromMultiverseIndex(multiverseIndex))

    /**
     * Both ends are inclusive, so universe 1 gives (512, 1023).
     */
    fun limitsFromUniverseIndex(universeIndex: Int) = Pair(
        multiverseIndexFrom(universeIndex, 0),
        lastIndexFromUniverseIndex(universeIndex)
    )

    fun limitsFromMultiverseIndex(multiverseIndex: Int) =
        limitsFromUniverseIndex(universeIndexFromMultiverseIndex(multiverseIndex))

    fun inSameUniverse(multiverseIndex1: Int, multiverseIndex2: Int) =
        universeIndexFromMultiverseIndex(multiverseIndex1) == universeIndexFromMultiverseIndex(multiverseIndex2)

    /**
     * Index 1000 formats as "2 : 489", with the channel zero-padded to three digits.
     */
    fun fullAddressWithSpacing(multiverseIndex: Int) =
        "%d : %03d".format(universeNumberFromMultiverseIndex(multiverseIndex), channelNumberFromMultiverseIndex(multiverseIndex))

    fun fixedWidthChannelString(multiverseIndex: Int) =
        "%03d".format(channelNumberFromMultiverseIndex(multiverseIndex))

    /**
     * Divides by 255 before calling clampInUnitInterval, so 128 gives about 0.502.
     */
    fun fractionFromDMXValue8(dmxValue8: Int) = (dmxValue8.toFloat() / MAX_VALUE8).clampInUnitInterval()

    /**
     * Accepts 0 through 511.
     */
    fun isValidChannelIndex(channelIndex: Int) = channelIndex in 0 until CHANNELS_PER_UNIVERSE
}

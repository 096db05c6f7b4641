package com.gartaro.mobileappkit.dmx

import com.gartaro.mobileappkit.utils.Logger

/*
* Enables patching for universe and multiverse scenarios.
* Multiverse here refers to multiple universes of 512 contiguous channels,
* i.e. channel indexing works 0-511, 512-1023, 1024-1535, etc.
* */
object DMX512Patcher {

    const val LOG_TAG = "DMX512Patcher"

    /**
     * Determines which channels are in use, given a set of channel-occupying objects that
     * have [DMX512Address] start channel values.
     * @param universeCount   The maximum number of universes the engine is supporting
     * @param existingPatches The set of usage-defining objects
     * @return BooleanArray of size `universeCount * CHANNELS_PER_UNIVERSE` supporting O(1) channel-use lookup by index.
     * [True] values mean in-use channels; [False] unoccupied channels
     */
    private fun buildChannelIsUsedArray(universeCount: Int, existingPatches: Collection<DMX512ChannelUsage>): BooleanArray {
        // The array is sized for universeCount universes; true means the channel is in use.
        val maxChannels = universeCount * DMX512.CHANNELS_PER_UNIVERSE
        val channelIsUsedArray = BooleanArray(maxChannels)

        for (patch in existingPatches) {
            try {
                // The range end is exclusive, so start 10 with count 3 marks 10, 11 and 12.
                channelIsUsedArray.fill(true, patch.startAddress.multiverseIndex, minOf(patch.startAddress.multiverseIndex + patch.channelCount, maxChannels))

            } catch (e: Throwable) {
                // A patch whose start falls outside the array makes fill throw before it writes
                // anything. That patch is logged and none of its channels are marked.
                Logger.logE(LOG_TAG, "Unable to map patch: $patch")
            }
        }

        return channelIsUsedArray
    }

    /**
     * Finds available start indices for [contiguousChannelCount] contiguous channels from a channel usage array.
     * @param universeCount          The maximum number of universes the engine is supporting
     * @param existingPatches        The set of usage-defining objects
     * @param channelIsUsedArray     The channel usage array.  If not supplied, one is built
     * @param firstMultiverseIndex   The lowest multiverse channel index the function will scan
     * @param lastMultiverseIndex    The highest multiverse channel index the function will scan
     * @param requiredUniverseIndex  If not null, the universe the start indices are limited to
     * @param contiguousChannelCount The minimum number of contiguous channels to find for each fixture
     * @param resultList             The list filled with available indices.  If not supplied, one is built
     * @return                       A list containing all available start indices that permit [contiguousChannelCount]
     * contiguous channels.
     * */
    private fun getAvailableStartAddresses(
        universeCount: Int,
        existingPatches: Collection<DMX512ChannelUsage>,
        channelIsUsedArray: BooleanArray = buildChannelIsUsedArray(universeCount, existingPatches),
        firstMultiverseIndex: Int = 0,
        lastMultiverseIndex: Int = (universeCount * DMX512.CHANNELS_PER_UNIVERSE) - 1,
        requiredUniverseIndex: Int? = null,
        contiguousChannelCount: Int,
        resultList: ArrayList<DMX512Address> = ArrayList()): Collection<DMX512Address> {

        // This counts the length of the current run of free channels and resets to 0 on a used
        // one.
        var contiguousFreeChannelCount = 0

        if (firstMultiverseIndex <= lastMultiverseIndex) {
            for (channelIndex in firstMultiverseIndex..lastMultiverseIndex) {
                if (channelIsUsedArray[channelIndex]) contiguousFreeChannelCount = 0
                else if (++contiguousFreeChannelCount >= contiguousChannelCount) {
                    // With count 3 and channels 10-13 free, index 12 yields start 10 and index 13
                    // yields start 11. Every start inside a long enough run is reported.
                    val startOfThisCheckedLot = 1 + channelIndex - contiguousChannelCount

                    // The second check rejects runs that start in one universe and end in the
                    // next. For example, start 510 with count 4 ends at 513 and is dropped.
                    if ((requiredUniverseIndex == null || DMX512.universeIndexFromMultiverseIndex(startOfThisCheckedLot) == requiredUniverseIndex) &&
                        (DMX512.universeIndexFromMultiverseIndex(channelIndex) == DMX512.universeIndexFromMultiverseIndex(startOfThisCheckedLot)))
                        // Results are appended in ascending index order to the caller's list when
                        // one is passed in.
                        resultList.add(DMX512Address(startOfThisCheckedLot))
                }
            }
        }

        return resultList
    }

    /**
     * Finds available start indices for [contiguousChannelCount] contiguous channels from a channel usage array, taking
     * as part of the return set all available indices up to the nearest problem before/after the
     * given address.
     * @param universeCount          The maximum number of universes the engine is supporting
     * @param existingPatches        The set of usage-defining objects
     * @param focusAddress           The address that is the focus of the function seeking "neighbouring" free channels
     * @param contiguousChannelCount The minimum number of contiguous channels to find for each fixture
     */
    fun getUniverseWindowStartAddresses(universeCount: Int,
                                        existingPatches: Collection<DMX512ChannelUsage>,
                                        focusAddress: DMX512Address,
                                        contiguousChannelCount: Int): Collection<DMX512Address> {
        val availableIndexList = ArrayList<DMX512Address>()
        val channelIsUsedArray = buildChannelIsUsedArray(universeCount, existingPatches)

        // The window never leaves the focus address's universe.
        val (firstChannelIndex, lastChannelIndex) = DMX512.limitsFromUniverseIndex(focusAddress.universeIndex)

        // The focus channel itself is not tested. The window grows outward while each neighbour is
        // free and stops at the first used channel or the universe edge.
        var startIndex = focusAddress.multiverseIndex
        while ((startIndex > firstChannelIndex) && !channelIsUsedArray[startIndex - 1]) startIndex--

        var endIndex = focusAddress.multiverseIndex
        while ((endIndex < lastChannelIndex) && !channelIsUsedArray[endIndex + 1]) endIndex++

        getAvailableStartAddresses(
            universeCount,
            existingPatches,
            channelIsUsedArray,
            startIndex,
            endIndex,
            focusAddress.universeIndex,
            contiguousChannelCount,
            availableIndexList
        )

        return availableIndexList
    }

    /**
     * Finds available start indices for [contiguousChannelCount] contiguous channels from a channel usage array,
     * limited by the channel resources of the engine.
     * @param universeCount          The maximum number of universes the engine is supporting
     * @param existingPatches        The set of usage-defining objects
     * @param contiguousChannelCount The minimum number of contiguous channels to find for each fixture
     */
    fun getMultiverseStartAddresses(
        universeCount: Int,
        existingPatches: Collection<DMX512ChannelUsage>,
        contiguousChannelCount: Int): Collection<DMX512Address> =
        getAvailableStartAddresses(universeCount, existingPatches, contiguousChannelCount = contiguousChannelCount)

    /**
     * Given a starting address and a fixture size, determine how many fixtures can be
     * patched starting at that address, within the constraints of the available channel resources
     * of the engine.
     * @param universeCount         The maximum number of DMX512 universes in the engine environment
     * @param existingPatches       A collection of channel-occupying objects, with start address
     * indices and channel counts
     * @param startMultiverseIndex  The address index at which to start patching
     * @param fixtureChannelCount   The number of channels available to each fixture
     * @return                      The maximum number of complete fixtures that the function found
     * availability for, based on the given parameters.
     */
    fun getMaxPatchableFixtureCount(
        universeCount: Int,
        existingPatches: Collection<DMX512ChannelUsage>,
        startMultiverseIndex: Int,
        fixtureChannelCount: Int): Int {
        // true in this array means used, despite its name.
        val channelIsUsedArray = buildChannelIsUsedArray(universeCount, existingPatches)
        var consecutiveAvailable = 0
        // The free run is only counted up to the end of the start address's universe.
        val finalAddressIndex = DMX512.lastIndexFromMultiverseIndex(startMultiverseIndex)

        // startMultiverseIndex must lie inside the array, or indexing throws.
        for (i in startMultiverseIndex..finalAddressIndex) {
            if (!channelIsUsedArray[i]) consecutiveAvailable++
            else break
        }

        // maxOf avoids division by zero. For example, 100 free channels at 12 channels per fixture
        // give 8.
        return consecutiveAvailable / maxOf(fixtureChannelCount, 1)
    }

}

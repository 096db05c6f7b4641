package com.gartaro.mobileappkit.dmx

import com.gartaro.mobileappkit.utils.MathsUtils

/*
* Channel 0 is the first channel in Universe 0, and index+1 continues between
* universes, i.e. index 511 is the end of Universe 0, index 512 is the first
* channel in Universe 1, etc.
* */
class DMX512Address(var multiverseIndex: Int) {

    companion object {
        const val LOG_TAG = "DMX512Address"

        /**
         * Neither index is range-checked, so (0, 600) gives index 600, which is universe 1,
         * channel index 88.
         */
        fun createByIndex(universeIndex: Int, channelIndex: Int) =
            DMX512Address(universeIndex * DMX512.CHANNELS_PER_UNIVERSE + channelIndex)

        /**
         * Takes 1-based numbers: (1, 1) is index 0 and (2, 1) is index 512.
         */
        fun createByNumber(universeNumber: Int, channelNumber: Int) =
            createByIndex(universeNumber - 1, channelNumber - 1)
    }

    val universeIndex  get() = DMX512.universeIndexFromMultiverseIndex(multiverseIndex)
    val channelIndex   get() = DMX512.channelIndexFromMultiverseIndex(multiverseIndex)
    val universeNumber get() = DMX512.universeNumberFromMultiverseIndex(multiverseIndex)
    val channelNumber  get() = DMX512.channelNumberFromMultiverseIndex(multiverseIndex)

    fun inSameUniverseAs(otherAddress: DMX512Address) =
        DMX512.inSameUniverse(multiverseIndex, otherAddress.multiverseIndex)

    /**
     * @return The difference between the address indices
     */
    fun difference(otherAddress: DMX512Address) =
        MathsUtils.diff(multiverseIndex, otherAddress.multiverseIndex)

    /**
     * Returns a new address and leaves this one unchanged. The result may cross into the next
     * universe.
     */
    operator fun plus(channelCount: Int) = DMX512Address(multiverseIndex + channelCount)

    /**
     * Equality depends only on multiverseIndex. That field is mutable, so equality can change
     * after construction.
     */
    override fun equals(other: Any?) = (other as? DMX512Address)?.multiverseIndex == multiverseIndex

    override fun hashCode() = multiverseIndex

    override fun toString() = DMX512.fullAddressWithSpacing(multiverseIndex)

}

/*
 * Describes a block of channels by its start address and length. The constructors reach the same
 * address from a flat index or from universe and channel indices.
 */
package com.gartaro.mobileappkit.dmx

class DMX512ChannelUsage(val startAddress: DMX512Address, val channelCount: Int) {

    companion object {
        const val LOG_TAG = "DMX512ChannelUsage"
    }

    constructor(multiverseStartIndex: Int, channelCount: Int) :
            this(DMX512Address(multiverseStartIndex), channelCount)

    constructor(universeStartIndex: Int, channelStartIndex: Int, channelCount: Int) :
            this(DMX512Address.createByIndex(universeStartIndex, channelStartIndex), channelCount)

    /**
     * The last address is inclusive, so start 10 with count 4 ends at 13, and a count of 0 gives
     * the address before the start.
     */
    fun getLastAddress() = DMX512Address(startAddress.multiverseIndex + channelCount - 1)

    override fun toString() = "{ $startAddress -> ${startAddress + (channelCount - 1)} }"
}

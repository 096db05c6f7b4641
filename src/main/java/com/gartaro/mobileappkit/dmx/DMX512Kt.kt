@file:JvmName("DMX512Kt")

package com.gartaro.mobileappkit.dmx

/**
 * Coerces the channel index to the DMX512 set of valid channel indices.
 * @return An integer within the channel index set in the universe.
 */
fun Int.clampToDMX512ChannelIndex() =
        coerceIn(0 until DMX512.CHANNELS_PER_UNIVERSE)

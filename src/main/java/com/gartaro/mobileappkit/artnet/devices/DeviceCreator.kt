/*
 * Turns a received message into an ArtNetDevice only when it is a poll reply, and returns null for
 * every other message type, so callers can skip those.
 */
package com.gartaro.mobileappkit.artnet.devices

import com.gartaro.mobileappkit.artnet.messages.AMessage
import com.gartaro.mobileappkit.artnet.messages.ArtPollReplyMessage

object DeviceCreator {
    const val LOG_TAG = "DeviceCreator"

    fun createDeviceFromMessage(rxMessage: AMessage): ArtNetDevice? {
        return when (rxMessage) {
            is ArtPollReplyMessage -> {
                ArtNetDevice(rxMessage)
            }
            else -> {
                null
            }
        }
    }
}

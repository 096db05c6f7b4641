package com.gartaro.mobileappkit.remote

import com.gartaro.mobileappkit.remote.devices.ADevice
import com.gartaro.mobileappkit.remote.messages.AConnectedTXMessage
import com.gartaro.mobileappkit.remote.messages.SceneStatusTXMessage

/**
 * Creates the [SceneStatusTXMessage] that requests the status of the scene [sceneId]
 *
 * The same message is created whichever device it is requested for
 */
internal class SceneStatusMessageFactory(val sceneId: Int) :
        (ADevice) -> AConnectedTXMessage {

    /**
     * The device is ignored; each call builds a new message for the same scene, so no instance is
     * shared between devices.
     */
    override fun invoke(device: ADevice) = SceneStatusTXMessage(
            sceneId = sceneId
    )

}

/*
 * Delivers an agent event to its listener, but first updates the agent's connected device so it
 * matches the event.
 */
package com.gartaro.mobileappkit.remote

import com.gartaro.mobileappkit.remote.devices.ADevice

internal class AgentEventDispatch(
    private val event: RemoteAgent.Event,
    private val agent: RemoteAgent,
    private val device: ADevice?,
    private val onEventListener: (
        event: RemoteAgent.Event,
        device: ADevice?,
        errorMessage: String?,
        error: Throwable?,
    ) -> Unit,
    private val errorMessage: String?,
    private val throwable: Throwable?,
) : () -> Unit {

    override fun invoke() {
        // Only DEVICE_CONNECTED sets the device. Connecting, disconnected and shutdown clear it to
        // null, and any other event leaves it unchanged.
        when (event) {
            RemoteAgent.Event.DEVICE_CONNECTED -> {
                agent.connectedDevice = device
            }

            RemoteAgent.Event.DEVICE_CONNECTING,
            RemoteAgent.Event.DEVICE_DISCONNECTED,
            RemoteAgent.Event.SHUTDOWN,
                -> {
                agent.connectedDevice = null
            }

            else -> Unit
        }
        // The listener runs after the update, so inside the callback connectedDevice already
        // reflects this event.
        onEventListener(event, device, errorMessage, throwable)
    }
}

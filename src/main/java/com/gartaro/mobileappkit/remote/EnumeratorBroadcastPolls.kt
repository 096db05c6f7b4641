package com.gartaro.mobileappkit.remote

import com.gartaro.mobileappkit.remote.devices.DeviceSet

internal class EnumeratorBroadcastPolls(
    private val agent: RemoteAgent,
    private val processor: RemoteAgent.TaskProcessor,
    private val enumerator: RemoteAgent.TaskProcessor.Enumerator,
) : () -> Unit {

    /**
     * The three checks are separate ifs, not else branches, so a single round can send polls from
     * more than one group.
     */
    override fun invoke() {

        // EVERYTHING passes all three checks and sends five polls per round. CONTROLLERS sends
        // three, DASLIGHT and SUNLITE send one each, and any other set sends none.
        if (
            agent.deviceSet == DeviceSet.EVERYTHING ||
            agent.deviceSet == DeviceSet.CONTROLLERS
        ) {
            // Poll for Stick 1 messages with the controllers set
            processor.processorBroadcastMessage(
                "255.255.255.255",
                2430,
                enumerator.stick1PollRequestMessageBytes,
            )
            // Also Poll for Siudi 7B messages with the controllers set
            processor.processorBroadcastMessage(
                "255.255.255.255",
                2430,
                enumerator.siudi7BPollRequestMessageBytes,
            )
            // Poll for all general messages
            processor.processorBroadcastMessage(
                "255.255.255.255",
                2430,
                enumerator.generalPollRequestMessageBytes,
            )
        }

        // Poll for Daslight messages
        if (
            agent.deviceSet == DeviceSet.EVERYTHING ||
            agent.deviceSet == DeviceSet.DASLIGHT
        ) {
            processor.processorBroadcastMessage(
                "255.255.255.255",
                2430,
                enumerator.daslightPollRequestMessageBytes,
            )
        }
        // Poll for Sunlite messages
        if (
            agent.deviceSet == DeviceSet.EVERYTHING ||
            agent.deviceSet == DeviceSet.SUNLITE
        ) {
            processor.processorBroadcastMessage(
                "255.255.255.255",
                2430,
                enumerator.sunlitePollRequestMessageBytes,
            )
        }
    }
}

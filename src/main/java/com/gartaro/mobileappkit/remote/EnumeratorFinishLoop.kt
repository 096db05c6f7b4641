/*
 * Ends an enumeration pass. It reports ENUMERATION_FINISHED, hands every discovered device to the
 * agent, moves the processor to a connected or disconnected state, and clears its enumerator.
 */
package com.gartaro.mobileappkit.remote

internal class EnumeratorFinishLoop(
    private val agent: RemoteAgent,
    private val processor: RemoteAgent.TaskProcessor
) : () -> Unit {

    override fun invoke() {
        agent.agentOnEvent(RemoteAgent.Event.ENUMERATION_FINISHED)
        agent.agentOnDevices(processor.processorAddressDeviceMap.values)
        // If the processor still holds a connected device, it returns to CONNECTED; otherwise it
        // goes to DISCONNECTED.
        val immediateNextState = RemoteAgent.ProcessorState.CONNECTED.takeIf {
            processor.processorConnectedDevice != null
        } ?: RemoteAgent.ProcessorState.DISCONNECTED
        processor.processorSetState(immediateNextState)
        processor.processorEnumerator = null
    }
}

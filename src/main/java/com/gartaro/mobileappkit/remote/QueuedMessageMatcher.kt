package com.gartaro.mobileappkit.remote

/**
 * A class that is supplied with the custom identifier the user wants to delete
 *
 * The invoke method will be supplied with a queue element and should determine if it is a message
 * the user wants deleted
 */
internal class QueuedMessageMatcher(val deleteExistingCustomIdentifier: String) :
        (RemoteAgent.TaskProcessor.QueuedConnectedTXMessage) -> Boolean {

    /**
     * Messages queued without a custom identifier never match, so this matcher can only remove
     * tagged messages.
     */
    override fun invoke(queuedConnectedTXMessage: RemoteAgent.TaskProcessor.QueuedConnectedTXMessage) =
            queuedConnectedTXMessage.customIdentifier != null && queuedConnectedTXMessage.customIdentifier == deleteExistingCustomIdentifier

}

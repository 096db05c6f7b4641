/*
 * Contract for receiving a JSON command together with the phase of the input that produced it.
 */
package com.cysavex.remotesdk.commands

interface CommandsManager {
    fun receiveCommand(commandJson: String, elementStatus: CommandsManagerImpl.ElementStatus)
}

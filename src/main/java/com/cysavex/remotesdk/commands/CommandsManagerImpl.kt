/*
 * Turns a JSON command string into a call on the current device. receiveCommand parses the text
 * with Moshi into a Command and checks that deviceManager has a connected current device. It then
 * routes on triggerType to one private send helper per command family. Those helpers resolve scene
 * and area ids with getSceneId and getAreaId, falling back to the device's own current ids, before
 * calling the matching Device method. No state is kept between calls; each command reads
 * deviceManager.currentDevice afresh.
 */
package com.cysavex.remotesdk.commands

import android.util.Log
import com.cysavex.remotesdk.devices.DeviceManager
import com.cysavex.remotesdk.devices.models.Device
import com.cysavex.remotesdk.models.Command
import com.squareup.moshi.Moshi

class CommandsManagerImpl constructor(private val deviceManager: DeviceManager) :
    CommandsManager {
    /**
     * Phase of the input that produced the command, passed through unchanged to the device. Only
     * the scene and standby calls receive it; the area, dimmer, color and speed calls do not.
     */
    enum class ElementStatus {
        BEGIN, IN_PROGRESS, END
    }

    override fun receiveCommand(commandJson: String, elementStatus: ElementStatus) {

        // A new Moshi instance and adapter are built for every command received.
        val commandMoshi = Moshi.Builder().build()
        val commandAdapter = commandMoshi.adapter(Command::class.java)
        // A null result leaves triggerType null, so the command falls to the else branch below and
        // is only logged.
        val commandReceive = commandAdapter.fromJson(commandJson)

        Log.i("receivedCommand", commandJson)

        // Nothing is sent unless a current device is present and reports isConnected.
        if (isDeviceAvailable()) {
            val currentDevice = deviceManager.currentDevice
            if (currentDevice != null) {
                // While the device is in standby, only a STANDBY trigger is forwarded, so the
                // device can still be brought out of it; every other trigger is logged and
                // dropped.
                if (!currentDevice.isStandby) {
                    when (commandReceive?.triggerType) {
                        TriggerType.SCENE,
                        TriggerType.NEXT_SCENE,
                        TriggerType.PREVIOUS_SCENE,
                        TriggerType.RESET_SCENE,
                        TriggerType.SCENE_NUMBER,
                        TriggerType.STOP_SCENE,
                        TriggerType.SCENE_OFF,
                        -> {
                            sendSceneCommand(commandReceive, elementStatus, currentDevice)
                        }
                        TriggerType.SELECT_ZONE, TriggerType.ZONE_NUMBER -> {
                            sendAreaCommand(commandReceive, currentDevice)
                        }
                        // Both dimmer triggers end in the same sendSceneDimmer call, with scene
                        // and area resolved from the command.
                        TriggerType.SCENE_DIMMER, TriggerType.ZONE_DIMMER -> {
                            sendDimmerCommand(commandReceive, currentDevice)
                        }
                        TriggerType.SCENE_COLOR, TriggerType.AREA_COLOR -> {
                            sendColorCommand(commandReceive, currentDevice)
                        }
                        TriggerType.SCENE_SPEED -> {
                            sendSpeedCommand(commandReceive, currentDevice)
                        }
                        TriggerType.STANDBY -> {
                            sendStandByCommand(elementStatus, currentDevice)
                        }
                        else -> {
                            Log.e("Command: ", "not managed yet")
                        }
                    }
                } else {
                    when (commandReceive?.triggerType) {
                        TriggerType.STANDBY -> {
                            sendStandByCommand(elementStatus, currentDevice)
                        }
                        else -> {
                            Log.i("Command: ", "device is standbye")
                        }
                    }
                }
            } // END if let currentDevice
        } // END if isDeviceAvailable
    } // END fun

    /**
     * Returns the scene named in the command, or the device's current sceneId when the field is
     * empty or the placeholder "Selected Scene"; for example "4" gives 4. Any other non-numeric
     * text makes Integer.parseInt throw NumberFormatException.
     */
    private fun getSceneId(scene: String, device: Device): Int {
        var sceneId = device.sceneId.toInt()
        if (scene != "Selected Scene" && scene != "") {
            sceneId = Integer.parseInt(scene)
        }// Else no need to do more
        return sceneId
    }

    /**
     * Resolves the area the same way, with "Selected Zone" or an empty string keeping
     * device.areaId. A numeric string is parsed directly, so "2" gives 2; otherwise the first
     * character is counted from 'A', so "C" gives 67 - 65 = 2.
     */
    private fun getAreaId(area: String, device: Device): Int {
        var areaId = device.areaId
        if (area != "Selected Zone" && area != "") {
            if (area.toIntOrNull() != null) {
                areaId = Integer.parseInt(area)
            } else {
                val aChar = area.toCharArray()
                areaId = aChar[0].code - 65
            }
        }// Else No need to do more
        return areaId
    }

    /**
     * Reports whether the current device is present and connected; a present but disconnected
     * device gives false.
     */
    private fun isDeviceAvailable(): Boolean {
        if (deviceManager.currentDevice != null) {
            val device = deviceManager.currentDevice
            if (device != null) {
                if (device.isConnected) {
                    return true
                }
            } else {
                return true
            }
        }
        return false
    }

    /**
     * Sends the scene-family triggers, each one passing elementStatus through to the device.
     */
    private fun sendSceneCommand(
        commandReceive: Command,
        elementStatus: ElementStatus,
        device: Device,
    ) {
        val command = commandReceive
        when (commandReceive.triggerType) {
            // SCENE and SCENE_NUMBER share one path: both select a scene inside an area, each id
            // taken from the command or from the device's current ids.
            TriggerType.SCENE, TriggerType.SCENE_NUMBER ->
                device.sendSelectScene(

                    getSceneId(command.scene, device),
                    getAreaId(command.area, device),
                    elementStatus
                )
            // Next and previous send only elementStatus, with no scene or area ids.
            TriggerType.NEXT_SCENE ->
                device.sendNextSceneCommand(
                    elementStatus
                )
            TriggerType.PREVIOUS_SCENE ->
                device.sendPreviousSceneCommand(
                    elementStatus
                )
            TriggerType.RESET_SCENE ->
                device.sendResetScene(

                    getSceneId(command.scene, device),
                    getAreaId(command.area, device),
                    elementStatus
                )
            TriggerType.STOP_SCENE ->
                device.sendStopScene(
                    getSceneId(command.scene, device),
                    getAreaId(command.area, device),
                    elementStatus
                )
            // SCENE_OFF ignores the scene field and stops the resolved area through sendStopZone.
            TriggerType.SCENE_OFF ->
                device.sendStopZone(getAreaId(command.area, device), elementStatus)
            else -> Unit // command not supported yet
        }
    }

    /**
     * Selects the resolved area; no elementStatus is sent with it.
     */
    private fun sendAreaCommand(commandReceive: Command, device: Device) {
        val command = commandReceive
        device.sendSelectArea(getAreaId(command.area, device))
    }

    /**
     * command.value is forwarded as received, with no range check here.
     */
    private fun sendDimmerCommand(commandReceive: Command, device: Device) {
        val command = commandReceive
        device.sendSceneDimmer(
            getSceneId(command.scene, device),
            getAreaId(command.area, device),
            command.value
        )
    }

    private fun sendColorCommand(commandReceive: Command, device: Device) {
        val command = commandReceive
        when (commandReceive.triggerType) {
            TriggerType.SCENE_COLOR -> device.sendSceneColor(
                getSceneId(command.scene, device),
                getAreaId(command.area, device),
                command.value
            )
            else -> Unit
        }
    }

    private fun sendStandByCommand(elementStatus: ElementStatus, device: Device) {
        device.sendStandBy(elementStatus)
    }

    /**
     * Speed uses the same scene and area resolution as the dimmer and forwards command.value
     * unchanged.
     */
    private fun sendSpeedCommand(commandReceive: Command, device: Device) {
        val command = commandReceive
        device.sendSceneSpeed(
            getSceneId(command.scene, device),
            getAreaId(command.area, device),
            command.value
        )
    }
}

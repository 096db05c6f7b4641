/*
 * Holds a TCP port and the zone and scene lists of a stream device, and turns them into name lists
 * and scene indexes for a zone picked by its list position. A scene belongs to a zone when its
 * affectedZone equals that zone's zoneIndex, which need not match the zone's position in the list.
 */
package com.gartaro.mobileappkit.remote.devices

import java.net.InetAddress

/**
 * Abstract stream device class which forms the base class of all stream-based (as opposed to packet-based)
 * remote control network devices, reached over a TCP port and holding lists of zones and scenes.
 */

abstract class AStreamDevice (
    type: DeviceType,
    name: String,
    serialNumber: Int,
    version: Int,
    address: InetAddress,
    var tcpPort : Int
) : ADevice(type, name, serialNumber, version, address) {

    companion object {
        const val LOG_TAG = "AStreamDevice"
    }


    //*** Applicable overides for this type of device...
    override val requiresAuthenticationExchange : Boolean = true
    override val requiresTCPAliveMessage: Boolean = true

    class Zone {
        companion object

        var zoneIndex : Int = 0
        var name : String = ""
    }

    class Scene {
        companion object

        var affectedZone : Int = 0
        var sceneIndex : Int = 0
        var name : String = ""
    }

    var zones : ArrayList <Zone> = ArrayList()
    var scenes : ArrayList <Scene> = ArrayList()

    /**
     * Builds a new list on each read, in list order, so editing the result leaves zones unchanged.
     */
    val zoneNames : ArrayList<String> get() {
        val zoneNames : ArrayList<String> = ArrayList()
        val zoneCount = zones.size
        for (i in 0 until zoneCount) {
            zoneNames.add(zones[i].name)
        }
        return zoneNames
    }

    /**
     * zonePosition indexes the zones list, so an out-of-range value throws
     * IndexOutOfBoundsException; a zone with no matching scenes gives an empty list.
     */
    fun getScenesNames (zonePosition : Int) : ArrayList<String> {
        val sceneNames : ArrayList<String> = ArrayList()
        val zoneIndex = zones[zonePosition].zoneIndex
        val sceneCount = scenes.size
        for (i in 0 until sceneCount) {
            if (zoneIndex == scenes[i].affectedZone) {
                sceneNames.add(scenes[i].name)
            }
        }

        return sceneNames
    }

    /**
     * Returns the first scene matching both zone and name, or 0 when none matches.
     */
    fun getSceneIndex(zonePosition: Int, sceneName : String): Int  {
        val zoneIndex = zones[zonePosition].zoneIndex
        val sceneCount = scenes.size
        for (i in 0 until sceneCount) {
            if ((zoneIndex == scenes[i].affectedZone) && (sceneName == scenes[i].name)) {
                return scenes[i].sceneIndex
            }
        }
        return 0
    }

    /**
     * Adds the TCP port as an extra line inside the base description.
     */
    override fun toFriendlyString() : String {
        return buildFriendlyString("" +
                "  tcpPort      : $tcpPort\n"
        )
    }

}

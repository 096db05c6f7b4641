package com.cysavex.remotesdk.devices.models

/**
 * Because it is a data class, equality and hashing use only `index`, not `name` or `scenes`.
 */
data class ZoneDevice(val index: Int) {
    var name: String = ""
    val scenes: MutableList<SceneDevice> = mutableListOf()
    var currentScene: Int = 0
}

/*
 * Scene entry keyed by index; only index counts toward data-class equality and hashing.
 */
package com.cysavex.remotesdk.devices.models

data class SceneDevice(val index: Int) {
    var name: String = ""
    var affectedZone: Int = 0
}

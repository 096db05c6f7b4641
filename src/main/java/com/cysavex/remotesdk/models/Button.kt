package com.cysavex.remotesdk.models

import com.cysavex.remotesdk.commands.TriggerType

/**
 * Full model of a button on an interface. In flash mode it only sends; otherwise incoming values
 * set isClicked.
 */
data class Button(
    override var id: Int,
    override var x: Int,
    override var y: Int,
    override var width: Int,
    override var height: Int,
    override var value: Int,
    override var title: String = TriggerType.SCENE.stringType,
    override var triggerType: TriggerType = TriggerType.SCENE,
    override var type: TypeElement = TypeElement.BUTTON
) : Element(id, type, x, y, width, height, value, title) {

    // Read as a property and, by the app, as isFlashMode()
    @get:JvmName("getFlashModeState") @set:JvmName("setFlashModeState")
    var isFlashMode = true
    fun isFlashMode(): Boolean = isFlashMode

    var isClicked = false
}

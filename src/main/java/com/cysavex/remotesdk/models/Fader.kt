/*
 * Describes a fader element that defaults to the scene-dimmer trigger and FADER type, with Moshi
 * generating its JSON adapter.
 */
package com.cysavex.remotesdk.models

import com.cysavex.remotesdk.commands.TriggerType
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Fader(
    override var id: Int,
    override var x: Int,
    override var y: Int,
    override var width: Int,
    override var height: Int,
    override var value: Int,
    override var title: String = TriggerType.SCENE_DIMMER.stringType,
    override var triggerType: TriggerType = TriggerType.SCENE_DIMMER,
    override var type: TypeElement = TypeElement.FADER
) : Element(id, type, x, y, width, height, value, title) {
    /**
     * Declared in the body, so the data class equals, hashCode and copy ignore it.
     */
    @Suppress("unused")
    var isHorizontal = true
}

package com.cysavex.remotesdk.models

import com.cysavex.remotesdk.commands.TriggerType

/**
 * Full model of a RGB fader element on an interface.
 */
data class RgbFader(override var id: Int, override var x: Int, override var y: Int,
                    override var width: Int, override var height: Int, override var value: Int,
                    override var title: String = TriggerType.SCENE_COLOR.stringType,
                    override var type: TypeElement = TypeElement.RGB_FADER) : Element(
    id = id,
    type = type,
    x = x,
    y = y,
    width = width,
    height = height,
    value = value,
    title = title
)

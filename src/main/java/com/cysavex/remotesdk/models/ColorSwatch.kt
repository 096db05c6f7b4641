/*
 * Colour swatch element: a data class over Element whose title and trigger type default to
 * SCENE_COLOR and whose type defaults to SWATCH.
 */
package com.cysavex.remotesdk.models

import com.cysavex.remotesdk.commands.TriggerType

data class ColorSwatch(
    override var id: Int,
    override var x: Int,
    override var y: Int,
    override var width: Int,
    override var height: Int,
    override var value: Int,
    override var title: String = TriggerType.SCENE_COLOR.stringType,
    override var triggerType: TriggerType = TriggerType.SCENE_COLOR,
    override var type: TypeElement = TypeElement.SWATCH
) : Element(id, type, x, y, width, height, value, title)

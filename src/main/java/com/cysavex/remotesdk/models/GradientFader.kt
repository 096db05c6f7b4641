/*
 * Builds a gradient fader element whose title, trigger type and element type default to the
 * scene-color trigger and the gradient-fader type. It passes its core fields on to Element.
 */
package com.cysavex.remotesdk.models

import com.cysavex.remotesdk.commands.TriggerType
import com.cysavex.remotesdk.models.Element.TypeElement

data class GradientFader(
    override var id: Int, override var x: Int, override var y: Int, override var width: Int,
    override var height: Int, override var value: Int,
    override var title: String = TriggerType.SCENE_COLOR.stringType,
    override var triggerType: TriggerType = TriggerType.SCENE_COLOR,
    override var type: TypeElement = TypeElement.GRADIENT_FADER

) : Element(id, type, x, y, width, height, value, title) {
    /**
     * Declared in the body, so the data class equals, hashCode, copy and toString ignore it. It
     * starts empty.
     */
    var colors: IntArray = intArrayOf()

}

/*
 * Base model for layout elements, holding id, kind, position, size, value and title, plus color,
 * area and scene strings and a trigger type set outside the constructor.
 */
package com.cysavex.remotesdk.models

import com.cysavex.remotesdk.commands.TriggerType

@Suppress("unused")
open class Element(
    open var id: Int,
    open var type: TypeElement,
    open var x: Int,
    open var y: Int,
    open var width: Int,
    open var height: Int,
    open var value: Int,
    open var title: String
) : Cloneable {

    open var colorElement: String = ""
    open var triggerType = TriggerType.SCENE
    open var area: String = ""
    open var scene: String = ""

    enum class TypeElement {
        BUTTON,
        COLOR_WHEEL,
        FADER,
        COLOR_FADER,
        GRADIENT_FADER,
        FADER_COLLECTION,
        NUMBER_SELECTOR,
        SWATCH,
        RGB_FADER,
        LABEL,
        IMAGE
    }

    /**
     * Shallow copy through Object.clone, which keeps the runtime subclass, so arrays such as
     * FaderCollection.values stay shared.
     */
    public override fun clone(): Element {
        return super.clone() as Element
    }
}

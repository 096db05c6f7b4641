package com.cysavex.remotesdk.models

/**
 * Full model of a label on an interface.
 */
data class Label(override var id: Int, override var x: Int, override var y: Int,
                 override var width: Int, override var height: Int,
                 override var value: Int,
                 override var title: String = "Label",
                 override var type: TypeElement = TypeElement.LABEL
) : Element(
    id = id,
    type = type,
    x = x,
    y = y,
    width = width,
    height = height,
    value = value,
    title = title
)

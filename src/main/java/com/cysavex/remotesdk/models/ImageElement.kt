/*
 * Models an image element, passing its id, type, position, size, value and title to Element, with
 * type defaulting to IMAGE and title to empty.
 */
package com.cysavex.remotesdk.models

/**
 * Full model of an image on an interface.
 */
data class ImageElement(override var id: Int, override var x: Int, override var y: Int,
                        override var width: Int, override var height: Int, override var value: Int,
                        override var title: String = "",
                        override var type: TypeElement = TypeElement.IMAGE
) : Element(
    id = id,
    type = type,
    x = x,
    y = y,
    width = width,
    height = height,
    value = value,
    title = title
) {

    /**
     * Declared in the body rather than the constructor, so data-class equals, hashCode, toString
     * and copy ignore it; null until set.
     */
    var imageData: String? = null
}

package com.cysavex.graphicsremotesdk.colorWheel

import androidx.annotation.ColorInt

/**
 * Esta clase permite acceder al color en formato HTML (hex) y getColor (RGB)
 */
class ColorEnvelope(
    @ColorInt val color: Int,
    colorHtml: String,
    colorRGB: IntArray
) {
    val colorHtml: String
    val colorRGB: IntArray

    init {
        this.colorHtml = colorHtml
        // The array is kept by reference, so later changes to it show here.
        this.colorRGB = colorRGB
    }

}

package com.cysavex.graphicsremotesdk.colorWheel

import android.widget.ImageView
import androidx.annotation.ColorInt

/**
 * One cursor of the colour wheel: its image, the point it was last placed at (top left of the
 * image, in ColorPickerView coordinates) and the colour picked there.
 */
class Selector(val selector: ImageView) {

    @ColorInt
    var color: Int = 0
    var x: Int = 0
    var y: Int = 0
    private var selectorListener: SelectorListener? = null

    fun setPoint(x: Int, y: Int) {
        this.x = x
        this.y = y
    }

    fun setSelectorListener(selectorListener: SelectorListener?) {
        this.selectorListener = selectorListener
    }
}

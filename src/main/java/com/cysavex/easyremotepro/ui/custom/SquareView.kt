package com.cysavex.easyremotepro.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * A view whose height follows its width, so the edit cell stays square whatever width it is
 * given.
 */
class SquareView(context: Context, attrs: AttributeSet) : View(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }
}

/*
 * Abstract View base that keeps a settable aspectRatio from IARLockedView, starting at
 * defaultAspectRatio. Constructors given attributes pass them to initialiseAspectRatio.
 * Measurement goes through the interface's onMeasure helper.
 */
package com.gartaro.mobileappkit.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View

abstract class ARLockedView : View, IARLockedView {
    companion object {
        const val LOG_TAG = "ARLockedView"
    }

    final override var aspectRatio: Float = defaultAspectRatio

    /**
     * Without attributes, initialiseAspectRatio is not called, so aspectRatio keeps the default
     * value.
     */
    constructor (context: Context) : super(context) {}

    constructor (context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initialiseAspectRatio(context, attrs, 0, 0)
    }

    constructor (context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initialiseAspectRatio(context, attrs, defStyleAttr, 0)
    }

    protected override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The lambda receives the specs chosen by the helper and forwards them to View's own
        // measurement.
        onMeasure(widthMeasureSpec, heightMeasureSpec) { width, height ->
            super<View>.onMeasure(width, height)
        }
    }

    override val defaultAspectRatio: Float
        get() = IARLockedView.DEFAULT_ASPECT_RATIO

}

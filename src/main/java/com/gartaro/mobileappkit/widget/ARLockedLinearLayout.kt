/*
 * A LinearLayout that takes part in IARLockedView. aspectRatio defaults to
 * IARLockedView.DEFAULT_ASPECT_RATIO, the XML constructors pass their attributes and style
 * arguments to initialiseAspectRatio, and onMeasure goes through the interface's onMeasure with
 * LinearLayout's own measure pass wrapped in a lambda.
 */
package com.gartaro.mobileappkit.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * Aspect ratio locked linear layout.
 */
@Suppress("MemberVisibilityCanBePrivate", "unused")
class ARLockedLinearLayout : LinearLayout, IARLockedView {
    companion object {
        const val LOG_TAG = "ARLockedLinearLayout"
    }

    // Members

    override var aspectRatio = this.defaultAspectRatio

    /**
     * Programmatic instantiation constructor
     */
    constructor(context: Context) : super(context)

    /**
     * XML instantiation constructor
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        // This is called after aspectRatio has been given the default, so anything read from XML
        // wins. The two-argument form passes 0 for both style arguments.
        initialiseAspectRatio(context, attrs, 0, 0)
    }

    /**
     * XML instantiation constructor
     */
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initialiseAspectRatio(context, attrs, defStyleAttr, 0)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The interface cannot call LinearLayout.onMeasure itself, so this lambda lets it run the
        // normal linear measure.
        onMeasure(widthMeasureSpec, heightMeasureSpec) { widthMeasureSpec, heightMeasureSpec ->
            super<LinearLayout>.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    // Start of public methods

    /**
     * Default aspect ratio
     */
    override val defaultAspectRatio: Float
        get() = IARLockedView.DEFAULT_ASPECT_RATIO
}

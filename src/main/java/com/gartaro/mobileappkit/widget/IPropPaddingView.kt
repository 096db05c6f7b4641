package com.gartaro.mobileappkit.widget

import android.content.Context
import android.util.AttributeSet
import com.gartaro.mobileappkit.R

/**
 * Implementation of IPropPaddingView should
 * - Call initialisePaddingProportion within an init function
 * - Call onSizeChanged from their onSizeChanged function
 */
interface IPropPaddingView {

    companion object {
        const val MIN_PADDING_PROPORTION = 0f
        const val MAX_PADDING_PROPORTION = 1f
        const val DEFAULT_PADDING_PROPORTION = 0.1f
    }

    /** Proportion of view size allocated to padding.
     */
    var paddingProportion: Float

    /** Initialise from the given attributes. You must call this from the constructor of you custom view.
     * @param context for resources
     * @param attrs from the view's constructor
     * @param defStyleAttr from the view's constructor
     * @param defStyleRes from the view's constructor
     */
    fun initialisePaddingProportion(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.PropPaddingView, defStyleAttr, defStyleRes)
        // Clamped to 0..1, so out-of-range attribute values cannot give negative padding. At 1
        // each side is padded by the full width or height.
        paddingProportion = ta.getFloat(R.styleable.PropPaddingView_paddingProportion, DEFAULT_PADDING_PROPORTION)
            .coerceIn(MIN_PADDING_PROPORTION..MAX_PADDING_PROPORTION)
        // The TypedArray must not be read after recycle, so the value is read into
        // paddingProportion first.
        ta.recycle()
    }

    /** Set padding when the view size changes. You must call this from your custom view's onSizeChanged function.
     * @param width This views new width
     * @param height This views new height
     * @param parentSetPaddingFunction Called with the padding to apply; typically View.setPadding
     */
    fun onSizeChanged(width: Int, height: Int, parentSetPaddingFunction: (Int, Int, Int, Int) -> Unit) {
        // The same padding goes on both opposite sides, so the total is twice this. toInt
        // truncates: width 205 at 0.1 gives 20 each side.
        val xPadding = (width * paddingProportion).toInt()
        val yPadding = (height * paddingProportion).toInt()
        parentSetPaddingFunction(xPadding, yPadding, xPadding, yPadding)
    }
}

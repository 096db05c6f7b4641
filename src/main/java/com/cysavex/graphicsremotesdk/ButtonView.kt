/*
 * Custom button element inflated from a layout: a container, a title and a coloured bar. Clicks on
 * the container report value 0 to the shared listener. In flash mode every click reports. In
 * toggle mode the container's selected state flips and only the click that selects it reports. The
 * isClicked field holds the selection that the next toggle click will apply, and setIsClicked,
 * isFlashMode and setResourcesElement each resync it from the container's selection.
 */
package com.cysavex.graphicsremotesdk

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

class ButtonView : ElementView {
    private var clContainer: ConstraintLayout? = null
    private var titleTextView: TextView? = null
    private var barImageView: android.widget.ImageView? = null
    /**
     * Next selected state a toggle click applies: the negation of the container's selection in
     * toggle mode, and false in flash mode.
     */
    private var isClicked: Boolean =false

    /**
     * Flash mode is the default, so clicks report without changing the selection.
     */
    private var isFlash: Boolean = true

    constructor(context: Context) : super(context) {
        // Inflation must come before initView, because its lookups only find the inflated
        // children; otherwise every later call on them does nothing.
        initializeViewLayout(context)
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initializeViewLayout(context)
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initializeViewLayout(context)
        initView()
    }

    private fun initializeViewLayout(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.custom_button_view, this, true)
    }

    /**
     * Only the WHITE theme is handled, so DARK or null leaves the resources as they are. Live mode
     * uses a selector background and a colour state list, so the look follows the selection;
     * otherwise the button gets a fixed background and dark gray text.
     */
    override fun setResourcesElement( isLiveMode: Boolean) {
        if (isLiveMode) {
            if (this.themeElement == ThemeElement.WHITE) {
                clContainer?.setBackgroundResource(R.drawable.custom_bg_selector_white_theme)
                titleTextView?.setTextColor(
                    ContextCompat.getColorStateList(
                        context,
                        R.color.selector_text_color_white_theme
                    )
                )
                isClicked = if(!isFlash) !(clContainer?.isSelected ?: true) else false
            }
        } else {
            if (this.themeElement == ThemeElement.WHITE) {
                clContainer?.setBackgroundResource(R.drawable.custom_bg_white_theme)
                titleTextView?.setTextColor(ContextCompat.getColor(context, R.color.dark_gray))
                isClicked = false
            }
        }
    }

    private fun initView() {
        clContainer = findViewById(R.id.custom_btn_view_cl_container)
        titleTextView = findViewById(R.id.custom_btn_view_title)
        barImageView = findViewById(R.id.custom_btn_view_bar)

        val drawableBarImageView = ContextCompat.getDrawable(context, R.drawable.rounded_view)

        // This runs during construction, so barColor and label still hold their base defaults
        // here; later changes to those fields only show after setColorBar or setLabelText.
        drawableBarImageView?.colorFilter = PorterDuffColorFilter(barColor, PorterDuff.Mode.MULTIPLY)

        clContainer?.setOnClickListener { view ->
            // In toggle (non-flash) mode a selected button does not notify again
            if (isFlash || !view.isSelected) {
                listener?.onValueUpdated(0, this.viewElement)
            }
            if(!isFlash) {
                // Example in toggle mode: the button is unselected and isClicked is true. A click
                // reports, selects the button and sets isClicked to false. The next click reports
                // nothing and deselects it.
                view.isSelected = isClicked
            }
            isClicked = !isClicked
        }
        titleTextView?.text = label
        barImageView?.setImageDrawable(drawableBarImageView)
    }

    override fun setLabelText(label: String) {
        this.titleTextView?.text = label
    }

    override fun setValueElementView(newValue: Int) {

    }

    override fun setColorBar(color: Int) {
        val drawableBarImageView = ContextCompat.getDrawable(context, R.drawable.rounded_view)
        // Unlike the MULTIPLY tint used at construction, SRC_ATOP paints the given colour over the
        // bar's shape.
        drawableBarImageView?.colorFilter =
            PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        barImageView?.setImageDrawable(drawableBarImageView)
    }

    fun setLabelColor(color:Int) {
        titleTextView?.setTextColor(color)
    }

    override fun setBackgroundColorOverlapping(color: Int) {
        // Tints the background that is present now; a later setLiveMode sets a new background
        // resource without this filter.
        val background = clContainer?.background
        background?.setColorFilter(color, PorterDuff.Mode.MULTIPLY)
    }

    override fun setLongClickListener(onLongClickListener: OnLongClickListener) {
        clContainer?.setOnLongClickListener(onLongClickListener)
    }

    override fun setTouchListener(onTouchListener: OnTouchListener) {
        clContainer?.setOnTouchListener(onTouchListener)
    }

    fun setIsClicked(isClicked: Boolean){
        // isClicked is kept as the opposite of the selection, so the next toggle click reverses
        // it.
        clContainer?.isSelected = isClicked
        this.isClicked = !isClicked
    }

    fun isFlashMode(isFlash:Boolean){
        this.isFlash = isFlash
        // In toggle mode isClicked is kept inverted from the selection whatever the theme.
        isClicked = !isFlash && !(clContainer?.isSelected ?: true)
    }
}

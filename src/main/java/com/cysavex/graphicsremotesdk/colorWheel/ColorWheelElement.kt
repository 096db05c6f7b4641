/*
 * Wraps a color picker view as a remote-control element. initView inflates the wheel layout, gives
 * the picker a cursor drawable as its selector and registers this element as the picker's color
 * listener. When the user picks a color, onColorSelected passes it with viewElement to the element
 * listener, while setValueElementView moves the first selector to a color pushed in from outside.
 * The picker takes input only in live mode. The label, long-click, touch and background-tint hooks
 * act on the title view and the container.
 */
package com.cysavex.graphicsremotesdk.colorWheel

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.cysavex.graphicsremotesdk.ElementView
import com.cysavex.graphicsremotesdk.R

class ColorWheelElement : ElementView, ColorPickerListener  {

    /**
     * Assigned in initView before addSelector reads it; the cast requires the white-theme cursor
     * resource to be a layer drawable.
     */
    private lateinit var cursorDrawable: LayerDrawable
    val  colorPickerListener: ColorPickerListener? = null

    private fun getCustom_color_cpv(view: View): ColorPickerView = view.findViewById(R.id.custom_color_cpv)
    private fun getCustom_color_wheel_view_title(view: View): TextView = view.findViewById(R.id.custom_color_wheel_view_title)
    private fun getColor_wheel_rl_container(view: View): View = view.findViewById(R.id.color_wheel_rl_container)

    constructor(context: Context) :
            super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet) :
            super(context, attrs) {
        Log.i("ColorWheel", "$attrs $context")
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) {
        initView(context)
    }

    private fun initView(context: Context) {
        LayoutInflater.from(context).inflate(
            R.layout.custom_color_wheel_view,
            this,
            true
        ).apply {

            cursorDrawable = ContextCompat.getDrawable(context,R.drawable.cursor_color_wheel_white_theme) as LayerDrawable

            // Input on the wheel follows live mode from the start; setResourcesElement changes it
            // later.
            getCustom_color_cpv(this@ColorWheelElement).isEnabled = isLiveMode()

            getCustom_color_cpv(this@ColorWheelElement).setColorListener(this@ColorWheelElement)

            addSelector()
        }
    }

    fun addSelector() {
        getCustom_color_cpv(this).addSelector(cursorDrawable)
    }

    /**
     * Moves the selector at indexSelector to the given color on the wheel; setValueElementView
     * always uses index 0.
     */
    fun setPointByColor(indexSelector:Int, color: Int) {
        getCustom_color_cpv(this).selectByHsv(indexSelector, color)
    }

    fun setListener(colorPickerListener: ColorPickerListener) {
        this.setColorPickerListener(colorPickerListener)
    }

    /**
     * Hands the listener to the same picker call that initView uses to register this element.
     */
    fun setColorPickerListener(value: ColorPickerListener?) {
        getCustom_color_cpv(this).setColorListener(value)
    }

    override fun setLabelText(label: String) {
        getCustom_color_wheel_view_title(this).text = label
    }

    override fun setLongClickListener(onLongClickListener: View.OnLongClickListener) {
        getColor_wheel_rl_container(this).setOnLongClickListener(onLongClickListener)
    }

    override fun setTouchListener(onTouchListener: OnTouchListener) {
        getColor_wheel_rl_container(this).setOnTouchListener(onTouchListener)
    }

    override fun setBackgroundColorOverlapping(color: Int) {
        // SRC_ATOP paints the color over the container background only where the background is
        // opaque, so its shape is kept.
        getColor_wheel_rl_container(this).background.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
    }

    override fun setResourcesElement(isLiveMode: Boolean) {
        getCustom_color_cpv(this).isEnabled = isLiveMode
    }

    override fun setColorBar(color: Int) {

    }

    override fun setValueElementView(newValue: Int) {
        this.setPointByColor(0,newValue)
    }

    //init array color cursor
    var colorSelectors: IntArray = IntArray(3)
        get() {
            // Each read copies the current selectors' colors, by index, into the same three-slot
            // array and returns that array, so a reference returned earlier also sees later reads.
            getCustom_color_cpv(this).getSelectorList().forEachIndexed { indexColorSelector, selectorColor ->
                field[indexColorSelector] = selectorColor.color
            }
            return field
        }

    // The app calls this getter by name; its JVM name differs from the property's getter.
    @JvmName("readColorSelectors")
    fun getColorSelectors(): IntArray {
        return colorSelectors
    }


    override fun onColorSelected(colorEnvelope: ColorEnvelope, indexSelector: Int) {
        listener?.onValueUpdated(colorEnvelope.color, viewElement)
    }

}

/*
 * A relative layout that wraps a ColorWheelElement and three preview cells, one for each selector
 * index from 0 to 2. initView registers this view as the wheel's listener and adds two selectors.
 * When the wheel reports a pick, onColorSelected paints the preview cell for that index. It then
 * posts an OnColorSelectedEvent that carries the colors of all selectors. initSelectorPosition
 * goes the other way: it pushes a given color array into both the cells and the wheel's selector
 * points. colors reads the current selector colors straight from the wheel.
 */
package com.cysavex.easyremotepro.ui.custom

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat

import com.cysavex.easyremotepro.R
import com.cysavex.easyremotepro.ui.custom.events.OnColorSelectedEvent
import com.cysavex.graphicsremotesdk.colorWheel.ColorEnvelope
import com.cysavex.graphicsremotesdk.colorWheel.ColorPickerListener
import com.cysavex.graphicsremotesdk.colorWheel.ColorWheelElement

import org.greenrobot.eventbus.EventBus

class CustomWheelColorItem : RelativeLayout, ColorPickerListener {

    var custom_wheel_color_item_cwe: ColorWheelElement? = null
    var custom_wheel_color_item_first_color: View? = null
    var custom_wheel_color_item_second_color: View? = null
    var custom_wheel_color_item_third_color: View? = null
    /**
     * Returns an empty array when the wheel view was not found in the layout.
     */
    val colors: IntArray
        get() = custom_wheel_color_item_cwe?.getColorSelectors() ?: IntArray(0)

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView(context, attrs)
    }

    private fun initView(context: Context, attrs: AttributeSet? = null) {

        val vi = LayoutInflater.from(context)
        vi.inflate(R.layout.custom_wheel_color_item_layout, this, true)

        custom_wheel_color_item_cwe = findViewById(R.id.custom_wheel_color_item_cwe)

        custom_wheel_color_item_first_color = findViewById(R.id.custom_wheel_color_item_first_color)
        custom_wheel_color_item_second_color = findViewById(R.id.custom_wheel_color_item_second_color)
        custom_wheel_color_item_third_color = findViewById(R.id.custom_wheel_color_item_third_color)

        custom_wheel_color_item_cwe?.let {
            it.setListener(this)
            it.addSelector()
            it.addSelector()
            it.setLiveMode(true)
        }
    }

    override fun onColorSelected(colorEnvelope: ColorEnvelope, indexSelector: Int) {
        setColorItem(indexSelector, colorEnvelope.color)
        // The event carries every selector's color, not just the one that changed; if the wheel
        // view is missing, it carries an empty array.
        EventBus.getDefault().post((custom_wheel_color_item_cwe?.getColorSelectors()
            ?: IntArray(0)).let { OnColorSelectedEvent(it) })
    }

    /**
     * Element i goes to selector i. For example, a four-element array paints cells 0 to 2 and
     * still asks the wheel to place point 3, because setColorItem ignores indices above 2.
     */
    fun initSelectorPosition(colors: IntArray) {
        colors.forEachIndexed { index, element ->
            setColorItem(index, element)
            custom_wheel_color_item_cwe?.setPointByColor(index, element)
        }
    }

    private fun setColorItem(indexSelector: Int, color: Int) {
        // mutate gives each cell its own drawable state; without it, drawables loaded from the
        // same resource share that state, and setColor would recolor every cell. The resource must
        // be a GradientDrawable, or the cast throws.
        val shape = ContextCompat.getDrawable(context, R.drawable.rounded_border_view)?.mutate() as GradientDrawable
        shape.setColor(color)
        var view: View? = null
        // Indices outside 0 to 2 match no branch and leave every cell unchanged; each branch looks
        // up the cell_color_item_v child inside the matching cell.
        when (indexSelector) {
            0 -> {
                view = custom_wheel_color_item_first_color?.findViewById(R.id.cell_color_item_v)
                if (view != null) view.background = shape
            }
            1 -> {
                view = custom_wheel_color_item_second_color?.findViewById(R.id.cell_color_item_v)
                if (view != null) view.background = shape
            }
            2 -> {
                view = custom_wheel_color_item_third_color?.findViewById(R.id.cell_color_item_v)
                if (view != null) view.background = shape
            }
        }
    }

}

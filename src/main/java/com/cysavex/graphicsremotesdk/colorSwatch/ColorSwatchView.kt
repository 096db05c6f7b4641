/*
 * Shows a titled grid of color cells and reports the picked color to the element listener. Every
 * constructor runs initView, which inflates the layout and builds a four-column grid that cannot
 * scroll; the adapter is attached only after a post, once the grid's measured height can be passed
 * to it. Taps go from the holders through the adapter into onColorClick here, while
 * setValueElementView and setResourcesElement push outside state into the adapter.
 */
package com.cysavex.graphicsremotesdk.colorSwatch

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cysavex.graphicsremotesdk.ElementView
import com.cysavex.graphicsremotesdk.R

@SuppressLint("ViewConstructor")
class ColorSwatchView : ElementView, ColorsSwatchListener{

    constructor(context: Context): super(context) {
        initView(context)
    }
    constructor(context: Context, attr: AttributeSet): super(context, attr) {
        initView(context)
    }

    constructor(context: Context, attr: AttributeSet, defStyle: Int): super(context, attr, defStyle) {
        initView(context)
    }

    /**
     * Each access runs findViewById again, so these getters only work once initView has inflated
     * the layout into this view.
     */
    private val custom_color_swatch_rv_colors: RecyclerView
        get() = findViewById(R.id.custom_color_swatch_rv_colors)

    private val custom_color_swatch_tv_title: TextView
        get() = findViewById(R.id.custom_color_swatch_tv_title)

    private val custom_color_swatch_rl_container: View
        get() = findViewById(R.id.custom_color_swatch_rl_container)


    private var adapter: ColorsSwatchAdapter? = null

    private fun initView(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.custom_color_swatch_view, this, true)
        // The adapter's sixteen colors make four rows that the holders size to fit the grid
        // height, so vertical scrolling is turned off.
        val gridLayoutManager = object : GridLayoutManager(custom_color_swatch_rv_colors.context, 4) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        custom_color_swatch_rv_colors.layoutManager = gridLayoutManager
        custom_color_swatch_rv_colors.setHasFixedSize(true)
        adapter = ColorsSwatchAdapter(custom_color_swatch_rv_colors.context, this)

        // The list height is only known once the view has been laid out
        custom_color_swatch_rv_colors.post {
            adapter?.setHeigthParentView(custom_color_swatch_rv_colors.height)
            adapter?.notifyDataSetChanged()
            custom_color_swatch_rv_colors.adapter = adapter
        }
        custom_color_swatch_rv_colors.isEnabled = isLiveMode()
    }

    override fun setLabelText(label: String) {
        custom_color_swatch_tv_title.text = label
    }

    override fun setLongClickListener(listener: OnLongClickListener) {
        custom_color_swatch_rl_container.setOnLongClickListener(listener)
    }

    override fun setTouchListener(listener: OnTouchListener) {
        custom_color_swatch_rl_container.setOnTouchListener(listener)
    }

    override fun setBackgroundColorOverlapping(backgroundColor: Int) {
        custom_color_swatch_rl_container.background.setColorFilter(backgroundColor, PorterDuff.Mode.SRC_ATOP)
    }

    override fun setColorBar(color: Int) {
    }

    override fun setResourcesElement(isEditable: Boolean) {
        // Gates the adapter's onColorClick: while false, taps change neither the highlight nor the
        // selected color, and nothing is reported.
        adapter?.isEnabled = isEditable
    }

    override fun onColorClick(position: Int) {
        // The position is ignored; the value sent is the adapter's colorSelected, which it sets
        // just before calling here, or 0 when there is no adapter.
        listener?.onValueUpdated(adapter?.getColorSelected() ?: 0, viewElement)
    }

    override fun setValueElementView(newValue: Int) {
        // Moves the highlight to the cell whose color equals newValue without calling the
        // listener, so a value set from outside is not echoed back.
        adapter?.setValueSelected(newValue)
    }


}

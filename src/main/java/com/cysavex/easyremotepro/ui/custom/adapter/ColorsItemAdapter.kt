/*
 * Shows a fixed palette of twelve colors as swatches in a RecyclerView and keeps exactly one of
 * them marked as selected. Each bind tints a fresh copy of a rounded drawable, then hands the
 * holder the selection flag and this adapter as its click listener. A click or a call to setColor
 * moves the selection through updateViews, which clears the old flag, sets the new one and redraws
 * every row. Only a click also posts an OnColorSelectedEvent on the default EventBus.
 */
package com.cysavex.easyremotepro.ui.custom.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.cysavex.easyremotepro.R
import com.cysavex.easyremotepro.ui.custom.ColorItemListener
import com.cysavex.easyremotepro.ui.custom.events.OnColorSelectedEvent
import org.greenrobot.eventbus.EventBus

class ColorsItemAdapter(val context: Context) : RecyclerView.Adapter<ColorsItemViewHolder>(), ColorItemListener {
    /**
     * The list order must match keys 0 to 11 in itemStateArray, because onBindViewHolder uses
     * getValue, which throws for a position with no key.
     */
    private val colors = createColors()
    // Selection state per position; the first color starts selected
    private val itemStateArray: MutableMap<Int, Boolean> = mutableMapOf(0 to true, 1 to false, 2 to false ,
        3 to false, 4 to false, 5 to false, 6 to false, 7 to false, 8 to false,
        9 to false, 10 to false, 11 to false)
    /**
     * Starts at 0 to match the swatch that is selected at first.
     */
    private var prevPosition = 0
    /**
     * Holds a color value, not an index, and stays -1 until a click or setColor.
     */
    var colorsSelected = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorsItemViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.cell_color_item_params_dialog, parent, false)
        return ColorsItemViewHolder(view)
    }

    override fun getItemCount(): Int {
        return colors.size
    }

    override fun onBindViewHolder(holder: ColorsItemViewHolder, position: Int) {
        // mutate() gives this row its own drawable, so tinting it does not change other drawables
        // loaded from the same resource.
        val gradientDrawable = ContextCompat.getDrawable(context, R.drawable.rounded_view)?.mutate() as GradientDrawable
        gradientDrawable.setColor(colors[position])
        holder.bind(gradientDrawable, itemStateArray.getValue(position), this)
    }

    override fun onColorClick(view: View, position: Int) {
        colorsSelected = colors[position]
        updateViews(position)
        // Subscribers receive a one-element array that holds the clicked color.
        EventBus.getDefault().post(OnColorSelectedEvent(intArrayOf(colors[position])))
    }

    fun setColor(colorString: String?) {
        if (colors.isNotEmpty()) {
            val pos = colors.indexOf(Color.parseColor(colorString))
            var indexColor = pos
            // A color that is not in the palette falls back to the first swatch; for example
            // "#000000" gives -1 and selects index 0.
            if (indexColor == -1) indexColor = 0

            // Unlike onColorClick, this posts no event.
            updateViews(indexColor)
            colorsSelected = colors[indexColor]
        }
    }

    private fun updateViews(indexColor: Int) {
        if (prevPosition != -1 && prevPosition != indexColor) itemStateArray[prevPosition] = false
        itemStateArray[indexColor] = true
        prevPosition = indexColor
        // Rebinds all rows, so both the old swatch and the new one show their updated border.
        notifyDataSetChanged()
    }

    private fun createColors() : List<Int> {
        return listOf(
            Color.parseColor("#CECECE"), Color.parseColor("#FF9841"), Color.parseColor("#FED45A"),   Color.parseColor("#CCFF41"),
            Color.parseColor("#5EFF64"), Color.parseColor("#69FFDF"), Color.parseColor("#FF4145"), Color.parseColor("#FF62DB"),
            Color.parseColor("#D762FF") ,Color.parseColor("#A06CFF"), Color.parseColor("#5F8CFF"), Color.parseColor("#65C3FF")
        )
    }
}

/*
 * Holds sixteen fixed colors, binds each one to a grid cell and tracks which single cell is
 * highlighted. Highlight state lives in itemStateArray, with prevPosition marking the last
 * highlighted index. User taps (onColorClick) and outside values (setValueSelected) both update
 * that state and then redraw every cell. The holders are bound with the adapter itself as their
 * listener, so a tap updates state here first and is then forwarded to the listener given in the
 * constructor.
 */
package com.cysavex.graphicsremotesdk.colorSwatch

import android.content.Context
import android.graphics.Color.parseColor
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.cysavex.graphicsremotesdk.R

class ColorsSwatchAdapter(private val context: Context, private val colorsSwatchListener: ColorsSwatchListener) : RecyclerView.Adapter<ColorsViewHolder>(), ColorsSwatchListener {

    /**
     * -1 means no cell has been highlighted yet.
     */
    private var prevPosition = -1
    private val colors = createColors()
    private var colorSelected: Int = 0
    private var heightParentView: Int = 0
    private var noColor: Boolean = false

    /**
     * One entry per color index; getValue throws for a missing key, so the keys must cover every
     * index of colors.
     */
    private val itemStateArray: MutableMap<Int, Boolean> = mutableMapOf(
            0 to false,
            1 to false,
            2 to false,
            3 to false,
            4 to false,
            5 to false,
            6 to false,
            7 to false,
            8 to false,
            9 to false,
            10 to false,
            11 to false,
            12 to false,
            13 to false,
            14 to false,
            15 to false,
    )

    var isEnabled = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorsViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.cell_color_swatch_view, parent, false)
        return ColorsViewHolder(itemView)
    }

    override fun getItemCount(): Int = colors.size

    override fun onBindViewHolder(holder: ColorsViewHolder, position: Int) {
        // Entries equal to -1 get a fixed drawable resource; every other color tints a rounded
        // drawable.
        if (colors[position] != -1) {
            val drawable = ContextCompat.getDrawable(context, R.drawable.rounded_view) as GradientDrawable
            drawable.setColor(colors[position])
            holder.colorView.background = drawable
        } else {
            holder.colorView.setBackgroundResource(R.drawable.cell_white_color_swatch)
        }

        if (!itemStateArray.getValue(position)) {
            holder.colorViewLl.setBackgroundResource(android.R.color.transparent)
        } else {
            holder.colorViewLl.setBackgroundResource(R.drawable.rounded_border_view)
        }

        // Passing this makes the adapter, not the outer view, the first to receive taps.
        holder.bind(heightParentView, this)
    }

    override fun onColorClick(position: Int) {
        if (isEnabled) {
            // Example: with prevPosition 3, tapping 5 clears 3 and sets 5. Tapping 5 again skips
            // the clear and flips 5 off, yet colorSelected still takes that cell's color and the
            // listener is still called.
            if (prevPosition != -1 && prevPosition != position) {
                itemStateArray[prevPosition] = false
            }

            itemStateArray[position] = !itemStateArray.getValue(position)
            prevPosition = position
            notifyDataSetChanged()

            colorSelected = colors[position]

            colorsSwatchListener.onColorClick(position)
        }
    }

    fun setValueSelected(newValue: Int) {
        noColor = true
        // No early exit: the scan covers the whole list and, on a match, moves the highlight to
        // that index.
        colors.forEachIndexed { i, color ->
            if (color == newValue) {
                noColor = false

                if (prevPosition != -1 && prevPosition != i) {
                    itemStateArray[prevPosition] = false
                }
                prevPosition = i
                itemStateArray[i] = true
            }
        }
        // With no match, the old highlight is cleared but prevPosition keeps its index, and
        // colorSelected is left unchanged.
        if (noColor) {
            if (prevPosition != -1) {
                itemStateArray[prevPosition] = false
            }
        }
        notifyDataSetChanged()
    }

    private fun createColors(): List<Int> {
        return listOf(
                parseColor("#FF1400"),
                parseColor("#FF6C00"),
                parseColor("#FFD800"),
                parseColor("#C4FF00"),
                parseColor("#35D62F"),
                parseColor("#89FF00"),
                parseColor("#00FFE2"),
                parseColor("#00FF9D"),
                parseColor("#10F6FF"),
                parseColor("#00A7FF"),
                parseColor("#001DFF"),
                parseColor("#9300FF"),
                parseColor("#FF00C4"),
                parseColor("#EB00FF"),
                parseColor("#FFFFFF"),
                parseColor("#000000")
        )
    }

    fun getColorSelected(): Int {
        return colorSelected
    }

    fun setColorSelected(colorSelected: Int){
        this.colorSelected = colorSelected
    }

    fun getContext(): Context{
        return context
    }

    /**
     * Read by every bind; the view sets it from the grid height before attaching the adapter.
     */
    fun setHeigthParentView(heigthParentView: Int){
        this.heightParentView = heigthParentView
    }


}

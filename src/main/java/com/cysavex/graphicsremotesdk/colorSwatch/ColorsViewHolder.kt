/*
 * Holds one color cell, sizes it as a square from the grid height, and forwards taps with the
 * cell's adapter position to the listener given in bind.
 */
package com.cysavex.graphicsremotesdk.colorSwatch

import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.cysavex.graphicsremotesdk.R

class ColorsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

    internal var colorView: View = itemView.findViewById(R.id.cell_color_view_v)
    internal var colorViewLl: View = itemView.findViewById(R.id.cell_color_view_ll)

    private var colorSwatchListener: ColorsSwatchListener? = null

    fun bind(heightParentView: Int, colorsSwatchListener: ColorsSwatchListener) {
        var smallMargin = 4
        // Four rows share the parent height
        val heightCell = heightParentView / 4
        itemView.context?.resources?.let {
            smallMargin = it.getDimensionPixelOffset(R.dimen.small_margin)
        }
        // Example: a parent height of 400 and a small_margin of 8 px give heightCell 100 and a 96
        // by 96 cell.
        val sizeCell = heightCell - (smallMargin/2)
        colorViewLl.layoutParams = LinearLayout.LayoutParams(sizeCell, sizeCell)
        itemView.setOnClickListener(this)
        this.colorSwatchListener = colorsSwatchListener
    }

    override fun onClick(view: View) {
        val position = adapterPosition
        // NO_POSITION comes up when the holder is no longer tied to an item, so no index is sent.
        if (position == RecyclerView.NO_POSITION) return
        colorSwatchListener?.onColorClick(position)
    }
}

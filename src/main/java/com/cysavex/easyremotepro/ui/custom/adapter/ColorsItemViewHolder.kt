/*
 * Binds one swatch row by putting the color drawable on the inner view and showing the selection
 * through the row background. It forwards clicks to the listener from the latest bind, together
 * with the holder's current adapter position.
 */
package com.cysavex.easyremotepro.ui.custom.adapter

import android.graphics.drawable.GradientDrawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cysavex.easyremotepro.R
import com.cysavex.easyremotepro.ui.custom.ColorItemListener

class ColorsItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
    private var colorItemListener: ColorItemListener? = null

    fun bind(gradientDrawable: GradientDrawable, isSelected: Boolean, colorItemListener: ColorItemListener) {
        // The listener is replaced on every bind because holders are recycled across positions.
        this.colorItemListener = colorItemListener
        itemView.findViewById<View>(R.id.cell_color_item_v)?.background = gradientDrawable
        // Selected items get the border resource around the colour and others a transparent background.
        if (!isSelected) itemView.setBackgroundResource(android.R.color.transparent)
        else itemView.setBackgroundResource(R.drawable.rounded_border_view)

        itemView.setOnClickListener(this)
    }

    override fun onClick(view: View) {
        // Ignores clicks while the holder has no adapter position, such as after its item was
        // removed.
        if (adapterPosition == RecyclerView.NO_POSITION) return
        colorItemListener?.onColorClick(view, adapterPosition)
    }
}

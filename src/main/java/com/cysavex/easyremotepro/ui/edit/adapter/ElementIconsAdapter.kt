/*
 * Lists a fixed catalogue of fourteen element kinds, one picker entry each. Each position indexes
 * three parallel sequences: elementTitle, elementIdIcons and the IconElementType constants. These
 * must keep the same order and length, or titles, icons and types will mismatch. The caller sets
 * positionCell and positionCellList, which every holder receives unchanged along with the shared
 * listener, before any row is bound.
 */
package com.cysavex.easyremotepro.ui.edit.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.cysavex.easyremotepro.R
import com.cysavex.easyremotepro.databinding.CellIconElementLayoutBinding

class ElementIconsAdapter(private val listener: ElementIconsListener) :
    RecyclerView.Adapter<ElementIconViewHolder>() {

    /**
     * Its size alone sets getItemCount, so the other two sequences must have at least as many
     * entries.
     */
    private val elementTitle = mutableListOf(
        R.string.add_element_dialog_tv_small_btn,
        R.string.add_element_dialog_tv_big_btn,
        R.string.add_element_dialog_tv_long_btn,
        R.string.add_element_dialog_tv_color_wheel,
        R.string.add_element_dialog_tv_v_fader,
        R.string.add_element_dialog_tv_h_fader,
        R.string.add_element_dialog_tv_grad_fader,
        R.string.add_element_dialog_tv_color_fader,
        R.string.add_element_dialog_tv_fader_coll,
        R.string.add_element_dialog_tv_number,
        R.string.add_element_dialog_tv_swatch,
        R.string.add_element_dialog_tv_rgb_faders,
        R.string.add_element_dialog_tv_label,
        R.string.add_element_dialog_tv_image
    )

    /**
     * Drawable for each kind, in the same order as elementTitle.
     */
    private val elementIdIcons = mutableListOf(
        R.drawable.sml_button,
        R.drawable.big_button,
        R.drawable.long_button,
        R.drawable.color_wheel_icon,
        R.drawable.v_fader,
        R.drawable.h_fader,
        R.drawable.gradient_fader,
        R.drawable.color_fader,
        R.drawable.collection_faders,
        R.drawable.number_selector,
        R.drawable.color_swatch,
        R.drawable.faders_rgb,
        R.drawable.label,
        R.drawable.picture,
    )

    /**
     * Declaration order is used by index in onBindViewHolder, so reordering constants changes
     * which type each entry reports.
     */
    enum class IconElementType() {
        BUTTON,
        BIG_BUTTON,
        LONG_BUTTON,
        COLOR_WHEEL,
        V_FADER,
        H_FADER,
        GRADIENT_FADER,
        COLOR_FADER,
        FADER_COLLECTION,
        NUMBER_SELECTOR,
        SWATCH,
        RGB_FADER,
        LABEL,
        IMAGE
    }

    /**
     * Must be assigned before the first bind, or reading it throws.
     */
    lateinit var positionCell: IntArray
    var positionCellList = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ElementIconViewHolder {
        val binding = DataBindingUtil.inflate<CellIconElementLayoutBinding>(
            LayoutInflater.from(parent.context),
            R.layout.cell_icon_element_layout,
            parent, false
        )
        return ElementIconViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return elementTitle.size
    }

    /**
     * For example, position 3 binds color_wheel_icon, the color wheel title and COLOR_WHEEL.
     */
    override fun onBindViewHolder(holderIcon: ElementIconViewHolder, position: Int) {
        holderIcon.bind(
            elementIdIcons[position],
            elementTitle[position],
            IconElementType.values()[position],
            positionCellList,
            positionCell,
            listener
        )
    }
}

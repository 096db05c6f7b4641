/*
 * Displays one entry of the element picker and reports taps on it. bind stores the element type,
 * target cell and listener that the layout's click handler later reads. onElementClick posts an
 * OnElementClicked event on the default EventBus and then notifies the listener, so bind must run
 * before any click.
 */
package com.cysavex.easyremotepro.ui.edit.adapter

import androidx.recyclerview.widget.RecyclerView
import com.cysavex.easyremotepro.databinding.CellIconElementLayoutBinding
import com.cysavex.easyremotepro.ui.edit.events.OnElementClicked
import org.greenrobot.eventbus.EventBus

class ElementIconViewHolder(private val cellIconElementLayoutBinding: CellIconElementLayoutBinding) :
    RecyclerView.ViewHolder(cellIconElementLayoutBinding.root) {
    fun bind(
        src: Int?,
        titleId: Int?,
        typeElement: ElementIconsAdapter.IconElementType,
        positionCellList: Int,
        positionCell: IntArray,
        listener: ElementIconsListener
    ) {
        // Kept in fields so onElementClick can build its event later; typeElement throws if read
        // before the first bind.
        this.typeElement = typeElement
        // Stores the caller's array reference, so every holder bound from the same adapter shares
        // one array.
        this.positionCell = positionCell
        this.positionCellList = positionCellList
        this.listener = listener
        if (src != null) cellIconElementLayoutBinding.cellAddElementIvLogo.setImageResource(src)
        cellIconElementLayoutBinding.cellAddElementTvName.text = titleId?.let {
            itemView.resources.getString(it)
        }
    }

    private lateinit var typeElement: ElementIconsAdapter.IconElementType
    private var positionCell = IntArray(2)
    private var positionCellList = 0
    private var listener: ElementIconsListener? = null

    init {
        // Exposes this holder to the layout's handler variable, which lets the layout call
        // onElementClick.
        cellIconElementLayoutBinding.handler = this
    }

    fun onElementClick() {
        val data = OnElementClicked(positionCellList, typeElement, positionCell)

        // Posted before the listener call, so event subscribers receive the click first.
        EventBus.getDefault().post(data)
        listener?.onElementIconsClicked()
    }
}

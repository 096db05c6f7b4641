/*
 * Row holder that shows a device-type title as a header in a RecyclerView list. from inflates
 * cell_device_header_layout through data binding without attaching it, since RecyclerView attaches
 * item views itself. bind sets the title variable and runs the pending bindings at once.
 */
package com.cysavex.easyremotepro.ui.edit.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.cysavex.easyremotepro.R
import com.cysavex.easyremotepro.databinding.CellDeviceHeaderLayoutBinding

/**
 * Header row of the devices list, placed before the devices that were added by hand.
 */
class HeaderDeviceViewHolder(private val binding: CellDeviceHeaderLayoutBinding) :
    RecyclerView.ViewHolder(binding.root) {

    fun bind(deviceType: String) {
        binding.headerTitle = deviceType
        // Running the bindings immediately makes the new title show during this layout pass, so a
        // recycled row does not briefly display its previous title.
        binding.executePendingBindings()
    }

    companion object {
        fun from(parent: ViewGroup): HeaderDeviceViewHolder {
            val binding = DataBindingUtil.inflate<CellDeviceHeaderLayoutBinding>(
                LayoutInflater.from(parent.context),
                R.layout.cell_device_header_layout,
                parent,
                false
            )
            return HeaderDeviceViewHolder(binding)
        }
    }
}

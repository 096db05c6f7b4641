/*
 * Binds one Device into its row layout and passes a tap on the row to DeviceListListener as the
 * row's adapter position.
 */
package com.cysavex.easyremotepro.ui.edit.adapter

import androidx.recyclerview.widget.RecyclerView
import com.cysavex.easyremotepro.databinding.CellDeviceLayoutBinding
import com.cysavex.remotesdk.devices.models.Device

class DeviceViewHolder(private val binding: CellDeviceLayoutBinding,
                       private val deviceListListener: DeviceListListener) : RecyclerView.ViewHolder(binding.root) {

    fun bind(device: Device) {
        binding.handler = this
        binding.device = device
        binding.executePendingBindings()
    }

    fun onDeviceClicked() {
        // A tap that arrives while the row is being removed or is not yet laid out has no position
        // and is dropped.
        if (adapterPosition == RecyclerView.NO_POSITION) return
        deviceListListener.onDeviceSelected(adapterPosition)
    }
}

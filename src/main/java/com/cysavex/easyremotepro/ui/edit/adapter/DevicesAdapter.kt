/*
 * Shows discovered devices as list rows, placing devices whose host address is in a static IP list
 * after all others, behind one header row. updateDevices rebuilds dataItemList through
 * addHeaderAndSortDeviceList and then preselects the device matching the manager's current device.
 * Taps come back through onDeviceSelected, which toggles selectedPos, forwards it to editViewModel
 * and redraws every row. selectedPos holds a device's index in the input list (its item id), not
 * its row, so it still points at the same device after sorting moves rows.
 */
package com.cysavex.easyremotepro.ui.edit.adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.cysavex.easyremotepro.R
import com.cysavex.easyremotepro.databinding.CellDeviceLayoutBinding
import com.cysavex.easyremotepro.ui.edit.EditViewModel
import com.cysavex.remotesdk.devices.DeviceManager
import com.cysavex.remotesdk.devices.models.Device

class DevicesAdapter(private val deviceManager: DeviceManager) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), DeviceListListener {

    /**
     * Rows in display order; cleared and refilled in place on each update.
     */
    private var dataItemList: MutableList<DataItem> = mutableListOf()
    /**
     * Id of the selected device, or -1 for no selection.
     */
    var selectedPos = -1
    /**
     * Negative view type constants: getItemViewType returns them and onCreateViewHolder maps them
     * back to holders.
     */
    private val ITEM_VIEW_TYPE_HEADER = -1
    private val ITEM_VIEW_TYPE_DEVICE = -2

    /**
     * While null, selection changes only update the highlight and are not forwarded.
     */
    var editViewModel: EditViewModel? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ITEM_VIEW_TYPE_DEVICE -> {
                val binding = DataBindingUtil.inflate<CellDeviceLayoutBinding>(
                    LayoutInflater.from(parent.context),
                    R.layout.cell_device_layout,
                    parent,
                    false
                )
                // Device holders get this adapter as their DeviceListListener, so their selections
                // reach onDeviceSelected.
                DeviceViewHolder(binding, this)
            }
            ITEM_VIEW_TYPE_HEADER -> {
                HeaderDeviceViewHolder.from(parent)
            }
            else -> {
                throw ClassCastException("Unknow viewtype $viewType")
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when (dataItemList[position]) {
            is DataItem.DeviceItem -> ITEM_VIEW_TYPE_DEVICE
            is DataItem.HeaderItem -> ITEM_VIEW_TYPE_HEADER
        }
    }

    override fun getItemCount(): Int {
        return dataItemList.size
    }

    /**
     * Selection is matched by id, not row. For example, a device at input index 3 that sorting
     * moved to row 5 is highlighted when selectedPos is 3.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is DeviceViewHolder) {
            val devItem = dataItemList[position] as DataItem.DeviceItem
            holder.bind(devItem.device)
            holder.itemView.isSelected = selectedPos == dataItemList[position].id
        } else if (holder is HeaderDeviceViewHolder) {
            val dataHeaderItem = dataItemList[position] as DataItem.HeaderItem
            holder.bind(dataHeaderItem.deviceType)
        }
    }

    /**
     * Toggles: selecting the device whose id is already selectedPos clears it to -1; any other
     * device replaces it.
     */
    override fun onDeviceSelected(positionDevice: Int) {
        selectedPos = if (dataItemList[positionDevice].id == selectedPos) {
            -1
        } else {
            dataItemList[positionDevice].id
        }
        editViewModel?.manageSelectedDevice(selectedPos)
        notifyDataSetChanged()
    }

    fun updateDevices(devices: List<Device>, staticIpList: List<String>) {
        addHeaderAndSortDeviceList(devices, staticIpList)
        // Reset first, so a device no longer present cannot stay selected.
        selectedPos = -1
        Log.i("editView", deviceManager.currentDevice.toString())
        // The first device with a non-null address equal to the current device's address wins. Its
        // index in devices equals its item id.
        devices.forEachIndexed { index, device ->
            if (selectedPos == -1 && device.inetAddress != null && device.inetAddress == deviceManager.currentDevice?.inetAddress) {
                selectedPos = index
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Wraps each device with its input index and a manual flag. An address whose hostAddress is
     * null never matches the list.
     */
    fun addHeaderAndSortDeviceList(
        devices: List<Device>,
        staticIpList: List<String>
    ) {
        dataItemList.clear()

        var countManualDevice = 0
        for (i in 0 until devices.size) {
            if (staticIpList.contains(devices[i].inetAddress?.hostAddress)) {
                dataItemList.add(DataItem.DeviceItem(devices[i], i, true))
                countManualDevice++
            } else {
                dataItemList.add(DataItem.DeviceItem(devices[i], i, false))
            }
        }
        // Manual devices are moved to the end, preceded by a header item
        if (countManualDevice > 0) {
            // sortBy on the Boolean puts false before true and is stable, so each group keeps its
            // input order.
            if (dataItemList.size > 1) dataItemList.sortBy { it.type }

            // Because at least one manual device exists, the search always finds one and the
            // header lands just before it. For example, A, B(manual), C becomes A, C, header, B.
            var headerPosition: Int = -1
            for ((i, dev) in dataItemList.withIndex()) {
                if (dev.type) {
                    headerPosition = i
                    break
                }
            }
            dataItemList.add(headerPosition, DataItem.HeaderItem(""))
        }
    }

    /**
     * id drives selection matching and type drives sorting, so both row kinds can be handled
     * uniformly.
     */
    sealed class DataItem {
        abstract val id: Int
        abstract val type: Boolean

        data class DeviceItem(val device: Device, val index: Int, val isManualDevice: Boolean) : DataItem() {
            override val id: Int
                get() = index
            override val type: Boolean
                get() = isManualDevice
        }

        /**
         * Header id -1 equals the no-selection value, but only device rows are compared with
         * selectedPos. Its type is never sorted, because the header is inserted after sorting.
         */
        data class HeaderItem(val deviceType: String) : DataItem() {
            override val id: Int
                get() = -1
            override val type: Boolean
                get() = false
        }
    }
}

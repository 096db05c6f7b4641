/*
 * Dialog that lets the user pick a cell size on a segmented control and then apply or cancel it.
 * It inflates a data-bound layout and gives it both the view model and the fragment itself as
 * handler, so the layout's bindings can reach the click methods. The view model's LiveData decides
 * which segment is selected. Segment clicks go back into the view model by ordinal. Applying asks
 * the view model to post the choice, then closes the dialog.
 */
package com.cysavex.easyremotepro.ui.edit.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import com.cysavex.easyremotepro.R
import com.cysavex.easyremotepro.databinding.DialogResizeCellBinding
import com.cysavex.graphicsremotesdk.grid.GridManagerImpl
import org.koin.android.viewmodel.ext.android.viewModel

class ResizeCellDialogFragment : DialogFragment() {

    companion object {
        const val TAG = "ResizeCellDialogFragment"
        fun newInstance() = ResizeCellDialogFragment()
    }

    private val resizeCellViewModel: ResizeCellViewModel by viewModel()
    private lateinit var binding: DialogResizeCellBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.dialog_resize_cell, container, false)
        binding.viewModel = resizeCellViewModel
        binding.handler = this
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Segments are laid out in the same order as the SquareType values
        resizeCellViewModel.mutableSquareTypeSelected.observe(this) {
            if (it != null) {
                binding.dialogResizeSegmentedControl.setSelectedSegment(it.ordinal)
            }
        }
        binding.dialogResizeSegmentedControl.addOnSegmentClickListener {
            // Column 0 picks the first SquareType value, column 1 the second, and so on.
            resizeCellViewModel.changeSizeCell(GridManagerImpl.SquareType.values()[it.column])
        }
    }

    fun onCancelClick() {
        dismiss()
    }

    fun onApplySizeClick() {
        // The pick is posted before dismissing; cancelling posts nothing, so only Apply sends an
        // OnCellResizeEvent.
        resizeCellViewModel.applySize()
        dismiss()
    }
}

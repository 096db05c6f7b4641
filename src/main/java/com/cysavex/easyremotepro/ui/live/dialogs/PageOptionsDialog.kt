/*
 * Shows a dialog of page option buttons and passes each click, by view id, to the LiveViewModel
 * shared with the host activity. The layout's handler is this fragment, so onButtonClicked is the
 * click target, and the dialog closes right after forwarding. onResume sets the window width to
 * 300 dp each time the dialog resumes.
 */
package com.cysavex.easyremotepro.ui.live.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import com.cysavex.easyremotepro.R
import com.cysavex.easyremotepro.databinding.DialogPageOptionsBinding
import com.cysavex.easyremotepro.ui.live.LiveViewModel
import com.cysavex.graphicsremotesdk.utils.Utils
import org.koin.android.viewmodel.ext.android.sharedViewModel

class PageOptionsDialog : DialogFragment() {

    companion object {

        const val TAG = "PageOptionsDialog"

        fun newInstance(): PageOptionsDialog {
            return PageOptionsDialog()
        }

    }


    private lateinit var binding: DialogPageOptionsBinding

    /**
     * sharedViewModel scopes the model to the host activity, so the live screen observes the same
     * instance that receives the button ids.
     */
    private val liveViewModel: LiveViewModel by sharedViewModel<LiveViewModel>()


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.dialog_page_options, container, false)
        binding.handler = this
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        val window = dialog?.window

        val params = window?.attributes
        if (params != null) {
            // A missing window leaves params null, and the width is then not set.
            params.width = Utils.convertDpToPX(300f,requireContext())
        }
        window?.attributes = params
    }

    fun onButtonClicked(v : View){
        liveViewModel.onButtonClicked(v.id)
        dismiss()
    }

}

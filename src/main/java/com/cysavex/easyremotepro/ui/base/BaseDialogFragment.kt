/*
 * A reusable confirm-or-input dialog whose title, button labels, hint and edit-field visibility
 * come from the argument bundle built by newInstance and are applied in onViewCreated. Body text,
 * prefilled input and type are held in fields that callers set after construction. onViewCreated
 * reads these fields only once, so they must be set before the view is created. Clicks on the two
 * buttons are forwarded to a single BaseDialogListener, and the typed input is read back through
 * text.
 */
package com.cysavex.easyremotepro.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.DialogFragment
import com.cysavex.easyremotepro.R
import com.cysavex.easyremotepro.databinding.BaseDialogFragmentBinding

open class BaseDialogFragment : DialogFragment() {

    private var base_dialog_tv_title: TextView? = null
    private var base_dialog_edit_text: EditText? = null
    private var base_dialog_positive_btn: Button? = null
    private var base_dialog_negative_btn: Button? = null
    private var base_dialog_tv_text: TextView? = null
    private var tvText = ""
    private var etText = ""

    /**
     * Only CANT_DELETE_PAGE and CANT_SAVE_PAGE have an effect: either one removes the negative
     * button in onViewCreated. Any other value, including a ProjectDialogType, leaves the button
     * as the arguments set it.
     */
    var type: Any? = null
    private var listener: BaseDialogListener? = null

    private lateinit var binding: BaseDialogFragmentBinding

    companion object {

        /**
         * Each value is stored with putSerializable and read back in onViewCreated with getString
         * or getBoolean under the same key string. negativeText may be null, which hides the
         * negative button.
         */
        fun newInstance(
            title: String, showEditText: Boolean, positiveText: String,
            negativeText: String? = "", hint: String = ""
        ): BaseDialogFragment {

            val fragment = BaseDialogFragment()

            val bundle = Bundle()
            bundle.putSerializable("TITLE_KEY", title)
            bundle.putSerializable("SHOW_EDIT_TEXT_KEY", showEditText)
            bundle.putSerializable("HINT_KEY", hint)
            bundle.putSerializable("POSITIVE_TEXT_KEY", positiveText)
            bundle.putSerializable("NEGATIVE_TEXT_KEY", negativeText)

            fragment.arguments = bundle

            return fragment
        }
    }

    enum class ProjectDialogType { CREATE_PROJECT, RENAME_PROJECT, DELETE_PROJECT, DUPLICATE_PROJECT }

    enum class PageDialogType {
        RENAME_PAGE, NEW_PAGE, DUPLICATE_PAGE, REZISE_CELL, ELEMENTS_OUT_OF_ZONE, DELETE_PAGE, CANT_DELETE_PAGE, CANT_SAVE_PAGE, PAGE_NOT_SAVED,
        PASSWORD_DEVICE, ADD_DEVICE_MANUALLY, ELEMENTS_OUT_AFTER_SYNC, ELEMENT_TOO_LARGE
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Inflates without attaching to container, because the DialogFragment adds the root view
        // itself, and hands this fragment to the generated binding as its handler variable.
        binding = DataBindingUtil.inflate<ViewDataBinding>(
            inflater, R.layout.base_dialog_fragment, container, false
        ) as BaseDialogFragmentBinding
        binding.handler = this

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        base_dialog_tv_title = view.findViewById(R.id.base_dialog_tv_title)
        base_dialog_edit_text = view.findViewById(R.id.base_dialog_edit_text)
        base_dialog_positive_btn = view.findViewById(R.id.base_dialog_positive_btn)
        base_dialog_negative_btn = view.findViewById(R.id.base_dialog_negative_btn)
        base_dialog_tv_text = view.findViewById(R.id.base_dialog_tv_text)

        base_dialog_tv_title?.text = arguments?.getString("TITLE_KEY", "")

        // The field is hidden only when arguments exist and the flag is false; with no arguments
        // at all it stays visible.
        base_dialog_edit_text?.visibility =
            if (arguments != null && !arguments!!.getBoolean("SHOW_EDIT_TEXT_KEY", false)) View.GONE else View.VISIBLE
        base_dialog_edit_text?.hint = arguments?.getString("HINT_KEY", "")

        base_dialog_positive_btn?.text = arguments?.getString("POSITIVE_TEXT_KEY", "ok")
        // A null negative text makes the button invisible but keeps its space. An empty string,
        // the newInstance default, keeps the label from the layout, and any other string becomes
        // the label.
        if (null == arguments?.getString("NEGATIVE_TEXT_KEY")) {
            base_dialog_negative_btn?.visibility = View.INVISIBLE
        } else {
            if (!arguments?.getString("NEGATIVE_TEXT_KEY").equals("")) {
                base_dialog_negative_btn?.text = arguments?.getString(
                    "NEGATIVE_TEXT_KEY", getString(R.string.base_dialog_btn_negative)
                )
            }
        }

        // setTextTv and setEtText take effect only when called before the view is created. An
        // empty string leaves the body text at its layout visibility and the input unfilled.
        if (tvText.length > 0) {

            base_dialog_tv_text?.visibility = View.VISIBLE
            base_dialog_tv_text?.text = tvText
        }

        if (etText.length > 0) {

            base_dialog_edit_text?.setText(etText)
            // Puts the cursor after the prefilled text, for example at index 5 for "Hello".
            base_dialog_edit_text?.setSelection(etText.length)
        }

        if (type == PageDialogType.CANT_DELETE_PAGE || type == PageDialogType.CANT_SAVE_PAGE) {
            base_dialog_negative_btn?.visibility = View.GONE
        }
    }

    /**
     * Reads the edit field on each access. Before onViewCreated the field is null, and the
     * nullable toString then returns the string "null".
     */
    val text: String get() {
        return base_dialog_edit_text?.text.toString()
    }

    /**
     * With no listener set, clicks on either button do nothing.
     */
    fun onPositiveButtonClick() {
        listener?.onPositiveButtonClicked()
    }

    fun onNegativeButtonClick() {
        listener?.onNegativeButtonClicked()
    }

    public fun getBase_dialog_edit_text(): EditText? {
        return base_dialog_edit_text
    }

    public fun getBase_dialog_negative_btn(): Button? {
        return base_dialog_negative_btn
    }

    public fun getBase_dialog_positive_btn(): Button? {
        return base_dialog_positive_btn
    }

    public fun getBase_dialog_tv_text(): TextView? {
        return base_dialog_tv_text
    }

    public fun getBase_dialog_tv_title(): TextView? {
        return base_dialog_tv_title
    }

    /**
     * These setters replace the references that the getters return, but onViewCreated overwrites
     * all five with the views found in the layout.
     */
    public fun setBase_dialog_edit_text(base_dialog_edit_text: EditText?) {
        this.base_dialog_edit_text = base_dialog_edit_text
    }

    public fun setBase_dialog_negative_btn(base_dialog_negative_btn: Button?) {
        this.base_dialog_negative_btn = base_dialog_negative_btn
    }

    public fun setBase_dialog_positive_btn(base_dialog_positive_btn: Button?) {
        this.base_dialog_positive_btn = base_dialog_positive_btn
    }

    public fun setBase_dialog_tv_text(base_dialog_tv_text: TextView?) {
        this.base_dialog_tv_text = base_dialog_tv_text
    }

    public fun setBase_dialog_tv_title(base_dialog_tv_title: TextView?) {
        this.base_dialog_tv_title = base_dialog_tv_title
    }

    fun setEtText(text: String) {
        etText = text
    }

    fun setListener(listener: BaseDialogListener) {
        this.listener = listener
    }

    fun setTextTv(text: String) {
        tvText = text
    }
}

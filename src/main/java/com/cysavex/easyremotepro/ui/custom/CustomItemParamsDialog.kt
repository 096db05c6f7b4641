/*
 * A linear layout that shows a label together with either a spinner of strings or a button. The
 * label text and the spinner entries are read from styleable attributes when the layout is
 * inflated. setValueAdapter swaps in a new list of entries. showButton hides the spinner and shows
 * the button instead. On a click, the button's tag decides which event is posted to the default
 * EventBus: OnEditLabelClickedEvent when the tag equals R.string.text_label, and
 * OnSelectImageClickedEvent in every other case.
 */
package com.cysavex.easyremotepro.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSpinner
import androidx.databinding.DataBindingUtil

import com.cysavex.easyremotepro.R
import com.cysavex.easyremotepro.databinding.CustomItemParamsDialogBinding
import com.cysavex.easyremotepro.ui.edit.events.OnEditLabelClickedEvent
import com.cysavex.easyremotepro.ui.edit.events.OnSelectImageClickedEvent

import org.greenrobot.eventbus.EventBus
import org.koin.core.KoinComponent

class CustomItemParamsDialog : LinearLayout, KoinComponent {

    var custom_item_params_dialog_sp: AppCompatSpinner? = null
    var custom_item_params_dialog_tv_label: TextView? = null
    var custom_item_params_dialog_btn: Button? = null
    private var adapter: ArrayAdapter<String>? = null
    private lateinit var binding: CustomItemParamsDialogBinding

    constructor(context: Context) : super(context) {
        // With no attributes, the label is read as null and shows as empty, and the spinner starts
        // with no entries.
        initView(null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView(attrs)
    }

    private fun initView(attrs: AttributeSet?) {
        val vi = LayoutInflater.from(context)
        binding = DataBindingUtil.inflate(vi, R.layout.custom_item_params_dialog, this, true)

        custom_item_params_dialog_tv_label = findViewById(R.id.custom_item_params_dialog_tv_label)
        custom_item_params_dialog_sp = findViewById(R.id.custom_item_params_dialog_sp)
        custom_item_params_dialog_btn = findViewById(R.id.custom_item_params_dialog_btn)

        val attributeSet = context.obtainStyledAttributes(attrs, R.styleable.CustomItemParamsDialog)
        // index 0: label text, index 1: string array resource for the spinner
        val label = attributeSet.getString(0)
        // -1 marks a missing array attribute; in that case values stays an empty array, so the
        // spinner still gets a valid adapter.
        val resId = attributeSet.getResourceId(1, -1)
        var values = emptyArray<String>()
        if (resId != -1) {
            values = resources.getStringArray(resId)
        }

        adapter = ArrayAdapter(
            context,
            android.R.layout.simple_spinner_item,
            values
        )
        adapter?.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        custom_item_params_dialog_tv_label?.text = label
        custom_item_params_dialog_sp?.adapter = adapter

        // The TypedArray must be recycled after its values are read, and it must not be used after
        // that.
        attributeSet.recycle()

        // The tag is the Int last stored by showButton; if no tag was ever set it is null, which
        // falls through to the image event.
        custom_item_params_dialog_btn?.setOnClickListener { view ->
            if (custom_item_params_dialog_btn?.tag == R.string.text_label) {
                EventBus.getDefault().post(OnEditLabelClickedEvent())
            } else {
                EventBus.getDefault().post(OnSelectImageClickedEvent())
            }
        }
    }

    /**
     * Replaces the spinner's adapter, so callers must fetch it again through arrayAdapter.
     */
    fun setValueAdapter(arrayId: Int) {
        // getStringArray throws Resources.NotFoundException if arrayId does not name a string
        // array resource.
        adapter = ArrayAdapter(
            context,
            android.R.layout.simple_spinner_item,
            resources.getStringArray(arrayId)
        )
        adapter?.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        custom_item_params_dialog_sp?.adapter = adapter
    }

    /**
     * A null tag or a null title keeps the button's current value; GONE removes the spinner from
     * layout, so it takes no space.
     */
    fun showButton(tag: Int?, title: String?) {
        custom_item_params_dialog_sp?.visibility = View.GONE
        custom_item_params_dialog_btn?.visibility = View.VISIBLE
        if (tag != null) {
            custom_item_params_dialog_btn?.tag = tag
        }
        if (title != null) {
            custom_item_params_dialog_btn?.text = title
        }
    }

    val arrayAdapter: ArrayAdapter<String>? get() {
        return adapter
    }
}

/*
 * Shows a dialog that edits the parameters of one element, with a settings section chosen by the
 * element's type. newInstance stores the type ordinal, the listener and the added flag.
 * onViewCreated finds the shared views, lets manageLayouts append the section for the type, finds
 * the views inside that section, then wires the observers and UI handlers. After the first layout
 * pass it calls ParamsElementViewModel.init, and the LiveData values that follow fill the
 * spinners, switches, label and colors. The save handler reads every current selection and passes
 * them to onSaveElement; image picking starts from an EventBus event and ends in onActivityResult.
 */
package com.cysavex.easyremotepro.ui.edit.dialogs

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import org.koin.android.viewmodel.ext.android.viewModel
import com.cysavex.easyremotepro.R
import com.cysavex.easyremotepro.databinding.DialogParamsElementBinding
import com.cysavex.easyremotepro.ui.custom.CustomColorItem
import com.cysavex.easyremotepro.ui.custom.CustomItemParamsDialog
import com.cysavex.easyremotepro.ui.custom.CustomWheelColorItem
import com.cysavex.easyremotepro.ui.edit.events.OnSelectImageClickedEvent
import com.cysavex.easyremotepro.utils.OnCustomItemSelectedListener
import com.cysavex.easyremotepro.utils.ScreenUtils
import com.cysavex.remotesdk.models.Element
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.io.IOException

class ParamsElementDialogFragment : DialogFragment() {

    /**
     * Koin supplies the view model. The layout also gets it through data binding, so the layout
     * and this fragment share one instance.
     */
    private val paramsElementViewModel: ParamsElementViewModel by viewModel()

    /**
     * These view references are filled in onViewCreated. The ones that live in a per-type section
     * stay null when the added section does not contain them, so every use goes through a safe
     * call.
     */
    var dialog_params_sv: ScrollView? = null
    var params_dialog_btn_duplicate: Button? = null
    var params_dialog_btn_negative: Button? = null
    var dialog_params_element_et_title: EditText? = null
    var dialog_params_element_tv_title: TextView? = null
    var dialog_params_cip_trigger: CustomItemParamsDialog? = null
    var dialog_params_element_item_scene: CustomItemParamsDialog? = null
    var dialog_params_container_ll: LinearLayout? = null
    var params_dialog_cip_min_number: CustomItemParamsDialog? = null
    var params_dialog_cip_max_number: CustomItemParamsDialog? = null
    var params_dialog_cip_fader_per_bank: CustomItemParamsDialog? = null
    var layout_button_flash: LinearLayout? = null
    var params_button_sc_flash_mode: SwitchCompat? = null
    var dialog_params_element_item_area: CustomItemParamsDialog? = null
    var layout_params_button_cip_size: CustomItemParamsDialog? = null
    var params_fader_sc_percentage_mode: SwitchCompat? = null
    var params_dialog_cip_nb_bank: CustomItemParamsDialog? = null
    var params_dialog_cip_edit: CustomItemParamsDialog? = null
    var params_dialog_cip_select_image: CustomItemParamsDialog? = null
    var params_dialog_cip_starting_scene: CustomItemParamsDialog? = null

    private lateinit var binding: DialogParamsElementBinding

    /**
     * Restored from the saved state. When it is false, initUi shows the duplicate button and
     * relabels the negative button as delete.
     */
    private var isElementAdded = false
    private var listener: ParamsElementDialogListener? = null

    private var customWheelColorItem: CustomWheelColorItem? = null
    private var customColorItem: CustomColorItem? = null

    /**
     * Set to true by the title's TextWatcher after its first change, so only later edits reach
     * onLabelChange.
     */
    private var allowLabelChange = false

    /**
     * This request code must match the check in onActivityResult, which ignores any result with a
     * different code.
     */
    val PICK_IMAGE_REQUEST = 71

    /**
     * Holds an ordinal of Element.TypeElement and is read back with values()[type]. The -1 default
     * is replaced by newInstance or by the restored bundle.
     */
    var type: Int = -1

    private var x: Int? = 0
    private var y: Int? = 0

    /**
     * Tags each OnCustomItemSelectedListener so the view model can tell which spinner changed.
     */
    enum class SpinnerType {
        TRIGGER, SIZE, FADER_PER_BANK, NB_BANKS, MIN_VALUE, MAX_VALUE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Of the fields that newInstance sets, only type and isElementAdded are read back from the
        // bundle here.
        savedInstanceState?.let {
            type = it.getInt(KEY_TYPE, type)
            isElementAdded = it.getBoolean(KEY_IS_ADDED, isElementAdded)
        }
        // Phones get a full-screen dialog style. Other screen types keep the default dialog style.
        if (context?.let { ScreenUtils.getScreenType(it) } == ScreenUtils.ScreenType.PHONE)
            setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        dialog?.window?.attributes
        // A dim amount of 0 leaves the screen behind the dialog undimmed, and the soft keyboard
        // starts hidden.
        dialog?.window?.setDimAmount(0.0f)
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        // Because attachToParent is true, the layout is inflated into the container.
        binding =
            DataBindingUtil.inflate(inflater, R.layout.dialog_params_element, container, true)
        binding.viewModel = paramsElementViewModel

        // Passes this fragment to the layout as its handler variable, so the layout can reach the
        // public click methods below.
        binding.handler = this

        return binding.root
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The observer is taken before the per-type section is added. Its isAlive check guards the
        // listener registration below.
        val vto = binding.root.viewTreeObserver

        params_dialog_btn_duplicate = view.findViewById(R.id.params_dialog_btn_duplicate)
        params_dialog_btn_negative = view.findViewById(R.id.params_dialog_btn_negative)
        dialog_params_element_et_title = view.findViewById(R.id.dialog_params_element_et_title)
        dialog_params_cip_trigger = view.findViewById(R.id.dialog_params_cip_trigger)
        dialog_params_sv = view.findViewById(R.id.dialog_params_sv)
        dialog_params_container_ll = view.findViewById(R.id.dialog_params_container_ll)
        dialog_params_element_tv_title = view.findViewById(R.id.dialog_params_element_tv_title)
        // The per-type layouts are added first, so the per-type views below can be found.
        manageLayouts(type)
        params_button_sc_flash_mode = view.findViewById(R.id.params_button_sc_flash_mode)
        params_fader_sc_percentage_mode = view.findViewById(R.id.params_fader_sc_percentage_mode)
        dialog_params_element_item_scene =
            view.findViewById(R.id.dialog_params_element_item_scene)
        params_dialog_cip_min_number = view.findViewById(R.id.params_dialog_cip_min_number)
        params_dialog_cip_max_number = view.findViewById(R.id.params_dialog_cip_max_number)
        params_dialog_cip_fader_per_bank =
            view.findViewById(R.id.params_dialog_cip_fader_per_bank)
        layout_button_flash = view.findViewById(R.id.layout_button_flash)
        dialog_params_element_item_area = view.findViewById(R.id.dialog_params_element_item_area)
        layout_params_button_cip_size = view.findViewById(R.id.layout_params_button_cip_size)
        params_dialog_cip_nb_bank = view.findViewById(R.id.params_dialog_cip_nb_bank)
        params_dialog_cip_edit = view.findViewById(R.id.params_dialog_cip_edit)
        params_dialog_cip_select_image = view.findViewById(R.id.params_dialog_cip_select_image)
        params_dialog_cip_starting_scene = view.findViewById(R.id.params_dialog_cip_starting_scene)

        // The listener removes itself first, so init runs exactly once, after the first layout
        // pass, when the views exist and are measured. init receives the element type, whether the
        // screen is a phone, and the zone_type strings that the area observer also compares
        // against.
        if (vto.isAlive)
            vto.addOnGlobalLayoutListener(
                object : ViewTreeObserver.OnGlobalLayoutListener {
                    @Suppress("DEPRECATION")
                    override fun onGlobalLayout() {
                        view.viewTreeObserver.removeOnGlobalLayoutListener(this)

                        paramsElementViewModel.init(
                            Element.TypeElement.values()[type],
                            ScreenUtils.getScreenType(context) == ScreenUtils.ScreenType.PHONE,
                            resources.getStringArray(R.array.zone_type)
                        )
                    }
                })
        // Observers come after manageLayouts, so lookups such as params_cci_colors and params_cwci
        // can find the views that were added for this type.
        setObservers()
        initUi()
    }

    /**
     * Saves the same two values that onCreate restores.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_TYPE, type)
        outState.putBoolean(KEY_IS_ADDED, isElementAdded)
    }

    override fun onStart() {
        super.onStart()
        Log.i("params dialog", "start")
        // Registration lasts only from onStart to onStop, so image-select events reach onEvent
        // only while the dialog is started.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        Log.i("params dialog", "stop")
        EventBus.getDefault().unregister(this)
    }

    private fun initUi() {
        // When isElementAdded is false, the duplicate button becomes visible and the negative
        // button shows the delete text.
        if (!isElementAdded) {
            params_dialog_btn_duplicate?.visibility = View.VISIBLE
            params_dialog_btn_negative?.text = getString(R.string.params_dialog_btn_delete)
        }

        dialog_params_element_et_title?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // The first change comes from setting the initial label and is ignored
                if (allowLabelChange) {
                    paramsElementViewModel.onLabelChange(s.toString())
                } else {
                    allowLabelChange = true
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // Puts the trigger spinner on its first entry without animation, before the view model
        // sends its selected trigger.
        dialog_params_cip_trigger?.custom_item_params_dialog_sp?.setSelection(0,false)

        // Clears focus whenever the scroll view is touched. It returns false so the touch still
        // scrolls.
        dialog_params_sv?.setOnTouchListener(View.OnTouchListener { v, event ->
            dialog_params_sv?.clearFocus()
            false
        })


        // The label observer makes the title non-focusable. A tap makes it focusable again and
        // gives it focus, which triggers the focus listener below.
        dialog_params_element_et_title?.setOnClickListener {

            dialog_params_element_et_title?.isFocusableInTouchMode = true
            dialog_params_element_et_title?.requestFocus()
        }


        // The isPressed check forwards only changes made by touch. Changes set by the
        // isFlashMutableLiveData observer do not echo back into the view model.
        params_button_sc_flash_mode?.setOnCheckedChangeListener { _, isChecked ->
            if (params_button_sc_flash_mode?.isPressed == true) {
                paramsElementViewModel.onFlashChanged(isChecked)
            }
        }

        // Same guard as the flash switch: the isPercentMutableLiveData observer sets isChecked
        // without the switch being pressed, so it does not call onPercentChanged.
        params_fader_sc_percentage_mode?.setOnCheckedChangeListener { _, isChecked ->
            if (params_fader_sc_percentage_mode?.isPressed == true) {
                paramsElementViewModel.onPercentChanged(isChecked)
            }
        }


        // Runs on any focus change, gained or lost. It asks for the soft keyboard and moves the
        // cursor to the end of the text.
        dialog_params_element_et_title?.onFocusChangeListener =
            View.OnFocusChangeListener { view, b ->

                val inputMethodManager =
                    context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_FORCED)
                dialog_params_element_et_title?.let {
                    it.setSelection(it.text?.length ?: 0)
                }
            }
    }

    /**
     * Every observer is bound to this fragment's lifecycle. Lists arrive first as adapters, then
     * the selected values pick a position in them.
     */
    private fun setObservers() {
        paramsElementViewModel.sceneListLiveData.observe(this, Observer {
            // A null list becomes an empty adapter, as addAdapter handles it.
            addAdapter(dialog_params_element_item_scene?.custom_item_params_dialog_sp, it)
        })

        paramsElementViewModel.startingSceneListLiveData.observe(this, Observer {
            // Looked up from the container when the value arrives.
            var cip_starting_scene : CustomItemParamsDialog? = dialog_params_container_ll?.findViewById(R.id.params_dialog_cip_starting_scene)

            addAdapter(cip_starting_scene?.custom_item_params_dialog_sp, it)
        })
        paramsElementViewModel.numberMinListLiveData.observe(this, Observer {
            addAdapter(params_dialog_cip_min_number?.custom_item_params_dialog_sp, it)
            Log.i("selector min list ", params_dialog_cip_min_number?.custom_item_params_dialog_sp?.selectedItem.toString() )
        })
        paramsElementViewModel.numberMaxListLiveData.observe(this, Observer {
            addAdapter(params_dialog_cip_max_number?.custom_item_params_dialog_sp, it)
            Log.i("selector max list ", params_dialog_cip_max_number?.custom_item_params_dialog_sp?.selectedItem.toString() )
        })
        // The posted Boolean is used directly as isEnabled, so a true value enables the trigger
        // spinner.
        paramsElementViewModel.disableTriggerType.observe(this, Observer {
            dialog_params_cip_trigger?.custom_item_params_dialog_sp?.isEnabled = it
        })
        paramsElementViewModel.setTriggerType.observe(this, Observer {
            dialog_params_cip_trigger?.setValueAdapter(it ?: return@Observer)
        })
        // Setting the text triggers the TextWatcher. The first time, that only sets
        // allowLabelChange, so the initial label is not sent back as an edit. Focus is then
        // removed until the user taps the field.
        paramsElementViewModel.labelMutableLiveData.observe(this, Observer {
            dialog_params_element_et_title?.setText(it)
            dialog_params_element_et_title?.isFocusable = false
        })
        paramsElementViewModel.colorMutableLiveData.observe(this, Observer {
            // The color item exists only when manageLayouts added it for FADER. Otherwise the
            // lookup returns null, and onSaveClicked falls back to Color.WHITE.
            customColorItem  = dialog_params_container_ll?.findViewById(R.id.params_cci_colors)
            customColorItem?.setColorSelected(it)
        })
        paramsElementViewModel.isFlashMutableLiveData.observe(this, Observer {
            params_button_sc_flash_mode?.isChecked = (it == true)
        })
        // The posted value is ignored: any emission disables the fader-per-bank spinner.
        paramsElementViewModel.disableNbFaders.observe(this, Observer {
            params_dialog_cip_fader_per_bank?.custom_item_params_dialog_sp?.isEnabled = false
        })
        paramsElementViewModel.isFlashModeVisible.observe(this, Observer {
            layout_button_flash?.visibility = if(it) View.VISIBLE else View.GONE
        })
        paramsElementViewModel.sceneSelectedMutableLiveData.observe(this, Observer {
            var it1 = it

            // A negative index is clamped to the first scene, so -1 selects position 0.
            if (it1 < 0) it1 = 0
            dialog_params_element_item_scene?.custom_item_params_dialog_sp?.setSelection(it1)
        })
        paramsElementViewModel.triggerTypeSelectedMutableLiveData.observe(this, Observer {

            // getPosition returns -1 when the trigger is not in the adapter, and that case becomes
            // 0. The selection listener is attached after the position is set.
            val pos = dialog_params_cip_trigger?.arrayAdapter?.getPosition(it) ?: 0
            dialog_params_cip_trigger?.custom_item_params_dialog_sp?.setSelection(
                if (pos >= 0) pos else 0
            )
            dialog_params_cip_trigger?.custom_item_params_dialog_sp?.onItemSelectedListener =
                OnCustomItemSelectedListener(
                    SpinnerType.TRIGGER,
                    paramsElementViewModel
                )
        })
        paramsElementViewModel.areaSelectedMutableLiveData.observe(this, Observer {
            val list = resources.getStringArray(R.array.zone_type)
            // The first zone_type entry maps to position 0 and an empty string to -1. Any other
            // value is parsed as a number and shifted by one, so "3" selects position 4; text that
            // is not a number selects 0.
            val result = if(list[0] == it) 0 else if(it == "") -1 else it!!.toIntOrNull()?.plus(1) ?: 0
            dialog_params_element_item_area?.custom_item_params_dialog_sp?.setSelection(result)
        })
        paramsElementViewModel.sizeSelectedMutableLiveData.observe(this, Observer {
            // A null size selects the first entry. The SIZE listener is then attached so later
            // user picks go to the view model.
            layout_params_button_cip_size?.custom_item_params_dialog_sp?.setSelection(it ?: 0, false)
            layout_params_button_cip_size?.custom_item_params_dialog_sp?.onItemSelectedListener =
                OnCustomItemSelectedListener(
                    SpinnerType.SIZE,
                    paramsElementViewModel
                )
        })
        paramsElementViewModel.minSelectedMutableLiveData.observe(this, Observer {
            Log.i("selector min ", it.toString())
            // A null minimum is logged but leaves the spinner and its listener untouched. The max
            // observer below follows the same rule.
            it?.let {
                params_dialog_cip_min_number?.custom_item_params_dialog_sp?.setSelection(it, false)
                params_dialog_cip_min_number?.custom_item_params_dialog_sp?.onItemSelectedListener =
                OnCustomItemSelectedListener(SpinnerType.MIN_VALUE, paramsElementViewModel)
            }
        })
        paramsElementViewModel.maxSelectedMutableLiveData.observe(this, Observer {
            Log.i("selector max ", it.toString())
            it?.let {
                params_dialog_cip_max_number?.custom_item_params_dialog_sp?.setSelection(it, false)
                params_dialog_cip_max_number?.custom_item_params_dialog_sp?.onItemSelectedListener = OnCustomItemSelectedListener(
                    SpinnerType.MAX_VALUE,
                    paramsElementViewModel
                )
            }
        })
        paramsElementViewModel.faderPerBankMutableLiveDate.observe(this, Observer {
            // The fader count is located by value in the adapter. Only a missing adapter falls
            // back to position 0.
            val pos = params_dialog_cip_fader_per_bank?.arrayAdapter?.getPosition(it)
            params_dialog_cip_fader_per_bank?.custom_item_params_dialog_sp?.setSelection(
                pos ?: 0, false
            )
            params_dialog_cip_fader_per_bank?.custom_item_params_dialog_sp?.onItemSelectedListener =
                OnCustomItemSelectedListener(
                    SpinnerType.FADER_PER_BANK,
                    paramsElementViewModel
                )
        })
        paramsElementViewModel.isPercentMutableLiveData.observe(this, Observer {
            params_fader_sc_percentage_mode?.isChecked = (it == true)
        })
        paramsElementViewModel.nbBankMutableLiveDate.observe(this, Observer {
            // Same by-value lookup as the fader-per-bank observer, but for the number of banks.
            // The listener carries SpinnerType.NB_BANKS.
            val pos = params_dialog_cip_nb_bank?.arrayAdapter?.getPosition(it)
            params_dialog_cip_nb_bank?.custom_item_params_dialog_sp?.setSelection(pos ?: 0, false)
            params_dialog_cip_nb_bank?.custom_item_params_dialog_sp?.onItemSelectedListener =
                OnCustomItemSelectedListener(
                    SpinnerType.NB_BANKS,
                    paramsElementViewModel
                )
        })
        // The wheel exists only for GRADIENT_FADER. The looked-up reference is kept for
        // onSaveClicked, which sends an empty array when it is null.
        paramsElementViewModel.colorsMutableLiveData.observe(this, Observer {
           customWheelColorItem  = dialog_params_container_ll?.findViewById(R.id.params_cwci)
            if (it != null) {
                customWheelColorItem?.initSelectorPosition(it)
            }
        })
    }

    private fun manageLayouts(typeElement: Int) {
        // This local shadows the type field. It maps the stored ordinal back to the enum.
        val type = Element.TypeElement.values()[typeElement]
        when (type) {
            Element.TypeElement.BUTTON -> {
                dialog_params_element_tv_title?.text =
                    getString(R.string.params_dialog_tv_title, getString(R.string.text_button))
                // The title text is a format string filled with the element's name. Each branch
                // then appends its own section to the container.
                addLayout(R.layout.layout_params_button)
            }
            Element.TypeElement.NUMBER_SELECTOR -> {
                dialog_params_element_tv_title?.text =
                    getString(R.string.params_dialog_tv_title, getString(R.string.text_nb_selector))
                addLayout(R.layout.layout_params_number_selector)
            }
            Element.TypeElement.FADER -> {
                dialog_params_element_tv_title?.text =
                    getString(R.string.params_dialog_tv_title, getString(R.string.text_fader))
                // Gives the view the id that the color observer later looks up.
                addView(context?.let { CustomColorItem(it) }, R.id.params_cci_colors)
            }
            Element.TypeElement.FADER_COLLECTION -> {
                dialog_params_element_tv_title?.text =
                    getString(R.string.params_dialog_tv_title, getString(R.string.text_fader_collection))
                addLayout(R.layout.layout_params_fader_collection)
            }
            Element.TypeElement.GRADIENT_FADER -> {
                dialog_params_element_tv_title?.text =
                    getString(R.string.params_dialog_tv_title, getString(R.string.text_color))
                addView(context?.let { CustomWheelColorItem(it) }, R.id.params_cwci)
            }
            Element.TypeElement.LABEL -> {
                dialog_params_element_tv_title?.text =
                    getString(R.string.params_dialog_tv_title, getString(R.string.text_label))
                addLayout(R.layout.layout_params_label)
                dialog_params_cip_trigger?.visibility = View.GONE
                // The edit item is looked up inside the container, because it exists only after
                // addLayout has added the label section.
                dialog_params_container_ll?.findViewById<CustomItemParamsDialog>(R.id.params_dialog_cip_edit)?.showButton(R.string.text_label, null)
            }
            Element.TypeElement.IMAGE -> {
                dialog_params_element_tv_title?.text =
                    getString(R.string.params_dialog_tv_title, getString(R.string.text_image))
                // Image elements hide both the title field and the trigger spinner. They show an
                // edit button plus an image-select button with its own caption.
                dialog_params_element_et_title?.visibility = View.GONE
                addLayout(R.layout.layout_params_image)
                dialog_params_cip_trigger?.visibility = View.GONE
                dialog_params_container_ll?.findViewById<CustomItemParamsDialog>(R.id.params_dialog_cip_edit)?.showButton(R.string.text_label, null)
                dialog_params_container_ll?.findViewById<CustomItemParamsDialog>(R.id.params_dialog_cip_select_image)?.showButton(
                    R.string.text_image,
                    getString(R.string.params_dialog_btn_select_image)
                )
            }
            else -> {
                // Other types only get a title. No section is added, so every per-type view stays
                // null.
                dialog_params_element_tv_title?.text =
                    getString(R.string.params_dialog_tv_title, getString(R.string.text_color))
            }
        }
    }

    /**
     * Both button handlers notify the listener first and then close the dialog.
     */
    fun onDuplicateClicked() {
        listener?.onNeutralBtnParamClicked()
        dismiss()
    }

    fun onNegativeBtnParamsClicked() {
        listener?.onNegativeBtnParamsClicked()
        dismiss()
    }

    /**
     * The listener is notified before any value is read. Each selectedItem goes through Kotlin's
     * nullable toString, so a spinner that does not exist for this type yields the string "null".
     */
    fun onSaveClicked() {
        listener?.onSaveClicked()
        val nbMin = params_dialog_cip_min_number?.custom_item_params_dialog_sp?.selectedItem.toString()
        val nbMax = params_dialog_cip_max_number?.custom_item_params_dialog_sp?.selectedItem.toString()
        val nbBank = params_dialog_cip_nb_bank?.custom_item_params_dialog_sp?.selectedItem.toString()

        val startingScene = params_dialog_cip_starting_scene?.custom_item_params_dialog_sp?.selectedItem.toString()

        val fadersPerBank = params_dialog_cip_fader_per_bank?.custom_item_params_dialog_sp?.selectedItem.toString()
        // Both color values come from the references cached by the color observers. Without them,
        // the defaults are Color.WHITE and an empty array.
        val colors: IntArray? = customWheelColorItem?.colors
        val color: Int = customColorItem?.currentColor ?: Color.WHITE
        val typeElement: Element.TypeElement = Element.TypeElement.values()[type]
        val label: String = dialog_params_element_et_title?.text.toString()
        val trigger: String = dialog_params_cip_trigger?.custom_item_params_dialog_sp?.selectedItem.toString()
        val area: String = dialog_params_element_item_area?.custom_item_params_dialog_sp?.selectedItem.toString()
        val scene: String = dialog_params_element_item_scene?.custom_item_params_dialog_sp?.selectedItem.toString()

        // Every field is passed whatever the element type. The view model receives them all in one
        // call, and then the dialog closes.
        paramsElementViewModel.onSaveElement(
            typeElement, label, trigger, area, scene,
            fadersPerBank, nbBank, nbMin, nbMax, color, colors ?: IntArray(0), startingScene
        )
        dismiss()
    }

    private fun addLayout(idLayout: Int) {
        val inflater = context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflating with a null parent drops the layout params of the layout's root. They are
        // replaced by full width and wrap-content height when the view is added.
        val parent = inflater.inflate(idLayout, null)
        dialog_params_container_ll?.addView(parent, ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
    }

    private fun addView(view: View?, id: Int) {
        // Assigning the id is what lets findViewById with params_cci_colors or params_cwci find
        // these code-built views later.
        view?.id = id
        dialog_params_container_ll?.addView(view, ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
    }

    private fun addAdapter(spinner: Spinner?, valuesSpinner: List<String>?) {
        // Without a context no adapter is set. A null list gives an empty adapter, and both
        // layouts are the platform's simple spinner layouts.
        context?.let {
            ArrayAdapter(it, android.R.layout.simple_spinner_item, valuesSpinner ?: arrayListOf()).also {
                    adapter ->
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                spinner?.adapter = adapter
            }
        }
    }

    /**
     * Delivered only between onStart and onStop. It opens a system chooser for any image type, and
     * the pick returns to onActivityResult under PICK_IMAGE_REQUEST.
     */
    @Subscribe
    fun onEvent(event: OnSelectImageClickedEvent) {
        val intent = Intent()
        intent.type = "image/*"
        intent.action = Intent.ACTION_GET_CONTENT
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result for this request code that carries a URI is handled. Anything
        // else is passed to super only.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK && data != null && data.data != null) {
            val pictureUri: Uri? = data.data
            val contentResolver: ContentResolver = requireActivity().contentResolver
            pictureUri?.let {
                try {
                // ImageDecoder exists from API 28, so older versions decode through
                // MediaStore.Images.Media.getBitmap. Either path hands the bitmap to
                // onImageSelect.
                if (Build.VERSION.SDK_INT < 28) {
                    val bitmap: Bitmap = MediaStore.Images.Media.getBitmap(contentResolver, it)

                    paramsElementViewModel.onImageSelect(bitmap)
                } else {
                    val source: ImageDecoder.Source = ImageDecoder.createSource(contentResolver, it)
                    val bitmapResult: Bitmap = ImageDecoder.decodeBitmap(source)
                    paramsElementViewModel.onImageSelect(bitmapResult)
                }
                } catch (e: IOException) {
                    Log.e("params dialog", "image could not be loaded", e)
                }
            }
        }
    }

    companion object {
        const val TAG = "ParamsElementDialogFragment"
        private const val KEY_TYPE = "params_element_type"
        private const val KEY_IS_ADDED = "params_element_is_added"

        /**
         * Stores the type as its ordinal, which the rest of the class maps back with values(). The
         * listener and coordinates are set on the instance directly, not through arguments or the
         * saved bundle.
         */
        fun newInstance(typeElement: Element.TypeElement, listener: ParamsElementDialogListener, isAdded: Boolean, xPosition: Int, yPosition: Int): ParamsElementDialogFragment {
            val dialog = ParamsElementDialogFragment()
            dialog.listener = listener
            dialog.isElementAdded = isAdded
            dialog.type = typeElement.ordinal
            dialog.x = xPosition
            dialog.y = yPosition

            return dialog
        }
    }
}

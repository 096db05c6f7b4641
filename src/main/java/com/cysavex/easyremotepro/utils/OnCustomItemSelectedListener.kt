/*
 * Sends each spinner selection on to ParamsElementViewModel based on the SpinnerType given at
 * construction, turning the chosen item's text into the argument each handler expects. Size
 * choices go out on the default EventBus as an OnSizeChangeEvent instead of through the view
 * model. The class is open so subclasses can add to it.
 */
package com.cysavex.easyremotepro.utils

import android.view.View
import android.widget.AdapterView
import com.cysavex.easyremotepro.ui.edit.dialogs.ParamsElementDialogFragment.SpinnerType
import com.cysavex.easyremotepro.ui.edit.dialogs.ParamsElementViewModel
import com.cysavex.easyremotepro.ui.edit.events.OnSizeChangeEvent
import org.greenrobot.eventbus.EventBus

open class OnCustomItemSelectedListener(private val spinnerType: SpinnerType, private val paramsElementViewModel: ParamsElementViewModel) :
    AdapterView.OnItemSelectedListener {

    /**
     * The selected item is read through toString, so a null parent gives the text "null".
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        when (spinnerType) {
            SpinnerType.TRIGGER -> {
                paramsElementViewModel.triggerTypeSelected(parent?.getItemAtPosition(position).toString())
            }
            SpinnerType.SIZE -> {
                // The item text must exactly match a SizeButton constant name, because valueOf
                // looks constants up by name.
                val selectedSizeButton = parent?.getItemAtPosition(position).toString()
                EventBus.getDefault().post(
                    OnSizeChangeEvent(
                        sizeButton = ParamsElementViewModel.SizeButton.valueOf(selectedSizeButton)
                    )
                )
            }
            SpinnerType.FADER_PER_BANK -> {
                val selectedValue = parent?.getItemAtPosition(position).toString()
                // The item text is parsed as an Int, so "8" becomes 8; text that is not a number
                // makes toInt throw NumberFormatException.
                paramsElementViewModel.onFaderPerBankChange(faderPerBank = selectedValue.toInt())
            }
            SpinnerType.NB_BANKS -> {
                val selectedValue =  parent?.getItemAtPosition(position).toString()
                paramsElementViewModel.onNbBankChange(nbBanks = selectedValue.toInt())
            }
            SpinnerType.MIN_VALUE -> {
                val selectedValue = parent?.getItemAtPosition(position).toString()
                // Minimum and maximum values are passed on as raw strings, so any parsing happens
                // in the view model.
                paramsElementViewModel.onMinNumberSelected(minNumber = selectedValue)
            }
            SpinnerType.MAX_VALUE -> {
                val selectedValue = parent?.getItemAtPosition(position).toString()
                paramsElementViewModel.onMaxNumberSelected(maxNumber = selectedValue)
            }
            else -> {}
        }
    }


    /**
     * Clearing the selection sends nothing to the view model or the bus.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) { /* no-op */ }
}

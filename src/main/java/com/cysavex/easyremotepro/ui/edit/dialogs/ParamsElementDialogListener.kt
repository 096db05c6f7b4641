/*
 * Callbacks for the parameter dialog's positive, neutral, negative and save buttons.
 */
package com.cysavex.easyremotepro.ui.edit.dialogs

interface ParamsElementDialogListener {
    fun onPositiveBtnParamClicked()
    fun onNeutralBtnParamClicked()
    fun onNegativeBtnParamsClicked()
    fun onSaveClicked()
}

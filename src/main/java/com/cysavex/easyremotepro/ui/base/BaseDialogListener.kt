/*
 * Callback contract for BaseDialogFragment's positive and negative button clicks.
 */
package com.cysavex.easyremotepro.ui.base

interface BaseDialogListener {
    fun onPositiveButtonClicked()
    fun onNegativeButtonClicked()
}

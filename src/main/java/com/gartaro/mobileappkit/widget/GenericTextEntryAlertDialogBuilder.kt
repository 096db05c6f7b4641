/*
 * Builds and shows a non-cancelable AlertDialog holding one EditText, with an optional message,
 * hint and initial text. The entered text goes to positiveFunction when the positive button is
 * pressed, and the dialog closes only if it returns true. The negative button closes the dialog
 * without calling it.
 */
package com.gartaro.mobileappkit.widget

import android.app.Activity
import android.view.LayoutInflater
import android.widget.EditText

import androidx.appcompat.app.AlertDialog

import com.gartaro.mobileappkit.R

object GenericTextEntryAlertDialogBuilder {
    fun show(activity: Activity, titleResourceId: Int,
             messageResourceId: Int? = null,
             hintResourceId: Int? = null,
             initialText: String? = null,
             positiveLabelResourceId: Int = R.string.mobileappkit_OK,
             positiveFunction: (String) -> Boolean): AlertDialog {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(titleResourceId)
        if (messageResourceId != null) {
            builder.setMessage(messageResourceId)
        }

        // The layout is inflated with a null parent because the dialog hosts it rather than a view
        // group.
        val rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_generic_text_entry, null)
        val editText = rootView.findViewById<EditText>(R.id.edit_text)
        if (hintResourceId != null) {

            editText.hint = activity.getString(hintResourceId)
        }
        if (initialText != null) {
            editText.setText(initialText)
        }
        builder.setView(rootView)
        // The positive button's click listener is replaced after show() so that the dialog
        // only closes when positiveFunction accepts the entered text.
        builder.setPositiveButton(positiveLabelResourceId) { _, _ ->
        }
        builder.setNegativeButton(R.string.mobileappkit_Cancel) { _, _ ->
        }
        // Back presses and outside touches cannot close the dialog, so only the two buttons can.
        builder.setCancelable(false)
        val dialog = builder.create()
        // show() must come before getButton, since the positive button is only available once the
        // dialog is shown.
        dialog.show()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { v ->
            editText?.text?.toString()?.let { text ->
                if (positiveFunction(text)) {
                    // Rejected text keeps the dialog open with its contents intact so the user can
                    // correct them.
                    dialog.dismiss()
                }
            }
        }

        // The dialog is returned already showing, so the caller can keep it or dismiss it later.
        return dialog
    }
}

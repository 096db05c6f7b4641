/*
 * Shows a non-cancelable AlertDialog holding one text field from a layout, with an optional
 * message, hint and prefilled text, and hands the field's string to the caller's callback only
 * when OK is pressed.
 */
package com.gartaro.mobileappkit.widget

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.widget.EditText
import com.gartaro.mobileappkit.R

object GenericTextEntryAlertDialog {
    const val LOG_TAG = "GenericTextEntryDialogFragment"

    fun show(
        context: Context,
        titleResourceId: Int,
        messageResourceId: Int? = null,
        hintResourceId: Int? = null,
        initialText: String? = null ,
        positiveFunction: (String) -> Unit
    ) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(context)
        builder.setTitle(titleResourceId)
        if (messageResourceId != null) {
            builder.setMessage(messageResourceId)
        }

        val rootView = LayoutInflater.from(context).inflate(R.layout.dialog_generic_text_entry, null)
        val editText: EditText = rootView.findViewById(R.id.edit_text)

        if (hintResourceId != null) {
            editText.hint = context.getString(hintResourceId)
        }
        if (initialText != null) {
            editText.setText(initialText)
        }

        builder.setView(rootView)

        // The callback runs only from this button, after which the dialog closes itself; an empty
        // field still passes "" to positiveFunction.
        builder.setPositiveButton(R.string.mobileappkit_OK) { _, _ ->
            val text = editText.text?.toString()
            if (text != null) {
                positiveFunction(text)
            }
        }

        builder.setNegativeButton(R.string.mobileappkit_Cancel) { _, _ -> }

        // Back presses and outside taps are ignored, so Cancel is the only way to close without
        // submitting.
        builder.setCancelable(false)
        builder.show()
    }
}

package com.gartaro.mobileappkit.extensions

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.gartaro.mobileappkit.R
import com.gartaro.mobileappkit.agent.UserAlert

/**
 * Extension to [Context] to look up a colour resource.
 *
 * @param   resourceId  the resource ID of the colour value; if this is a `null` value, then `null` is also returned
 *                      and no attempt to return a value is made
 * @return              the colour, or `null` if no resource ID is supplied
 */
fun Context.getColourOrNull(@ColorRes resourceId: Int?): Int? =
    resourceId?.let {
        // This is only reached for a non-null ID. An ID that does not resolve to a colour makes
        // ContextCompat.getColor throw instead of returning null.
        ContextCompat.getColor(this, resourceId)
    }

/**
 * Extension to [Context] class to display a toast.
 *
 * @param   message     the message to be displayed
 * @param   longLength  `true` if a 'long' display period is to be used for the toast display period
 */
fun Context.displayToast(message: String?, longLength: Boolean = false)
{
    // A null message is shown as "?" so that a toast still appears.
    Toast.makeText(
            this,
            message ?: "?",
            if (longLength) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
    ).show()
}

/**
 * Extension to [Context] class to display a toast.
 *
 * @param   messageResourceId   resource ID referencing the message to be displayed
 * @param   longLength          `true` if a 'long' display period is to be used for the toast display period
 */
fun Context.displayToast(@StringRes messageResourceId: Int, longLength: Boolean = false)
{
    // getString throws if the ID does not resolve to a string, so no toast is shown in that case.
    displayToast(getString(messageResourceId), longLength)
}

/**
 * Extension to display an alert dialog window with a progress spinner.
 *
 * @param   title   the display title for the dialog
 * @return          a pair consisting of:
 *                  - the dialog itself, in case it needs to be dismissed subsequently
 *                  - a view that displays the spinner, so that the progress animation can be updated (if desired)
 */
fun Context.displayDeterminateProgressDialog(title: String): Pair<AlertDialog, View>
{
    // The layout is inflated without a parent and not attached, because the dialog becomes its
    // parent through setView. Root layout parameters in the XML are not applied at this point.
    val dialogView =
            LayoutInflater.from(this)
                    .inflate(R.layout.dialog_content_determinate_progress_spinner, null, false)
    // AppCompat's AlertDialog needs a Context with an AppCompat theme and a window to attach to.
    // In practice this means an Activity, and other contexts fail when the dialog is built or
    // shown.
    val dialogBuilder = AlertDialog.Builder(this)
    dialogBuilder.setTitle(title)
    dialogBuilder.setView(dialogView)
    // Because the dialog is not cancelable, the user cannot close it. The caller must call dismiss
    // on the returned dialog or it stays on screen.
    dialogBuilder.setCancelable(false)
    // show() both builds and displays the dialog, so it is already visible when this function
    // returns.
    val dialog = dialogBuilder.show()
    // The inflated view is returned together with the dialog so the caller can drive the
    // determinate progress shown inside it.
    return Pair(dialog, dialogView)
}

/**
 * Extension to display an alert dialog window with a progress spinner.
 *
 * @param   titleResourceId the dialog title as a string resource
 * @return                  a pair consisting of:
 *                          - the dialog itself, in case it needs to be dismissed subsequently
 *                          - a view that displays the spinner, so that the progress animation can be updated (if
 *                            desired)
 */
fun Context.displayDeterminateProgressDialog(@StringRes titleResourceId: Int): Pair<AlertDialog, View> =
        displayDeterminateProgressDialog(getString(titleResourceId))

/**
 * Extension to display an alert dialog window with a progress spinner.
 *
 * @param   title   the dialog title as a string
 * @return          a dialog, which can be dismissed by calling [AlertDialog.dismiss] on the return value
 */
fun Context.displayIndeterminateProgressDialog(title: String): AlertDialog
{
    // The layout is inflated without a parent; the dialog takes ownership of the view through
    // setView.
    val dialogView =
            LayoutInflater.from(this)
                    .inflate(R.layout.dialog_content_indeterminate_progress_spinner, null, false)
    val dialogBuilder = AlertDialog.Builder(this)
    dialogBuilder.setTitle(title)
    dialogBuilder.setView(dialogView)
    // Because the dialog is not cancelable, it stays until the caller dismisses the returned
    // dialog.
    dialogBuilder.setCancelable(false)
    val dialog = dialogBuilder.show()
    return dialog
}

/**
 * Extension to display an alert dialog window with a progress spinner.
 *
 * @param   titleResourceId the dialog title as a string resource
 * @return                  a dialog, which can be dismissed by calling [AlertDialog.dismiss] on the return value
 */
fun Context.displayIndeterminateProgressDialog(@StringRes titleResourceId: Int): AlertDialog
{
    // The title is looked up before delegating, so an unknown ID throws before any dialog is
    // shown.
    return displayIndeterminateProgressDialog(getString(titleResourceId))
}

/**
 * Extension to [Context] class to display a pop-up alert view.
 *
 * @param   title                       the title of the alert
 * @param   message                     the displayed message
 * @param   positiveLabel               the label for the button that carries out the positive action
 * @param   onPositiveActionListener    the positive action itself
 * @param   negativeLabel               the optional label for the button that carries out the negative action (if this
 *                                      parameter is null then the button is not displayed)
 * @param   onNegativeActionListener    the optional negative action
 */
fun Context.displayAlert(title:                     String,
                         message:                   String,
                         positiveLabel:             String,
                         onPositiveActionListener:  () -> Unit = {},
                         negativeLabel:             String? = null,
                         onNegativeActionListener:  () -> Unit = {})
{
    val alertDialogBuilder = AlertDialog.Builder(this)
    alertDialogBuilder.setTitle(title)
    alertDialogBuilder.setMessage(message)
    // The dialog is not cancelable, so back presses and taps outside are ignored and the user must
    // choose a button. Each listener therefore runs only when its own button is picked.
    alertDialogBuilder.setCancelable(false)
    alertDialogBuilder.setPositiveButton(positiveLabel) { _, _ -> onPositiveActionListener.invoke() }
    // An identity comparison with null behaves the same as !=. The negative button and its
    // listener are only wired up when a label is given; otherwise onNegativeActionListener is
    // never called.
    if (negativeLabel !== null) {
        alertDialogBuilder.setNegativeButton(negativeLabel) { _, _ -> onNegativeActionListener.invoke() }
    }
    alertDialogBuilder.show()
}

/**
 * Extension to [Context] class to display an alert window.
 *
 * @param   userAlert   the user alert information
 */
fun Context.displayAlert(userAlert: UserAlert) =
        displayAlert(userAlert.title,
                userAlert.message,
                userAlert.positiveLabel,
                userAlert.positiveAction,
                userAlert.negativeLabel,
                userAlert.negativeAction)

/**
 * Extension to [Context] class to display a simple pop-up alert view, which has just a single confirmation action
 * available.
 *
 * @param   title                   the title of the alert
 * @param   message                 the displayed message
 * @param   confirmationButtonText  the text to be displayed on the confirmation button
 * @param   onConfirmationListener  a function to be executed when the user selects the confirmation action
 */
fun Context.displayAlert(title:                     String,
                         message:                   String,
                         confirmationButtonText:    String,
                         onConfirmationListener:    () -> Unit)
{
    // The explicit null for the negative label is what makes this call resolve to the general
    // six-parameter overload. Without it, the call would match this four-parameter function itself
    // exactly and recurse. It also means no negative button is added.
    displayAlert(title, message, confirmationButtonText, onConfirmationListener, null)
}

/**
 * Extension to [Context] class to display a simple pop-up alert view, which has just a single confirmation action
 * available.
 *
 * @param   titleResourceId                     the title of the alert as a resource id
 * @param   messageResourceId                   the displayed message as a resource id
 * @param   confirmationButtonTextResourceId    the label for the confirmation button resource id; if no button
 *                                              text resource is supplied the default
 *                                              [R.string.mobileappkit_OK] is used
 * @param   onConfirmationListener              a function to be executed when the user selects the confirmation action
 */
fun Context.displayAlert(@StringRes titleResourceId:                    Int,
                         @StringRes messageResourceId:                  Int,
                         @StringRes confirmationButtonTextResourceId:   Int = R.string.mobileappkit_OK,
                         onConfirmationListener:                        () -> Unit = {}) =
        resources?.run {
            // Inside run the receiver is Resources, so getString is resolved there, while
            // displayAlert is still resolved on the outer Context. If resources is null, nothing
            // is shown and the expression yields null instead of Unit.
            displayAlert(getString(titleResourceId),
                    getString(messageResourceId),
                    getString(confirmationButtonTextResourceId),
                    onConfirmationListener)
        }

/**
 * Extension to [Context] class to display a pop-up alert view.
 *
 * @param   titleResourceId             the resource ID of the string that holds the title of the alert
 * @param   messageResourceId           the resource ID of the string that holds the displayed message
 * @param   positiveLabelResourceId     the resource ID of the string that holds the label for the button that carries
 *                                      out the positive action
 * @param   onPositiveActionListener    the positive action itself
 * @param   negativeLabelResourceId     the optional resource ID of the string that holds the label for the button
 *                                      that carries out the negative action (if this parameter is null then the button
 *                                      is not displayed)
 * @param   onNegativeActionListener    the optional negative action
 */
fun Context.displayAlert(@StringRes titleResourceId:                Int,
                         @StringRes messageResourceId:              Int,
                         @StringRes positiveLabelResourceId:        Int,
                         onPositiveActionListener:                  () -> Unit,
                         @StringRes negativeLabelResourceId:        Int?,
                         onNegativeActionListener:                  () -> Unit = {})
{
    // The negative label is looked up only when an ID is given. A null ID stays null, so the
    // general overload leaves out the negative button.
    displayAlert(
            getString(titleResourceId),
            getString(messageResourceId),
            getString(positiveLabelResourceId),
            onPositiveActionListener,
            negativeLabelResourceId?.let { getString(it) },
            onNegativeActionListener
    )
}

/**
 * Extension to [Context] class to display a pop-up alert view.
 *
 * @param   titleResourceId             the resource ID of the string that holds the title of the alert
 * @param   message                     the displayed message
 * @param   positiveLabelResourceId     the resource ID of the string that holds the label for the button that carries
 *                                      out the positive action
 * @param   onPositiveActionListener    the positive action itself
 * @param   negativeLabelResourceId     the optional resource ID of the string that holds the label for the button
 *                                      that carries out the negative action (if this parameter is null then the button
 *                                      is not displayed)
 * @param   onNegativeActionListener    the optional negative action
 */
fun Context.displayAlert(@StringRes titleResourceId:                Int,
                         message:                                   String,
                         @StringRes positiveLabelResourceId:        Int,
                         onPositiveActionListener:                  () -> Unit,
                         @StringRes negativeLabelResourceId:        Int?,
                         onNegativeActionListener:                  () -> Unit = {})
{
    // The message is passed through unchanged, and only the title and labels come from resources.
    // A null negative ID leaves out the negative button.
    displayAlert(
            getString(titleResourceId),
            message,
            getString(positiveLabelResourceId),
            onPositiveActionListener,
            negativeLabelResourceId?.let { getString(it) },
            onNegativeActionListener
    )
}

/**
 * Extension to [Context] class to display a pop-up information view.
 * This can have the message displayed in a monospace font, in case the contents are text from a tabular file.
 * It also has an optional parameter to enable and fulfil the "Copy to Clipboard" option.
 *
 * @param   title                   the title of the alert
 * @param   message                 the information to be displayed
 * @param   useMonospaceFont        `true` if the information is to be displayed in a monospace font (the default is
 *                                  `false`)
 * @param   addCopyToClipboard      `true` if a Copy to Clipboard option is to be added (the default is `false`)
 * @param   onDismissListener       an optional listener action to be executed when the dialog is dismissed
 */
fun Context.displayAlert(title:                         String,
                         message:                       String,
                         useMonospaceFont:              Boolean = false,
                         addCopyToClipboard:            Boolean = false,
                         onDismissListener:             (() -> Unit)? = null)
{
    val alertDialogBuilder = AlertDialog.Builder(this)
    alertDialogBuilder.setTitle(title)?.setMessage(message)?.setCancelable(false)
    alertDialogBuilder.setPositiveButton(R.string.mobileappkit_CLOSE) { _, _ ->
        onDismissListener?.let {
            // The listener runs from the button's click handler, before the dialog has finished
            // closing. Because the dialog is not cancelable, this button is the only way out when
            // the copy option is off.
            it.invoke()
        }
    }
    if (addCopyToClipboard) {
        // A dialog button closes the dialog once its click handler returns, so choosing this
        // option also closes it. It does not run onDismissListener, which is only tied to the
        // Close button.
        alertDialogBuilder.setNeutralButton(R.string.mobileappkit_Copy_Clipboard) { _, _ ->
            (this.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager)?.apply {
                // "Text" is the clip's description label; the copied content is the full message
                // string.
                ClipData.newPlainText("Text", message).apply {
                    // This replaces whatever was on the clipboard before.
                    setPrimaryClip(this)
                }
                // The confirmation toast is shown only after the clip has been set.
                displayToast(R.string.mobileappkit_Text_copied)
            }
        }
    }
    // The dialog is created and shown in two steps so a reference is kept for the font change
    // below. The builder's own show() would return it too, but this keeps that order explicit.
    val alertDialog = alertDialogBuilder.create()
    alertDialog.show()
    // The message view is only looked up after show(), because AlertDialog builds its content
    // views when shown and findViewById finds nothing before that.
    if (useMonospaceFont) {
        (alertDialog.findViewById<View>(android.R.id.message) as? TextView)?.apply {
            // Only the message text changes; the title and buttons keep the theme font.
            typeface = Typeface.MONOSPACE
            textSize *= .5f
        }
    }
}

/**
 * Extension to [Context] class to display a pop-up alert view, having first formatted the message from localised
 * resources and some provided parameter data. Only one parameter is supported.
 *
 * @param   title                   the title of the alert
 * @param   messageResourceId       the resource ID of the message to be displayed
 * @param   messageParameter        the parameter to supply the data for the formatting of the message
 * @param   useMonospaceFont        `true` if the information is to be displayed in a monospace font (the default is
 *                                  `false`)
 * @param   onDismissListener       an optional listener action to be executed when the dialog is dismissed
 */
fun Context.displayAlert(title:                         String,
                         @StringRes messageResourceId:  Int,
                         messageParameter:              String,
                         useMonospaceFont:              Boolean = false,
                         onDismissListener:             (() -> Unit)? = null)
        = displayAlert(title,
        getString(messageResourceId, messageParameter) ?: CONTEXT_UNKNOWN_MESSAGE,
        useMonospaceFont,
        false,
        onDismissListener)

/**
 * Extension to [Context] class to display a pop-up alert view.
 *
 * This has an optional parameter to enable and fulfil the "Copy to Clipboard" option.
 *
 * @param   titleResourceId         the resource ID of the title of the alert
 * @param   message                 the information to be displayed
 * @param   useMonospaceFont        `true` if the information is to be displayed in a monospace font (the default is
 *                                  `false`)
 * @param   addCopyToClipboard      `true` if a Copy to Clipboard option is to be added (the default is `false`)
 * @param   onDismissListener       an optional listener action to be executed when the dialog is dismissed
 */
fun Context.displayAlert(@StringRes titleResourceId:            Int = CONTEXT_DEFAULT_TITLE_RESOURCE_ID,
                         message:                               String,
                         useMonospaceFont:                      Boolean = false,
                         addCopyToClipboard:                    Boolean = false,
                         onDismissListener:                     (() -> Unit)? = null)
        = displayAlert(getString(titleResourceId) ?: CONTEXT_UNKNOWN_TITLE,
        message, useMonospaceFont, addCopyToClipboard, onDismissListener)

/**
 * Extension to [Context] class to display a pop-up alert view, having first formatted the message from localised
 * resources and some provided parameter data. Only one parameter is supported.
 *
 * @param   titleResourceId         the resource ID of the title of the alert
 * @param   messageResourceId       the resource ID of the message to be displayed
 * @param   messageParameter        the parameter to supply the data for the formatting of the message
 * @param   useMonospaceFont        `true` if the information is to be displayed in a monospace font (the default is
 *                                  `false`)
 * @param   onDismissListener       an optional listener action to be executed when the dialog is dismissed
 */
fun Context.displayAlert(@StringRes titleResourceId:            Int = CONTEXT_DEFAULT_TITLE_RESOURCE_ID,
                         @StringRes messageResourceId:          Int,
                         messageParameter:                      String,
                         useMonospaceFont:                      Boolean = false,
                         onDismissListener:                     (() -> Unit)? = null)
        = displayAlert(getString(titleResourceId) ?: CONTEXT_UNKNOWN_TITLE,
        getString(messageResourceId, messageParameter) ?: CONTEXT_UNKNOWN_MESSAGE,
        useMonospaceFont,
        false,
        onDismissListener)

/**
 * Extension to [Context] class to display a pop-up alert view, having first formatted the message from localised
 * resources and an array of provided parameter data.
 *
 * @param   titleResourceId         the resource ID of the title of the alert
 * @param   messageResourceId       the resource ID of the message to be displayed
 * @param   messageParameters       an array of objects to supply the data for the formatting of the message
 * @param   onDismissListener       an optional listener action to be executed when the dialog is dismissed
 */
fun Context.displayAlert(@StringRes titleResourceId:            Int = CONTEXT_DEFAULT_TITLE_RESOURCE_ID,
                         @StringRes messageResourceId:          Int,
                         messageParameters:                     Array<Any>,
                         onDismissListener:                     (() -> Unit)? = null)
        = displayAlert(getString(titleResourceId) ?: CONTEXT_UNKNOWN_TITLE,
        getString(messageResourceId, *messageParameters) ?: CONTEXT_UNKNOWN_MESSAGE,
        false,
        false,
        onDismissListener)

/** The default log tag. */
const val CONTEXT_EXTENSIONS_LOG_TAG = "ContextExtensions"

/** Message to be displayed if a string cannot be found for a resource ID. */
const val CONTEXT_UNKNOWN_MESSAGE = "Unknown message"

/** Title to be displayed if a string cannot be found for a resource ID. */
const val CONTEXT_UNKNOWN_TITLE = "Unknown title"

/** The default alert title string resource if none is supplied. */
val CONTEXT_DEFAULT_TITLE_RESOURCE_ID = R.string.mobileappkit_Error

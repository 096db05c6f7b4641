package com.gartaro.mobileappkit.mvp

import android.content.Context
import androidx.annotation.StringRes
import com.gartaro.mobileappkit.R
import com.gartaro.mobileappkit.agent.UserAlert
import com.gartaro.mobileappkit.extensions.CONTEXT_DEFAULT_TITLE_RESOURCE_ID
import com.gartaro.mobileappkit.extensions.displayAlert
import com.gartaro.mobileappkit.extensions.displayToast

/**
 * The view protocol for the MobileAppKit architecture.
 */
interface IMVPView {

    companion object {
        const val LOG_TAG = "IMVPView"
    }

    /**
     * A reference to the context, if available.
     */
    val context: Context?

    /**
     * Exit the application if a view is an activity.
     */
    fun exitIfActivity() {}

    /**
     * Display a toast to the user from a string resource.
     * @param messageResourceId The resource identifier for the message.
     * @param longLength True for a long toast, false for a short one.
     */
    fun displayToast(
        @StringRes messageResourceId: Int,
        longLength: Boolean = false): Unit? {

        // Every method here delegates to a Context extension and returns Unit?. A null context
        // means nothing is shown and the result is null, so callers can tell "not shown" (null)
        // from "handed to the context" (Unit).
        return context?.displayToast(messageResourceId, longLength)
    }

    /**
     * Display a toast to the user.
     * @param message The message.
     * @param longLength True for a long toast, false for a short one.
     */
    fun displayToast(message: String,
                     longLength: Boolean = false): Unit? {

        return context?.displayToast(message, longLength)
    }

    /**
     * Display an alert to the user in a convenient format for from a string resource.
     * @param titleResourceId The resource identifier for the title.
     * @param messageResourceId The resource identifier for the message.
     * @param messageParameter Parameters that will be bound to the message.
     * @param useMonospaceFont True to use a monospace font for the message.
     * @param onDismissListener The optional code to execute when the user dismisses the alert if it was not addressed by another listener.
     */
    fun displayAlert(@StringRes titleResourceId: Int = CONTEXT_DEFAULT_TITLE_RESOURCE_ID,
                     @StringRes messageResourceId: Int,
                     messageParameter: String,
                     useMonospaceFont: Boolean = false,
                     onDismissListener: (() -> Unit)? = null): Unit? {

        // The single parameter is forwarded as a String; the extension decides how it is bound
        // into the message resource.
        return context?.displayAlert(titleResourceId, messageResourceId, messageParameter, useMonospaceFont, onDismissListener)
    }

    /**
     * Display an alert to the user in the quickest manner possible.
     * @param titleResourceId The resource identifier for the title.
     * @param messageResourceId The resource identifier for the message.
     * @param messageParameters Parameters that will be bound to the message.
     * @param onDismissListener The optional code to execute when the user dismisses the alert if it was not addressed by another listener.
     */
    fun displayAlert(@StringRes titleResourceId: Int = CONTEXT_DEFAULT_TITLE_RESOURCE_ID,
                     @StringRes messageResourceId: Int,
                     messageParameters: Array<Any>,
                     onDismissListener: (() -> Unit)? = null): Unit? {

        // Taking Array<Any> instead of a String keeps this overload separate from the
        // single-parameter one, so a lone String argument never resolves here.
        return context?.displayAlert(titleResourceId, messageResourceId, messageParameters, onDismissListener)
    }

    /**
     * Display an alert to the user in the quickest manner possible.
     * @param titleResourceId The resource identifier for the title.
     * @param messageResourceId The resource identifier for the message.
     * @param onDismissListener The optional code to execute when the user dismisses the alert if it was not addressed by another listener.
     */
    fun displayAlert(@StringRes titleResourceId: Int,
                     @StringRes messageResourceId: Int,
                     onDismissListener: (() -> Unit) = {}): Unit? {

        // OK is passed as the button label and the listener is passed right after it. Here the
        // listener is non-null and defaults to a no-op, unlike the nullable dismiss listeners of
        // the other overloads.
        return context?.displayAlert(titleResourceId, messageResourceId, R.string.mobileappkit_OK, onDismissListener)
    }

    /**
     * Display an alert to the user in a convenient format.
     * @param titleResourceId The resource identifier for the title.
     * @param message The message for the message.
     * @param useMonospaceFont True to use a monospace font for the message.
     * @param addCopyToClipboard True to offer an option to copy to clipboard.
     * @param onDismissListener The optional code to execute when the user dismisses the alert if it was not addressed by another listener.
     */
    fun displayAlert(@StringRes titleResourceId: Int = CONTEXT_DEFAULT_TITLE_RESOURCE_ID,
                     message: String,
                     useMonospaceFont: Boolean = false,
                     addCopyToClipboard: Boolean = false,
                     onDismissListener: (() -> Unit)? = null): Unit? {

        // With all defaults in place only message is required. The title then falls back to
        // CONTEXT_DEFAULT_TITLE_RESOURCE_ID, and monospace and clipboard are both off.
        return context?.displayAlert(titleResourceId, message, useMonospaceFont, addCopyToClipboard, onDismissListener)
    }

    /**
     * Display an alert to the user in a convenient format.
     * @param title The title.
     * @param message The message for the message.
     * @param confirmationButtonText The text for the button.
     * @param onConfirmationListener The code to execute when the button is tapped.
     */
    fun displayAlert(title: String,
                     message: String,
                     confirmationButtonText: String,
                     onConfirmationListener: () -> Unit): Unit? {

        // The confirmation listener is required and non-null here, and the button text is a plain
        // String rather than a resource.
        return context?.displayAlert(title, message, confirmationButtonText, onConfirmationListener)
    }

    /**
     * Display an alert to the user in a convenient format.
     * @param title The title.
     * @param message The message for the message.
     * @param useMonospaceFont True to use a monospace font for the message.
     * @param onDismissListener The optional code to execute when the user dismisses the alert if it was not addressed by another listener.
     */
    fun displayAlert(title: String,
                     message: String,
                     useMonospaceFont: Boolean = false,
                     onDismissListener: (() -> Unit)? = null): Unit? {

        // The listener is passed by name, so it binds to the dismiss parameter whatever optional
        // parameters the extension places before it. Passing it by position could land it in the
        // wrong slot.
        return context?.displayAlert(title, message, useMonospaceFont, onDismissListener = onDismissListener)
    }

    /**
     * Display an alert to the user in a convenient format from a string resource.
     * @param title The title.
     * @param messageResourceId The resource identifier for the message.
     * @param messageParameter Parameters that will be bound to the message.
     * @param useMonospaceFont True to use a monospace font for the message.
     * @param onDismissListener The optional code to execute when the user dismisses the alert if it was not addressed by another listener.
     */
    fun displayAlert(title: String,
                     @StringRes messageResourceId: Int,
                     messageParameter: String,
                     useMonospaceFont: Boolean = false,
                     onDismissListener: (() -> Unit)? = null): Unit? {

        // The String title distinguishes this from the resource-title overload with the same
        // message arguments. Passing a literal title picks this one, and passing an Int picks the
        // other.
        return context?.displayAlert(title, messageResourceId, messageParameter, useMonospaceFont, onDismissListener)
    }

    /**
     * Display an alert to the user in the quickest manner possible.
     * @param titleResourceId The resource identifier for the title.
     * @param message The message.
     * @param positiveLabelResourceId The label for the positive button.
     * @param onPositiveActionListener The code to execute when the positive button is tapped.
     * @param negativeLabelResourceId The label for the negative button.
     * @param onNegativeActionListener The code to execute when the negative button is tapped.
     */
    fun displayAlert(@StringRes titleResourceId: Int,
                     message: String,
                     @StringRes positiveLabelResourceId: Int = R.string.mobileappkit_OK,
                     onPositiveActionListener: () -> Unit = {},
                     @StringRes negativeLabelResourceId: Int? = null,
                     onNegativeActionListener: () -> Unit = {}): Unit? {

        // A null negative label is forwarded unchanged. Both listeners default to no-ops, so
        // tapping either button runs nothing extra unless a listener is given.
        return context?.displayAlert(titleResourceId, message, positiveLabelResourceId, onPositiveActionListener, negativeLabelResourceId, onNegativeActionListener)
    }

    /**
     * Display an alert to the user in the quickest manner possible.
     * @param titleResourceId The resource identifier for the title.
     * @param messageResourceId The resource identifier for the message.
     * @param positiveLabelResourceId The label for the positive button.
     * @param onPositiveActionListener The code to execute when the positive button is tapped.
     * @param negativeLabelResourceId The label for the negative button.
     * @param onNegativeActionListener The code to execute when the negative button is tapped.
     */
    fun displayAlert(@StringRes titleResourceId: Int,
                     @StringRes messageResourceId: Int,
                     @StringRes positiveLabelResourceId: Int = R.string.mobileappkit_OK,
                     onPositiveActionListener: () -> Unit = {},
                     @StringRes negativeLabelResourceId: Int? = null,
                     onNegativeActionListener: () -> Unit = {}): Unit? {

        // This mirrors the String-message overload but takes the message as a resource. Two Int
        // arguments with no labels still use the OK label by default.
        return context?.displayAlert(titleResourceId, messageResourceId, positiveLabelResourceId, onPositiveActionListener, negativeLabelResourceId, onNegativeActionListener)
    }

    /**
     * Display an alert to the user from a user alert container.
     * @param userAlert The user alert container.
     */
    fun displayAlert(userAlert: UserAlert): Unit? {
        // All fields come from the UserAlert container, and as with the other overloads nothing is
        // shown without a context.
        return context?.displayAlert(userAlert)
    }

}

package com.gartaro.mobileappkit.mvp

import com.gartaro.mobileappkit.R
import com.gartaro.mobileappkit.agent.UserAlert

/**
 * Base class that exposes the [V] view functionalities (or more precisely, methods) useful for
 * the presenter.
 *
 * @param [V] the type of [IMVPView] wrapped by this contract
 */
abstract class AViewContract<V: IMVPView>(protected val view: V) {

    /**
     * Displays an alert with the default title and the given message
     *
     * @param message message string displayed in the alert
     * @param onDismissListener optional callback invoked when the eventual displayed alert is dismissed
     */
    fun displayAlert(message: String, onDismissListener: (() -> Unit)? = null): Unit? {
        // Uses the default title. The listener may be null here, unlike the resource-id overload
        // below, whose listener defaults to an empty lambda.
        return view.displayAlert(DEFAULT_TITLE_RESOURCE_ID, message, onDismissListener = onDismissListener)
    }

    /**
     * Displays a toast with the desired text and duration
     *
     * @param message toast message
     * @param longLength flag to indicate if the desired duration is longer than a simple flash
     */
    fun displayToast(message: String, longLength: Boolean = false): Unit? {
        // The String and Int overloads differ only in the message type, so an Int is always taken
        // as a resource id, never as text to show.
        return view.displayToast(message, longLength)
    }

    /**
     * Displays a toast with the desired text and duration
     *
     * @param messageResourceId resource identifier of the toast message
     * @param longLength flag to indicate if the desired duration is longer than a simple flash
     */
    fun displayToast(messageResourceId: Int, longLength: Boolean = false): Unit? {
        return view.displayToast(messageResourceId, longLength)
    }

    /**
     * @param titleResourceId resource id of the message title identifying the alert
     * @param messageResourceId resource identifier of the message string displayed in the alert
     * @param onDismissListener called when the alert is dismissed
     */
    fun displayAlert(titleResourceId : Int = DEFAULT_TITLE_RESOURCE_ID,
                     messageResourceId: Int,
                     onDismissListener: () -> Unit = {}): Unit? {
        // titleResourceId has a default but comes first, so callers that omit it must name the
        // following arguments.
        return view.displayAlert(titleResourceId, messageResourceId, onDismissListener)
    }

    /**
     * @param titleResourceId resource id of the message title identifying the alert
     * @param message message string displayed in the alert
     * @param positiveLabelResourceId resource id for label of the positive action button
     * @param onPositiveActionListener callback invoked when the user clicks on the positive action button
     * @param negativeLabelResourceId resource id for label of the negative action button
     * @param onNegativeActionListener callback invoked when the user clicks on the negative action button
     */
    fun displayAlert(titleResourceId : Int = DEFAULT_TITLE_RESOURCE_ID,
                     message: String,
                     positiveLabelResourceId: Int,
                     onPositiveActionListener: () -> Unit,
                     negativeLabelResourceId: Int,
                     onNegativeActionListener: () -> Unit): Unit? {
        // Same as the overload below but with a literal message; the type of the message argument
        // decides which one runs.
        return view.displayAlert(titleResourceId, message, positiveLabelResourceId, onPositiveActionListener, negativeLabelResourceId, onNegativeActionListener)
    }

    /**
     * Same as above, with the message given as a resource identifier
     */
    fun displayAlert(titleResourceId : Int = DEFAULT_TITLE_RESOURCE_ID,
                     messageResourceId: Int,
                     positiveLabelResourceId: Int,
                     onPositiveActionListener: () -> Unit,
                     negativeLabelResourceId: Int,
                     onNegativeActionListener: () -> Unit): Unit? {
        return view.displayAlert(titleResourceId, messageResourceId, positiveLabelResourceId, onPositiveActionListener, negativeLabelResourceId, onNegativeActionListener)
    }

    /**
     * @param titleResourceId resource id of the message title identifying the alert
     * @param messageResourceId resource identifier of the message string displayed in the alert
     * @param messageParameters parameters used for string formatting of the messageResourceId value
     * @param onDismissListener called when the alert is dismissed
     */
    fun displayAlert(titleResourceId : Int = DEFAULT_TITLE_RESOURCE_ID,
                     messageResourceId: Int,
                     messageParameters: Array<Any>,
                     onDismissListener: (() -> Unit)? = null): Unit? {
        // messageParameters are passed on for formatting the messageResourceId string; this
        // required array is what separates this call from the plain resource-id overload above.
        return view.displayAlert(titleResourceId, messageResourceId, messageParameters, onDismissListener)
    }

    /**
     * @param userAlert description of the alert to be displayed
     */
    fun displayAlert(userAlert: UserAlert): Unit? {
        return view.displayAlert(userAlert)
    }

    /**
     * Exits if the view is an Activity, does nothing if this is a Fragment
     */
    fun exitIfActivity() {
        view.exitIfActivity()
    }

    companion object {
        /**
         * Title used by every displayAlert overload when none is given, including the alerts
         * raised by APresenter.tryCatchAlert.
         */
        val DEFAULT_TITLE_RESOURCE_ID = R.string.mobileappkit_Error
    }
}

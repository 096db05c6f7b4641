/*
 * Holds the title, message, button labels and callbacks of a user alert. Texts come either as
 * plain strings or as string resources resolved through a Context.
 */
package com.gartaro.mobileappkit.agent

import android.content.Context
import androidx.annotation.StringRes

class UserAlert(
    val title: String,
    val message: String,
    val positiveLabel: String,
    val positiveAction: () -> Unit = { },
    val negativeLabel: String? = null,
    val negativeAction: () -> Unit = { }
) {

    // Resolves each resource ID immediately via context.getString, inserting messageParameter into
    // the message. The negative label becomes null when no ID is given.
    @Suppress("unused")
    constructor(
        context: Context,
        @StringRes
        titleResourceId: Int,
        @StringRes
        messageResourceId: Int,
        messageParameter: String?,
        @StringRes
        positiveLabelResourceId: Int,
        positiveAction: () -> Unit = { },
        @StringRes
        negativeLabelResourceId: Int? = null,
        negativeAction: () -> Unit = { }
    ) : this(
        context.getString(titleResourceId),
        context.getString(messageResourceId, messageParameter),
        context.getString(positiveLabelResourceId),
        positiveAction,
        negativeLabelResourceId?.let {
            // Runs only for a non-null ID, so the result is null exactly when
            // negativeLabelResourceId is null.
            context.getString(negativeLabelResourceId)
        },
        negativeAction
    )

    companion object {
        const val LOG_TAG = "UserAlert"
    }
}

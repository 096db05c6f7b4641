package com.gartaro.mobileappkit.utils

import android.content.Context
import com.gartaro.mobileappkit.R
import com.gartaro.mobileappkit.extensions.containsAny

object NameChecker {

    const val LOG_TAG = "NameChecker"

    /**
     * Slash and backslash are rejected. The same string is passed as the format argument of the
     * error message.
     */
    const val INVALID_CHARS_PROJECT_NAME = "/\\"

    /**
     * Check that the given name is a valid project name
     * @param context required to access String resources
     * @param projectName the string to be checked
     * @return an error string (message) which is 'null' when the name is found to be valid
     *         and is not 'null' when it fails a check
    */

    fun checkProjectName(context: Context, projectName: String?) : String? {
        // The checks run in order (null, blank, characters), and only the first failure's message
        // is returned. A name of only whitespace counts as blank.
        projectName ?: return context.getString(R.string.mobileappkit_project_name_null)
        if (projectName.isBlank()) return context.getString(R.string.mobileappkit_project_name_blank)
        if (projectName.containsAny(INVALID_CHARS_PROJECT_NAME))
            return context.getString(R.string.mobileappkit_project_name_invalid_chars, INVALID_CHARS_PROJECT_NAME)
        return null
    }

}

package com.gartaro.mobileappkit.agent

import android.content.Context
import android.util.TypedValue
import androidx.annotation.DimenRes
import androidx.annotation.IntegerRes
import androidx.annotation.PluralsRes
import androidx.annotation.StringRes

/**
 * Facilitator access to the resources of an activity being filled with a specific context.
 */
class ResourcesAgent(private val context: Context) {

    companion object {
        const val LOG_TAG = "ResourcesAgent"
    }

    /**
     * Retrieves the given text resource.
     */
    fun getString(@StringRes resourceId: Int): String {
        val string = context.getString(resourceId)
        return string
    }

    /**
     * Retrieves the given text resource with the provided parameters inserted.
     */
    fun getString(@StringRes resourceId: Int, vararg parameters: Any): String {
        // The parameters are spread as format arguments into the string's placeholders.
        val string = context.getString(resourceId, *parameters)
        return string
    }

    /**
     * Retrieves the given text resource, defined with multiple language specifics (e.g. plural).
     */
    fun getPlural(@PluralsRes resourceId: Int, count: Int): String {
        // count only selects the plural form for the locale. It is not inserted as a format
        // argument, so placeholders stay unformatted.
        val plural = context.resources.getQuantityString(resourceId, count)
        return plural
    }

    /**
     * Retrieves the given integer resource.
     */
    fun getInteger(@IntegerRes resourceId: Int): Int {
        val integer = context.resources.getInteger(resourceId)
        return integer
    }

    /**
     * Retrieves the given floating-point dimension resource.
     */
    fun getFloatDimension(@DimenRes resourceId: Int): Float {
        val typedValue = TypedValue()
        // true resolves resource references to their final value.
        context.resources.getValue(resourceId, typedValue, true)
        // Reads the raw data as a float. The resource must be a unitless float item, not a
        // dimension with units such as dp.
        val dimensionFloat = typedValue.float
        return dimensionFloat
    }
}

/*
 * Reads and writes Long, Boolean, String and string-set values in the app's default
 * SharedPreferences. The companion functions take a Context and look up the default preferences on
 * every call. The instance methods forward to them with the Context held by the instance, so
 * subclasses can read and write without passing one. Writes use apply(), which updates the
 * in-memory copy at once and writes to disk in the background.
 */
package com.gartaro.mobileappkit.agent

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager

/**
 * Keeps the Context for the object's whole lifetime and uses it for every instance read and write.
 */
abstract class APreferencesAgent(private val context: Context) {

    companion object {

        @Suppress("MemberVisibilityCanBePrivate")
        const val LOG_TAG = "APreferencesAgent"

        /**
         * Every helper below calls this, so the default preferences are resolved again on each
         * read or write.
         */
        fun sharedPreferences(context: Context): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

        /**
         * Each setter opens its own editor and applies it, so several writes are never grouped
         * into one edit.
         */
        fun setAsync(context: Context, key: String, value: Long) = sharedPreferences(context).edit().putLong(key, value).apply()
        fun setAsync(context: Context, key: String, value: Boolean) = sharedPreferences(context).edit().putBoolean(key, value).apply()
        /**
         * If the key holds a value of another type, the platform getter throws ClassCastException
         * instead of returning notFoundValue.
         */
        fun getLong(context: Context, key: String, notFoundValue: Long): Long = sharedPreferences(context).getLong(key, notFoundValue)
        fun getBoolean(context: Context, key: String, notFoundValue: Boolean): Boolean = sharedPreferences(context).getBoolean(key, notFoundValue)
        fun setAsync(context: Context, key: String, value: String) = sharedPreferences(context).edit().putString(key, value).apply()
        /**
         * The return type stays nullable because the platform getter is nullable, but a missing
         * key yields notFoundValue.
         */
        fun getString(context: Context, key: String, notFoundValue: String): String? = sharedPreferences(context).getString(key, notFoundValue)
        fun setAsync(context: Context, key: String, value: Set<String>) = sharedPreferences(context).edit().putStringSet(key, value).apply()
        /**
         * A null from the platform falls back to notFoundValue, so the result is never null, for
         * example emptySet() for a missing key.
         */
        fun getStringSet(context: Context, key: String, notFoundValue: Set<String> = emptySet()): Set<String> = sharedPreferences(context).getStringSet(key, notFoundValue) ?: notFoundValue

    }

    /****************************************************/
    /*********************ÊSetters***********************/
    /****************************************************/

    fun setAsync(key: String, value: Long) = Companion.setAsync(context, key, value)
    fun setAsync(key: String, value: Boolean) = Companion.setAsync(context, key, value)
    fun setAsync(key: String, value: String) = Companion.setAsync(context, key, value)
    /**
     * With the default argument, setAsync(key) stores an empty set under the key rather than
     * removing it.
     */
    fun setAsync(key: String, value: Set<String> = emptySet()) = Companion.setAsync(context, key, value)

    /****************************************************/
    /*********************ÊGetters***********************/
    /****************************************************/

    fun getLong(key: String, notFoundValue: Long): Long = Companion.getLong(context, key, notFoundValue)
    fun getBoolean(key: String, notFoundValue: Boolean): Boolean = Companion.getBoolean(context, key, notFoundValue)
    fun getString(key: String, notFoundValue: String): String? = Companion.getString(context, key, notFoundValue)
    fun getStringSet(key: String, notFoundValue: Set<String> = emptySet()): Set<String> = Companion.getStringSet(context, key, notFoundValue)

    /****************************************************/
    /********************* Others ***********************/
    /****************************************************/

    fun getContext(): Context {
        // Returns the same Context that was given to the constructor.
        return context
    }

}

/*
 * Wraps SharedPreferences so callers can read and write typed values with index syntax, as in
 * prefs[key] = value and prefs[key, default]. defaultPrefs and customPrefs supply the store. The
 * set operator picks a putter from the value's runtime type and writes through the edit helper.
 * The get operator picks a getter from the reified type argument.
 */
package com.cysavex.easyremotepro.utils

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

object PreferenceHelper {
    fun defaultPrefs(context: Context): SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(context)

    fun customPrefs(context: Context, name: String): SharedPreferences =
        context.getSharedPreferences(name, Context.MODE_PRIVATE)

    /**
     * The shared edit() builds one Editor, lets the lambda stage changes and then calls apply(),
     * so every change made in a single lambda is applied together without waiting for the disk
     * write.
     */
    inline fun SharedPreferences.edit(operation: (SharedPreferences.Editor) -> Unit) {
        val editor = edit()
        operation(editor)
        editor.apply()
    }

    /**
     * A null value matches the String? branch and is stored with putString(key, null). Types not
     * listed here, such as Double, throw.
     */
    operator fun SharedPreferences.set(key: String, value: Any?) {
        when (value) {
            is String? -> edit { it.putString(key, value) }
            is Int -> edit { it.putInt(key, value) }
            is Boolean -> edit { it.putBoolean(key, value) }
            is Float -> edit { it.putFloat(key, value) }
            is Long -> edit { it.putLong(key, value) }
            else -> throw UnsupportedOperationException("Not yet implemented")
        }
    }

    inline operator fun <reified T : Any> SharedPreferences.get(key: String, defaultValue: T? = null): T? {
        return when (T::class) {
            String::class -> getString(key, defaultValue as? String)
            // Without a default, or with a default of another type that as? turns into null, a
            // missing Int, Float or Long key reads as -1 and a missing Boolean reads as false. A
            // missing String reads as null unless a default is given.
            Int::class -> getInt(key, defaultValue as? Int ?: -1)
            Boolean::class -> getBoolean(key, defaultValue as? Boolean ?: false)
            Float::class -> getFloat(key, defaultValue as? Float ?: -1f)
            Long::class -> getLong(key, defaultValue as? Long ?: -1)
            else -> throw UnsupportedOperationException("Not yet implemented")
        } as T?
    }
}

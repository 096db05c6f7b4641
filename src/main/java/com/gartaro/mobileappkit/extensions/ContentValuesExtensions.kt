/*
 * Writes values into ContentValues by column name: Booleans are stored as 1 or 0, and each
 * nullable overload writes a null entry with putNull when the value is null rather than leaving
 * the column out.
 */
package com.gartaro.mobileappkit.extensions

import android.content.ContentValues

internal const val CONTENT_VALUES_EXTENSIONS_LOG_TAG = "ContentValuesExtensions"

fun ContentValues.putBooleanAsInt(columnName: String, value: Boolean) {
    put(columnName, value.asInt())
}

fun ContentValues.putNullable(columnName: String, value: Int?) {
    // put returns Unit, which is not null, so the elvis branch runs only when value itself is
    // null.
    value
        ?.let { put(columnName, it) }
        ?: putNull(columnName)
}

fun ContentValues.putNullable(columnName: String, value: Long?) {
    value
        ?.let { put(columnName, it) }
        ?: putNull(columnName)
}

fun ContentValues.putNullable(columnName: String, value: String?) {
    value
        ?.let { put(columnName, it) }
        ?: putNull(columnName)
}

fun ContentValues.putNullable(columnName: String, value: Float?) {
    value
        ?.let { put(columnName, it) }
        ?: putNull(columnName)
}

fun ContentValues.putNullable(columnName: String, value: ByteArray?) {
    value
        ?.let { put(columnName, it) }
        ?: putNull(columnName)
}

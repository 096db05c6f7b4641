package com.gartaro.mobileappkit.extensions

import android.database.Cursor

/** Tag for logging within this file and the Kotlin classes it extends. */
const val CURSOR_EXTENSIONS_LOG_TAG = "CursorExtensions"

// -------------------------------------------------------------------------------------------------
//
// CURSOR METHODS
//
// -------------------------------------------------------------------------------------------------

/**
 * Returns if the given column name exists in this cursor.
 *
 * @param columnName The column name.
 * @return Whether the column exists
 */
fun Cursor.columnExists(columnName: String) = this.getColumnIndex(columnName) >= 0

/**
 * Require that the given column name exists in this cursor
 *
 * @param columnName The column name.
 * @return The index of that column.
 * @throws IllegalArgumentException If the column doesn't exist
 */
fun Cursor.requireColumnIndex(columnName: String): Int = getColumnIndex(columnName).also {
    // getColumnIndex returns -1 for a missing column, so this throws a message naming the column
    // rather than passing -1 on to the getter.
    if (it < 0) throw IllegalArgumentException("Column $columnName not found in cursor")
}

/**
 * Get the int value of the column from the current row of this cursor.
 *
 * @param columnName The column name.
 * @return The int value of that column.
 * @throws IllegalArgumentException If the column doesn't exist
 */
fun Cursor.getIntColumn(columnName: String) = this.getInt(this.requireColumnIndex(columnName))

/**
 * Get the long value of the column from the current row of this cursor.
 *
 * @param columnName The column name.
 * @return The long value of that column.
 * @throws IllegalArgumentException If the column doesn't exist
 */
fun Cursor.getLongColumn(columnName: String) = this.getLong(this.requireColumnIndex(columnName))

/**
 * Get the string value of the column from the current row of this cursor.
 *
 * @param columnName The column name.
 * @return The string value of that column.
 * @throws IllegalArgumentException If the column doesn't exist
 */
fun Cursor.getStringColumn(columnName: String): String = this.getString(this.requireColumnIndex(columnName))

/**
 * Get the int value of the column from the current row of this cursor and convert to a Boolean.
 *
 * @param columnName The column name.
 * @return The as Boolean value.
 * @throws IllegalArgumentException If the column doesn't exist
 */
fun Cursor.getIntAsBooleanColumn(columnName: String) = this.getIntColumn(columnName) != 0

/**
 * Get the value of the column from the current row of this cursor.
 *
 * @param columnName The column name.
 * @return The float value of that column.
 * @throws IllegalArgumentException If the column doesn't exist
 */
fun Cursor.getFloatColumn(columnName: String) = this.getFloat(this.requireColumnIndex(columnName))

/**
 * Get the value of the column from the current row of this cursor.
 *
 * @param columnName The column name.
 * @return The data (byte array) value of that column.
 * @throws IllegalArgumentException If the column doesn't exist
 */
fun Cursor.getDataColumn(columnName: String): ByteArray = this.getBlob(this.requireColumnIndex(columnName))

/**
 * Get the int value of the column from the current row of this cursor
 * {@code null} if that value isn't available.
 *
 * @param columnName The column name.
 * @return The value of that column or {@code null} if that value isn't available
 */
fun Cursor.getNullableInt(columnName: String): Int? {
    // A missing column gives null here instead of throwing, unlike getIntColumn.
    val ci = this.getColumnIndex(columnName)
    // isNull is checked first because getInt does not report NULL; what it returns for a NULL
    // value depends on the Cursor implementation.
    return if (ci >= 0 && !this.isNull(ci)) this.getInt(ci) else null
}

/**
 * Get the int value of the column from the current row of this cursor
 * {@code defaultValue} if that value isn't available.
 *
 * @param columnName The column name.
 * @param defaultValue The default value
 * @return The value of that column or {@code defaultValue} if that value isn't available
 */
fun Cursor.getNullableInt(columnName: String, defaultValue: Int): Int {
    // A missing column and a NULL value both give defaultValue; neither throws.
    val ci = this.getColumnIndex(columnName)
    return if (ci >= 0 && !this.isNull(ci)) this.getInt(ci) else defaultValue
}

/**
 * Get the int value of the column from the current row of this cursor and interpret as a boolean
 * {@code defaultValue} if that value isn't available.
 *
 * @param columnName The column name.
 * @param defaultValue The default value
 * @return The value of that column or {@code defaultValue} if that value isn't available
 */
fun Cursor.getNullableIntAsBoolean(columnName: String, defaultValue: Boolean? = null): Boolean? = this.getNullableInt(columnName)?.let { it != 0 } ?: defaultValue

/**
 * Get the long value of the column from the current row of this cursor
 * {@code null} if that value isn't available.
 *
 * @param columnName The column name.
 * @return The value of that column or {@code null} if that value isn't available
 */
fun Cursor.getNullableLong(columnName: String): Long? {
    // A missing column gives null here instead of throwing, unlike getLongColumn.
    val ci = this.getColumnIndex(columnName)
    // isNull is checked first so a NULL value reads as null rather than whatever getLong returns
    // for it.
    return if (ci >= 0 && !this.isNull(ci)) this.getLong(ci) else null
}

/**
 * Get the string value of the column from the current row of this cursor
 * {@code null} if that value isn't available.
 *
 * @param columnName The column name.
 * @return The value of that column or {@code null} if that value isn't available
 */
fun Cursor.getNullableString(columnName: String): String? {
    // A missing column gives null here instead of throwing, unlike getStringColumn.
    val ci = this.getColumnIndex(columnName)
    return if (ci >= 0 && !this.isNull(ci)) this.getString(ci) else null
}

/**
 * Get the float value of the column from the current row of this cursor
 * {@code null} if that value isn't available.
 *
 * @param columnName The column name.
 * @return The value of that column or {@code null} if that value isn't available
 */
fun Cursor.getNullableFloat(columnName: String): Float? {
    // A missing column gives null here instead of throwing, unlike getFloatColumn.
    val ci = this.getColumnIndex(columnName)
    return if (ci >= 0 && !this.isNull(ci)) this.getFloat(ci) else null
}

/**
 * Get the data value of the column from the current row of this cursor
 * {@code null} if that value isn't available.
 *
 * @param columnName The column name.
 * @return The value of that column or {@code null} if that value isn't available
 */
fun Cursor.getNullableData(columnName: String): ByteArray? {
    // A missing column gives null here instead of throwing, unlike getDataColumn.
    val ci = this.getColumnIndex(columnName)
    return if (ci >= 0 && !this.isNull(ci)) this.getBlob(ci) else null
}

/**
 * Get the long id value of the column from the current row of this cursor
 * {@code null} if that value isn't available or isn't positive.
 *
 * @param columnName The column name.
 * @return The id in that column or {@code null} if no valid id is available
 */
fun Cursor.getValidLongId(columnName: String): Long? {
    // A missing column or a NULL value gives null rather than an exception.
    val ci = this.getColumnIndex(columnName)
    if (ci >= 0 && !this.isNull(ci)) {
        val id = this.getLong(ci)
        // Zero and negative ids count as no id, so 0 and -3 give null while 5 gives 5.
        if (id > 0) return id
    }
    return null
}

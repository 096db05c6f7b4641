/*
 * Read helpers on SQLiteDatabase build SQL text by joining the table name, the column name and an
 * optional where clause. The where clause is inserted verbatim after " WHERE ". Each query runs
 * through rawQuery with no bind arguments, and use closes the cursor even if reading throws.
 */
package com.gartaro.mobileappkit.extensions

import android.database.sqlite.SQLiteDatabase

const val SQLITE_DATABASE_EXTENSIONS_LOG_TAG = "SQLiteDatabaseExtensions"

/**
 * MAX always returns one row, so an empty table or no match yields a SQL NULL, which is
 * returned as null.
 */
fun SQLiteDatabase.selectMaxLong(tableName: String, columnName: String, whereClause: String? = null) : Long? {
    return rawQuery(
        "SELECT MAX( $columnName ) FROM $tableName" + (whereClause?.let { " WHERE $it" } ?: ""),
        null
    ).use { cursor ->
        if (cursor.moveToFirst() && !cursor.isNull(0)) cursor.getLong(0) else null
    }
}

/**
 * Collects the column value of every row, in cursor order, into a new list. No matching rows gives
 * an empty list.
 */
fun SQLiteDatabase.selectLongs(tableName: String, columnName: String, whereClause: String? = null)
= ArrayList<Long>().apply {
    rawQuery("SELECT $columnName FROM $tableName" +
            (whereClause?.let { " WHERE $it " } ?: ""),
            null
    ).use { cursor ->
        while (cursor.moveToNext())
            add(cursor.getLongColumn(columnName))
    }
}

/**
 * A non-null minValue becomes an inclusive filter: minValue 5 on column "id" becomes "id >= 5". A
 * null minValue passes no clause, so every row is selected.
 */
fun SQLiteDatabase.selectLongs(tableName: String, columnName: String, minValue: Long? = null)
    = selectLongs(tableName, columnName, minValue?.let { "$columnName >= $it" })

/**
 * Follows the same NULL handling as selectMaxLong, but reads the value as a Float.
 */
fun SQLiteDatabase.selectMaxFloat(tableName: String, columnName: String, whereClause: String? = null) : Float? {
    return rawQuery(
        "SELECT MAX( $columnName ) FROM $tableName" + (whereClause?.let { " WHERE $it" } ?: ""),
        null
    ).use { cursor ->
        if (cursor.moveToFirst() && !cursor.isNull(0)) cursor.getFloat(0) else null
    }
}

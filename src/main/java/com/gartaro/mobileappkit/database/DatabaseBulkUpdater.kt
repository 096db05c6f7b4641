/*
 * Gathers new values per row keyed by id and writes them in one UPDATE that uses a CASE expression
 * for each column. addUpdate appends a WHEN clause to each column's builder and records the id.
 * update assembles the statement, limits it with an IN list of the recorded ids, runs it and
 * clears the pending state.
 */
package com.gartaro.mobileappkit.database

import android.database.sqlite.SQLiteDatabase

import com.gartaro.mobileappkit.extensions.toCommaSeparatedString
import com.gartaro.mobileappkit.utils.ActivityTimer

class DatabaseBulkUpdater(private val database:SQLiteDatabase, private val tableName:String, private val idColumnName:String, vararg columnNames: String)
{
    companion object
    {
        const val LOG_TAG = "DatabaseBulkUpdater"

        const val OVERVIEW_DEBUGING_ENABLED = false
        const val SQL_DEBUGING_ENABLED = false
    }

    private val columnNames: Array<out String> = columnNames
    /**
     * One builder per column, indexed in step with columnNames.
     */
    private val whenClauseArray:Array<StringBuilder> = Array<StringBuilder>(columnNames.size, { StringBuilder() })
    private val idValueArrayList:ArrayList<String> = arrayListOf()

    private fun reset()
    {
        for (whenClause in whenClauseArray)
        {
            whenClause.clear()
        }
        idValueArrayList.clear()
    }

    fun addUpdate(idColumnValue:String, vararg updateValues:String)
    {
        if (updateValues.size != columnNames.size)
        {
            throw IllegalArgumentException("Number of update values (${updateValues.size}) does not match the number of columns (${columnNames.size})")
        }

        idValueArrayList.add(idColumnValue)

        for (index in 0 until columnNames.size)
        {
            val updateValue = updateValues[index]
            val builder = whenClauseArray[index]
            // The id and the values are inserted verbatim, so callers must pass SQL literals and
            // quote strings themselves.
            builder.append("WHEN $idColumnValue THEN $updateValue ")
        }
    }

    fun update()
    {
        if (idValueArrayList.isEmpty())
        {
            return
        }

        val sql = StringBuilder()
        sql.append("UPDATE ").append(tableName)
        sql.append(" SET ")
        var separator = ""

        for ((index, columnName) in columnNames.withIndex())
        {
            sql.append(separator).append(columnName)
            sql.append(" = CASE ( ").append(idColumnName).append(" ) ")
            sql.append(whenClauseArray[index])
            // ELSE keeps the current value. For example, ids 1 and 2 give SET c = CASE ( id ) WHEN
            // 1 THEN x WHEN 2 THEN y ELSE c END.
            sql.append("ELSE ").append(columnName).append(" END" )
            separator = ", "
        }

        sql.append(" WHERE ").append(idColumnName).append(" IN ( ").append(idValueArrayList.toCommaSeparatedString()).append(" )")

        val sqlString = sql.toString()
        with(ActivityTimer()) {
            database.execSQL(sqlString)
        }

        // Do we need to clear or will a new object be created each time?
        this.reset()
    }
}

/*
 * Collects row value strings into one multi-row INSERT for a fixed table and column list, and runs
 * it once a batch reaches 512 rows or 32768 characters before starting a new statement. startBatch
 * writes the statement prefix, and addItem appends rows with a separator that is empty only for a
 * batch's first row. Callers must call flush at the end so that a partial batch is written.
 */
package com.gartaro.mobileappkit.database

import android.database.sqlite.SQLiteDatabase

import com.gartaro.mobileappkit.extensions.toCommaSeparatedString
import com.gartaro.mobileappkit.utils.ActivityTimer

class DatabaseBulkInserter<T>(private val database:SQLiteDatabase,
                              private val tableName:String,
                              vararg columnNames: String)
{
    companion object
    {
        const val LOG_TAG = "DatabaseBulkInserter"

        const val OVERVIEW_DEBUGING_ENABLED = false
        const val SQL_DEBUGING_ENABLED = false

        const val DEFAULT_BULK_INSERT_STRING_THRESHOLD = 32768    // 32K
        const val DEFAULT_BULK_INSERT_ITEMS_THRESHOLD = 512
    }

    private val sqlBuilder:StringBuilder = StringBuilder()
    private val commaSeparatedColumnNames:String = columnNames.toCommaSeparatedString(true)
    private var rowCount = 0
    private var separator:String = ""

    var totalRowCount:Int = 0
        private set
    /**
     * Keeps every added item across all batches, because no code here ever clears it.
     */
    val itemList:ArrayList<Any> = arrayListOf()

    fun addItem(item:Any, insertValuesString:String)
    {
        itemList.add(item)
        // Each string is placed verbatim after VALUES, so it must be a complete value tuple such
        // as (1, 'a').
        sqlBuilder.append(separator).append(insertValuesString)
        ++rowCount
        ++totalRowCount

        // The limits are checked after appending, so a batch can grow past the character limit.
        if ((rowCount >= DEFAULT_BULK_INSERT_ITEMS_THRESHOLD)
                || (sqlBuilder.length >= DEFAULT_BULK_INSERT_STRING_THRESHOLD))
        {
            insertBatch()
        }
        else
        {
            separator = ", "
        }
    }

    fun flush()
    {
        // Do a final insert...
        if (rowCount > 0)
        {
            insertBatch()
        }
    }

    private fun startBatch()
    {
        sqlBuilder.clear()
        rowCount = 0
        sqlBuilder.append("INSERT INTO ").append(tableName)
                .append(" ( ")
                .append(commaSeparatedColumnNames)
                .append(" ) VALUES ")
        separator = ""
    }

    private fun insertBatch()
    {
        val sql = sqlBuilder.toString()
        with(ActivityTimer()) {
            database.execSQL(sql)
        }

        // Start the next batch...
        startBatch()
    }

    init
    {
        startBatch()

    }
}

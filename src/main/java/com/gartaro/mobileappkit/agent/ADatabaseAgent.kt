package com.gartaro.mobileappkit.agent

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.gartaro.mobileappkit.extensions.toCommaSeparatedString
import com.gartaro.mobileappkit.extensions.getStringColumn
import com.gartaro.mobileappkit.utils.DateTimeUtils
import com.gartaro.mobileappkit.utils.Logger

import java.util.Calendar
import java.util.Date
import java.util.UUID

abstract class ADatabaseAgent(context: Context, name: String, version: Int) : SQLiteOpenHelper(context, name, null, version) {
    companion object {
        const val LOG_TAG = "ADatabaseAgent"

        const val SQL_ENABLE_FOREIGN_KEYS = "PRAGMA foreign_keys = ON"
        const val SQL_DISABLE_FOREIGN_KEYS = "PRAGMA foreign_keys = OFF"

        val NO_LIMIT: String? = null
        val NO_GROUP_BY: String? = null
        val NO_HAVING: String? = null
        val NO_ORDER_BY: String? = null
        val ALL_ROWS: String? = null
        val ALL_COLUMNS: Array<String>? = null
        val NO_SELECTION_ARGS: Array<String>? = null
    }

    // Overridden by subclass to log database connection open/close
    protected open val logDatabaseConnections: Boolean = false

    // Format value as string for comma separated values. For string values escape the string and any quotes
    protected val valueMappingFunction: (Int, Any?) -> String by lazy {
        { _: Int, value: Any? ->
            if (value != null) {
                // Strings go through sqlEscapeString, so it's becomes 'it''s' and can sit inside a
                // literal SQL statement.
                if (value is String) {
                    // Escape embedded quotes and quote the entire string
                    DatabaseUtils.sqlEscapeString(value)
                } else {
                    // Non-string values are written unquoted using their toString form.
                    value.toString()
                }
            } else {
                "NULL"
            }
        }
    }

    //region Error logging

    protected fun logError(message: String) {
        Logger.logE(LOG_TAG, message)
    }

    protected fun logError(message: String, throwable: Throwable) {
        Logger.logE(LOG_TAG, message, throwable)
    }

    protected fun logError(throwable: Throwable) {
        // A throwable without a message is logged as "Error".
        Logger.logE(LOG_TAG, throwable.message ?: "Error", throwable)
    }

    protected fun logAndReturnError(throwable: Throwable): Throwable {
        logError(throwable)
        return throwable
    }

    protected fun <T: Throwable> logAndReturnError(message: String, throwable: T): T {
        logError(message, throwable)
        return throwable
    }

    fun logAndReturnError(message: String): Throwable {
        return logAndReturnError(Throwable(message))
    }

    protected fun logAndThrowError(message: String) {
        // This function never returns normally.
        throw logAndReturnError(message)
    }

    //endregion

    //region Database open/close support

    protected fun getWriteableDatabase(enableForeignKeys: Boolean = false): SQLiteDatabase? {
        val db = writableDatabase
        if (logDatabaseConnections) {
            try {
                // The exception is thrown and caught only to capture a stack trace, so the debug
                // log shows which caller opened the connection.
                throw Exception()
            } catch (err: Exception) {
                Logger.logD(LOG_TAG, ">>>>> Open database", err)
            }
        }
        if (enableForeignKeys) {
            db.execSQL(SQL_ENABLE_FOREIGN_KEYS)
        }
        if (db == null) {
            logError("Unable to get writable database") // Will log error and return null (to not throw exception)
        }
        return db
    }

    protected fun getWriteableDatabaseOrThrow(enableForeignKeys: Boolean = false): SQLiteDatabase {
        val db = writableDatabase
        if (logDatabaseConnections) {
            try {
                throw Exception()
            } catch (err: Exception) {
                Logger.logD(LOG_TAG, ">>>>> Open database", err)
            }
        }
        if (enableForeignKeys) {
            db.execSQL(SQL_ENABLE_FOREIGN_KEYS)
        }
        if (db == null) {
            throw(logAndReturnError("Unable to get writable database"))
        }
        return db
    }

    // Run migration to toVersionNumber if current version equals fromVersionNumber
    // Pass block function to perform any database operations required
    // Returns the new version number (for caller to track against specified new version)
    protected fun SQLiteDatabase.upgrade(currentVersionNumber: Int, fromVersionNumber: Int, toVersionNumber: Int, block: SQLiteDatabase.() -> Unit): Int {
        // Steps are meant to be chained, each fed the previous result. With current version 1,
        // upgrade(v, 1, 2) runs its block and returns 2, so a following upgrade(v, 2, 3) also
        // runs.
        if (currentVersionNumber == fromVersionNumber) {
            Logger.logI(LOG_TAG, "Upgrading database v${fromVersionNumber} -> v${toVersionNumber}")
            block(this)
            return toVersionNumber
        }
        // A non-matching step returns the version unchanged, so later steps in the chain still see
        // the right value.
        return currentVersionNumber // version not changed
    }

    protected fun ContentValues.putUUID(key: String) {
        put(key, UUID.randomUUID().toString()) // Generate and put a random uuid in content values
    }

    protected fun ContentValues.putDatetime(key: String, date: Date) {
        put(key, DateTimeUtils.getDateTimeString(date)) // Convert datetime to string and put in content values
    }

    protected fun ContentValues.putDatetime(key: String, calendar: Calendar) {
        putDatetime(key, calendar.time) // Convert datetime to string and put in content values
    }

    protected fun Cursor.getDatetime(columnName: String): Calendar {
        return DateTimeUtils.parseDateTimeString(getStringColumn(columnName)) // Get datetime value from cursor
    }

    protected fun ContentValues.putCurrentDatetime(key: String) {
        put(key, DateTimeUtils.getCurrentDateTimeString()) // Convert current datetime to string and put in content values
    }

    protected fun ContentValues.putCurrentUTCMillis(key: String) {
        put(key, DateTimeUtils.getCurrentUTCMillis()) // Put current UTC time in milliseconds
    }

    protected fun SQLiteDatabase.closeAndLog() {
        close()
        if (logDatabaseConnections) {
            try {
                // The stack trace captured here shows which caller closed the connection.
                throw Exception()
            } catch (err: Exception) {
                Logger.logD(LOG_TAG, "<<<<< Close database", err)
            }
        }
    }

    protected fun SQLiteDatabase.execSQLLogErrors(sql: String, description: String = "execute SQL") {
        try {
            execSQL(sql)
        } catch (error: Throwable) {
            logError("Unable to ${description}", error)
        }
    }

    // Helper to perform database operations
    // May pass in an open database or null (default) to get a writeable database
    // If a database is passed in it should be closed after this returns - otherwise it will be closed here
    // If enableForeignKeys is true any foreign key constraints are enforced as it runs
    // If wrapInTransaction is true the database is forced into a transaction before running
    // If tryBlock throws an error it is logged and the transaction rolled back if a transaction has been set up
    protected fun <T> usingDatabase(
        existingDatabase: SQLiteDatabase? = null,
        enableForeignKeys: Boolean = false,
        wrapInTransaction: Boolean = false,
        finallyBlock: ((SQLiteDatabase) -> Unit)? = null,
        tryBlock: (SQLiteDatabase) -> T
        ): T {
        // Make sure we have a database
        val db = existingDatabase ?: getWriteableDatabaseOrThrow()
        // A database passed in by the caller stays open here; the caller owns it and must close
        // it.
        val shouldCloseDb = existingDatabase == null // If database was not passed in then close it after this call
        var succeeded = false

        return try {
            if (enableForeignKeys) {
                db.execSQL(SQL_ENABLE_FOREIGN_KEYS)
            }
            if (wrapInTransaction) {
                db.execSQL("BEGIN TRANSACTION")
            }
            // Perform the database operations
            val result = tryBlock(db)
            // This is set only once tryBlock has returned, so a thrown block never reaches COMMIT.
            succeeded = true
            result
        } catch (error: Throwable) {
            if (wrapInTransaction) {
                try {
                    // The rollback error is swallowed so the original error from tryBlock is the
                    // one rethrown.
                    db.execSQL("ROLLBACK") // the exec can throw error if no transaction active
                } catch (err1: Throwable) {}
            }
            // The original throwable is rethrown after logging, so callers can still catch its
            // specific type.
            throw logAndReturnError("Error performing database access", error)
        } finally {
            // finallyBlock runs on both success and failure, before COMMIT and while the database
            // is still open.
            finallyBlock?.invoke(db)
            if (enableForeignKeys) {
                db.execSQL(SQL_DISABLE_FOREIGN_KEYS)
            }
            // Only commit when the transaction has not been rolled back
            if (wrapInTransaction && succeeded) {
                // The commit runs only on success; on failure the catch block has already issued
                // ROLLBACK.
                db.execSQL("COMMIT")
            }
            if (shouldCloseDb) {
                db.closeAndLog()
            }
        }
    }

    // Helper for inserts using contentValues
    protected fun insertRow(existingDatabase: SQLiteDatabase? = null, tableName: String, contentValues: ContentValues): Long {
        return usingDatabase(existingDatabase, tryBlock = { db ->
            val ret = db.insert(tableName, null, contentValues)
            ret
        })
    }

    // Helper for replace into using contentValues
    protected fun replaceRow(existingDatabase: SQLiteDatabase? = null, tableName: String, contentValues: ContentValues): Long {
        return usingDatabase(existingDatabase, tryBlock = { db ->
            val ret = db.replace(tableName, null, contentValues)
            ret
        })
    }

    protected fun <T> Collection<T>.buildCommaSeparatedValues(): String {
        return ""+toCommaSeparatedString(includeNullOrBlankStrings = true, mappingFunction = valueMappingFunction) // Parentheses as needed done by caller
    }

    // Build comma separated string with ( ), used for comma separated values in insert/replace into
    protected fun <T> buildCommaSeparatedInsertValues(vararg parameters: T): String {
        // Null entries become the bare NULL keyword and strings are quoted, so 1, "a" and null
        // give a parenthesised list of 1, 'a' and NULL.
        return "( " + parameters.toCommaSeparatedString(true, valueMappingFunction) + " )"
    }

    //endregion
}

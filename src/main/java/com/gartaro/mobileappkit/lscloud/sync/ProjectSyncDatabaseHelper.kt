/*
 * Keeps one SQLite table of sync records, each linking a local project id to a cloud UID with the
 * local and cloud update times of the last sync, keyed by a generated sync id. Each write method
 * opens the writable database and runs one statement. insertProject, updateProject and
 * deleteProject throw a logged Throwable when the insert fails or the affected row count is not
 * exactly one. selectAllProjects turns every row into ProjectMetadata, and a schema version change
 * recreates the table empty.
 */
package com.gartaro.mobileappkit.lscloud.sync

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.gartaro.mobileappkit.extensions.getNullableLong
import com.gartaro.mobileappkit.utils.Logger

/**
 * Custom database helper/wrapper to allow for easier CRUD operations.
 */
class ProjectSyncDatabaseHelper(context: Context) : SQLiteOpenHelper(
    context, DATABASE_NAME, null, DATABASE_VERSION
) {

    /**
     * SQLiteOpenHelper calls this the first time the database file is opened, and it creates the
     * only table.
     */
    override fun onCreate(database: SQLiteDatabase) {
        database.execSQL(SQL_CREATE_PROJECT_TABLE)
    }

    /**
     * Ignores both version numbers, so any version change drops the table and recreates it empty,
     * losing every stored sync record instead of migrating it.
     */
    override fun onUpgrade(database: SQLiteDatabase, currentVersionNumber: Int, newVersionNumber: Int) {
        dropEverything(database)
        this.onCreate(database)
    }

    private fun dropEverything(database: SQLiteDatabase) {
        try {
            database.execSQL(SQL_DROP_PROJECT_TABLE)
        } catch (e: Exception) {
            // would throw exception if tables don't exist
        }
    }

    /**
     * Logging
     */
    private fun logError(text: String) {
        Logger.logE(LOG_TAG, text)
    }

    private fun logError(text: String, throwable: Throwable) {
        Logger.logE(LOG_TAG, text, throwable)
    }

    private fun logError(throwable: Throwable) {
        val exception: Throwable = throwable
        // Falls back to "Error" when the throwable has no message.
        Logger.logE(LOG_TAG, exception.message ?: "Error", exception)
    }

    /**
     * Returns its argument so callers can log and throw in one expression: throw
     * logAndReturnError(...).
     */
    private fun logAndReturnError(throwable: Throwable): Throwable {
        logError(throwable)
        return throwable
    }

    private fun <T: Throwable> logAndReturnError(text: String, throwable: T): T {
        logError(text, throwable)
        return throwable
    }

    private fun logAndReturnError(text: String): Throwable {
        return logAndReturnError(Throwable(text))
    }

    /**
     * Database functions
     */
    private fun requireWriteableDatabase(): SQLiteDatabase? {
        // Logs the failure and yields null instead of throwing when no writable database is
        // returned.
        val database: SQLiteDatabase = writableDatabase ?: run {
            logError("Unable to get writable database")
            return null
        }
        return database
    }

    private fun getWriteableDatabaseOrThrow(): SQLiteDatabase {
        // Makes the same null check as requireWriteableDatabase, but throws the logged Throwable
        // instead.
        return writableDatabase ?: throw (logAndReturnError("Unable to get writable database"))
    }

    private fun SQLiteDatabase?.closeDatabase(): Unit? {
        // With a null receiver, close is skipped and null is returned.
        return this?.close()
    }

    /**
     * SELECT
     */
    internal fun selectAllProjects(): MutableList<ProjectMetadata> {
        val rows: MutableList<ProjectMetadata> = mutableListOf()
        // A failure to get the database throws here, before the try, while query errors below are
        // only logged.
        val database: SQLiteDatabase = getWriteableDatabaseOrThrow()
        var cursor: Cursor? = null
        try {
            cursor = database.rawQuery("SELECT * FROM $TABLE_PROJECT", null)
            // moveToNext starts before the first row and returns false past the last, so an empty
            // table yields an empty list.
            while (cursor.moveToNext()) {
                val projectMetadata: ProjectMetadata = ProjectMetadata(
                    cursor.getLong(cursor.getColumnIndex(PROJECT_COLUMN_SYNC_ID)),
                    cursor.getLong(cursor.getColumnIndex(PROJECT_COLUMN_LOCAL_ID)),
                    cursor.getString(cursor.getColumnIndex(PROJECT_COLUMN_CLOUD_UID)),
                    cursor.getLong(cursor.getColumnIndex(PROJECT_COLUMN_LAST_LOCAL_UPDATE_UTC_MILLIS)),
                    cursor.getNullableLong(PROJECT_COLUMN_LAST_CLOUD_UPDATE_UTC_MILLIS)
                )
                rows.add(projectMetadata)
            }
        } catch (e: Exception) {
            // Any error ends the loop, and the rows read before it are still returned, so a
            // partial list looks like a full one.
            Logger.logE(LOG_TAG, "Error SELECTing all projects", e)
        } finally {
            // Closes the cursor in both cases; the database itself stays open.
            cursor?.close()
        }
        return rows
    }

    /**
     * INSERT
     */
    fun insertProject(
        localId: Long,
        cloudUID: String,
        lastLocalUpdatedUTCMillis: Long,
        lastCloudUpdatedUTCMillis: Long
    ): Long {
        val database: SQLiteDatabase = getWriteableDatabaseOrThrow()
        val values = ContentValues()
        values.put(PROJECT_COLUMN_LOCAL_ID, localId)
        values.put(PROJECT_COLUMN_CLOUD_UID, cloudUID)
        values.put(PROJECT_COLUMN_LAST_LOCAL_UPDATE_UTC_MILLIS, lastLocalUpdatedUTCMillis)
        values.put(PROJECT_COLUMN_LAST_CLOUD_UPDATE_UTC_MILLIS, lastCloudUpdatedUTCMillis)

        // sync_id is INTEGER PRIMARY KEY, so SQLite assigns it as the row id, and insert returns
        // that id, or -1 on failure.
        val ret: Long = database.insert(TABLE_PROJECT, null, values)
        if (ret < 0L) {
            throw logAndReturnError("Unable to insert project")
        }
        database.close()
        // The returned value is the new sync id, which updateProject and deleteProject take.
        return ret
    }

    /**
     * UPDATE
     */
    fun updateProject(
        syncId: Long,
        localId: Long? = null,
        cloudUID: String? = null,
        localLastUpdatedUTCMillis: Long? = null,
        cloudLastUpdatedUTCMillis: Long? = null
    ) {
        val database: SQLiteDatabase = getWriteableDatabaseOrThrow()
        val values = ContentValues()
        // Only non-null arguments are written, so null leaves that column unchanged, and at least
        // one must be given because update rejects empty values. Example: updateProject(7,
        // cloudLastUpdatedUTCMillis = 1000) sets only lastCloudUpdateUTCMillis on the row whose
        // sync_id is 7.
        localId?.let { values.put(PROJECT_COLUMN_LOCAL_ID, it) }
        cloudUID?.let { values.put(PROJECT_COLUMN_CLOUD_UID, it) }
        localLastUpdatedUTCMillis?.let { values.put(PROJECT_COLUMN_LAST_LOCAL_UPDATE_UTC_MILLIS, it) }
        cloudLastUpdatedUTCMillis?.let { values.put(PROJECT_COLUMN_LAST_CLOUD_UPDATE_UTC_MILLIS, it) }

        val ret: Int = database.update(TABLE_PROJECT, values, "$PROJECT_COLUMN_SYNC_ID=?", arrayOf(syncId.toString()))
        // Zero rows means no record has this sync id.
        if (ret == 0) {
            throw logAndReturnError("Unable to update project #$syncId: no rows updated")
        }
        // A count above one is also treated as an error, though the update has already been
        // applied.
        if (ret != 1) {
            throw logAndReturnError("Error updating project #$syncId: $ret rows updated")
        }
        database.close()
    }

    /**
     * DELETE
     */
    fun deleteProject(syncId: Long) {
        val database: SQLiteDatabase = getWriteableDatabaseOrThrow()
        // try/finally closes the database even when the row count check throws.
        try {
            val ret: Int = database.delete(TABLE_PROJECT, "$PROJECT_COLUMN_SYNC_ID=?", arrayOf(syncId.toString()))
            if (ret == 0) {
                throw logAndReturnError("Unable to delete project #$syncId: no rows deleted")
            }
            if (ret != 1) {
                throw logAndReturnError("Error deleting project #$syncId: $ret rows deleted")
            }
        } finally {
            database.close()
        }
    }

    fun deleteAllProjects() {
        val database: SQLiteDatabase = getWriteableDatabaseOrThrow()
        // A null where clause deletes every row; the count is not checked, so an empty table is
        // not an error.
        database.delete(TABLE_PROJECT, null, null)
        database.close()
    }

    /**
     * Raising DATABASE_VERSION makes SQLiteOpenHelper call onUpgrade on the next open, which wipes
     * the table.
     */
    companion object {
        const val LOG_TAG = "ProjectSyncDatabaseHelper"

        // Database
        const val DATABASE_VERSION = 4
        const val DATABASE_NAME = "project_sync.db"

        // Project table
        const val TABLE_PROJECT = "Project"
        const val PROJECT_COLUMN_SYNC_ID = "sync_id"
        const val PROJECT_COLUMN_LOCAL_ID = "local_id"
        const val PROJECT_COLUMN_CLOUD_UID = "cloud_uid"
        const val PROJECT_COLUMN_LAST_LOCAL_UPDATE_UTC_MILLIS = "lastLocalUpdateUTCMillis"
        const val PROJECT_COLUMN_LAST_CLOUD_UPDATE_UTC_MILLIS = "lastCloudUpdateUTCMillis"

        const val DATETIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss"

        // Table creation
        const val SQL_CREATE_PROJECT_TABLE: String =
            "CREATE TABLE $TABLE_PROJECT (" +
                    " $PROJECT_COLUMN_SYNC_ID                       INTEGER  PRIMARY KEY," +
                    "$PROJECT_COLUMN_LOCAL_ID                      INTEGER  NOT NULL," +
                    "$PROJECT_COLUMN_CLOUD_UID                     TEXT     NOT NULL," +
                    "$PROJECT_COLUMN_LAST_LOCAL_UPDATE_UTC_MILLIS  TEXT     NOT NULL," +
                    "$PROJECT_COLUMN_LAST_CLOUD_UPDATE_UTC_MILLIS  TEXT     NOT NULL" +
                    " )"
        const val SQL_DROP_PROJECT_TABLE = "DROP TABLE $TABLE_PROJECT"

        const val ALL_CHANNELS = -1L
        val ALL_COLUMNS: Array<String>? = null
        val ALL_ROWS: String? = null
        val NO_SELECTION_ARGS: Array<String>? = null
        val NO_GROUP_BY: String? = null
        val NO_HAVING: String? = null
        val NO_ORDER_BY: String? = null
    }
}

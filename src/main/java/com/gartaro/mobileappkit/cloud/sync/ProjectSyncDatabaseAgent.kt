/*
 * Keeps one row of sync metadata per project in a single SQLite table and offers listing, insert,
 * partial update, single delete and full clear on it. Every operation except deleteProject runs
 * its work inside the base class's usingDatabase; deleteProject opens a writable database itself
 * and closes it in a finally block. Rows are keyed by sync_uid, which is filled at insert time by
 * putUUID rather than by the caller, and updates and deletes address rows only by that key. Any
 * version change is handled by dropping and recreating the table, so stored rows do not survive an
 * upgrade.
 */
package com.gartaro.mobileappkit.cloud.sync

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase

import com.gartaro.mobileappkit.agent.ADatabaseAgent
import com.gartaro.mobileappkit.extensions.getLongColumn
import com.gartaro.mobileappkit.extensions.getStringColumn

/**
 * This class serves all interaction with the local SQLite database holding
 * project sync metadata.
 */
internal class ProjectSyncDatabaseAgent(context: Context)
    : ADatabaseAgent(context, DATABASE_NAME, DATABASE_VERSION) {

    companion object {
        const val LOG_TAG = "ProjectSyncDatabaseAgent"

        const val DATABASE_NAME = "project_sync.db"
        /**
         * When a stored database has an older version than this, onUpgrade below runs and discards
         * every stored row.
         */
        const val DATABASE_VERSION = 10

        const val TABLE_PROJECT = "Project"
        const val PROJECT_COLUMN_SYNC_UID = "sync_uid"
        const val PROJECT_COLUMN_LOCAL_UID = "local_uid"
        const val PROJECT_COLUMN_CLOUD_UID = "cloud_uid"
        const val PROJECT_COLUMN_LAST_LOCAL_UPDATED_UTC_MILLIS = "last_local_updated_utc_millis"
        const val PROJECT_COLUMN_LAST_CLOUD_NAME = "last_cloud_name"
        const val PROJECT_COLUMN_LAST_CLOUD_UPDATED_DATE = "last_cloud_updated_date"
        const val PROJECT_COLUMN_LAST_CLOUD_VERSION = "last_cloud_version"
        const val PROJECT_COLUMN_LAST_CLOUD_CHECKSUM = "last_cloud_checksum"

        /**
         * Every column except the key is NOT NULL, so insertProject must supply all values, and
         * updateProject can only leave a column unchanged, never clear it.
         */
        const val SQL_CREATE_PROJECT_TABLE =
                "CREATE TABLE $TABLE_PROJECT ( " +
                        "$PROJECT_COLUMN_SYNC_UID                       TEXT     PRIMARY KEY, " +
                        "$PROJECT_COLUMN_LOCAL_UID                      TEXT     NOT NULL, " +
                        "$PROJECT_COLUMN_CLOUD_UID                      TEXT     NOT NULL, " +
                        "$PROJECT_COLUMN_LAST_LOCAL_UPDATED_UTC_MILLIS  TEXT     NOT NULL, " +
                        "$PROJECT_COLUMN_LAST_CLOUD_NAME                TEXT     NOT NULL, " +
                        "$PROJECT_COLUMN_LAST_CLOUD_UPDATED_DATE        TEXT     NOT NULL, " +
                        "$PROJECT_COLUMN_LAST_CLOUD_VERSION             INTEGER  NOT NULL, " +
                        "$PROJECT_COLUMN_LAST_CLOUD_CHECKSUM            TEXT     NOT NULL  " +
                        ")"

        const val SQL_DROP_PROJECT_TABLE = "DROP TABLE $TABLE_PROJECT"
    }

    override fun onCreate(database: SQLiteDatabase) {
        database.execSQL(SQL_CREATE_PROJECT_TABLE)
    }

    /**
     * Both version numbers are ignored, so any upgrade, from any older version, ends with a
     * freshly created, empty table.
     */
    override fun onUpgrade(database: SQLiteDatabase, currentVersionNumber: Int, newVersionNumber: Int) {
        dropEverything(database)
        onCreate(database)
    }

    /**
     * The drop has to happen before onCreate, because the CREATE TABLE statement has no IF NOT
     * EXISTS and would fail against an existing table.
     */
    private fun dropEverything(database: SQLiteDatabase) {
        database.execSQLLogErrors(SQL_DROP_PROJECT_TABLE, "drop table")
    }

    /**
     * Reads every row in whatever order SQLite returns them and returns an empty list for an empty
     * table; use closes the cursor even when reading a column throws.
     */
    internal fun selectAllProjects(): List<ProjectMetadata> {
        val projectMetadataList = mutableListOf<ProjectMetadata>()

        usingDatabase { database ->
            database.rawQuery("SELECT * FROM $TABLE_PROJECT", null).use { cursor ->
                while (cursor.moveToNext()) {
                    // Iterate over each row returned in the cursor results and load each project's data
                    // into a new instance of ProjectMetadata, then add it to the list
                    val syncUID = cursor.getStringColumn(PROJECT_COLUMN_SYNC_UID)
                    val localUID = cursor.getStringColumn(PROJECT_COLUMN_LOCAL_UID)
                    val cloudUID = cursor.getStringColumn(PROJECT_COLUMN_CLOUD_UID)
                    val lastLocalUpdatedUTCMillis =
                            cursor.getLongColumn(PROJECT_COLUMN_LAST_LOCAL_UPDATED_UTC_MILLIS)
                    val lastCloudName =
                            cursor.getStringColumn(PROJECT_COLUMN_LAST_CLOUD_NAME)
                    val lastCloudUpdatedDate =
                            cursor.getStringColumn(PROJECT_COLUMN_LAST_CLOUD_UPDATED_DATE)
                    val lastCloudVersion =
                            cursor.getLongColumn(PROJECT_COLUMN_LAST_CLOUD_VERSION)
                    val lastCloudChecksum =
                            cursor.getStringColumn(PROJECT_COLUMN_LAST_CLOUD_CHECKSUM)
                    // localUID is passed before syncUID, the reverse of the order they are read;
                    // both are strings, so swapping them would still compile.
                    projectMetadataList.add(ProjectMetadata(localUID,
                            syncUID,
                            cloudUID,
                            lastLocalUpdatedUTCMillis,
                            lastCloudName,
                            lastCloudUpdatedDate,
                            lastCloudVersion,
                            lastCloudChecksum))
                }
            }
        }

        // Return the list of projects (empty if there aren't any in the database)
        return projectMetadataList
    }

    /**
     * Returns the rowid from SQLiteDatabase.insert, not the sync_uid, so the result cannot be used
     * as the key for updateProject or deleteProject; callers needing that key must read it back,
     * e.g. via selectAllProjects.
     */
    internal fun insertProject(localUID: String,
                               cloudUID: String,
                               lastLocalUpdatedUTCMillis: Long,
                               lastCloudName: String,
                               lastCloudUpdatedDate: String,
                               lastCloudVersion: Long,
                               lastCloudChecksum: String): Long {
        return usingDatabase { database ->
            val values = ContentValues()
            values.putUUID(PROJECT_COLUMN_SYNC_UID)
            values.put(PROJECT_COLUMN_LOCAL_UID, localUID)
            values.put(PROJECT_COLUMN_CLOUD_UID, cloudUID)
            values.put(PROJECT_COLUMN_LAST_LOCAL_UPDATED_UTC_MILLIS, lastLocalUpdatedUTCMillis)
            values.put(PROJECT_COLUMN_LAST_CLOUD_NAME, lastCloudName)
            values.put(PROJECT_COLUMN_LAST_CLOUD_UPDATED_DATE, lastCloudUpdatedDate)
            values.put(PROJECT_COLUMN_LAST_CLOUD_VERSION, lastCloudVersion)
            values.put(PROJECT_COLUMN_LAST_CLOUD_CHECKSUM, lastCloudChecksum)
            val resultId = database.insert(TABLE_PROJECT, null, values)
            // SQLiteDatabase.insert reports failure with -1 instead of throwing, so a negative
            // result is turned into the exception returned by logAndReturnError.
            if (resultId < 0)
                throw logAndReturnError("Unable to insert project")
            resultId
        }
    }

    /**
     * A null argument means leave that column unchanged: updateProject(id, lastCloudVersion = 4)
     * writes only last_cloud_version. With every optional argument null, values stays empty, and
     * SQLiteDatabase.update rejects empty ContentValues with an IllegalArgumentException.
     */
    internal fun updateProject(syncUID: String,
                               localUID: String? = null,
                               cloudUID: String? = null,
                               lastLocalUpdatedUTCMillis: Long? = null,
                               lastCloudName: String? = null,
                               lastCloudUpdatedDate: String? = null,
                               lastCloudVersion: Long? = null,
                               lastCloudChecksum: String? = null) {
        usingDatabase { database ->
            val values = ContentValues()
            if (localUID != null) {
                values.put(PROJECT_COLUMN_LOCAL_UID, localUID)
            }
            if (cloudUID != null) {
                values.put(PROJECT_COLUMN_CLOUD_UID, cloudUID)
            }
            if (lastLocalUpdatedUTCMillis != null) {
                values.put(PROJECT_COLUMN_LAST_LOCAL_UPDATED_UTC_MILLIS, lastLocalUpdatedUTCMillis)
            }
            if (lastCloudName != null) {
                values.put(PROJECT_COLUMN_LAST_CLOUD_NAME, lastCloudName)
            }
            if (lastCloudUpdatedDate != null) {
                values.put(PROJECT_COLUMN_LAST_CLOUD_UPDATED_DATE, lastCloudUpdatedDate)
            }
            if (lastCloudVersion != null) {
                values.put(PROJECT_COLUMN_LAST_CLOUD_VERSION, lastCloudVersion)
            }
            if (lastCloudChecksum != null) {
                values.put(PROJECT_COLUMN_LAST_CLOUD_CHECKSUM, lastCloudChecksum)
            }
            val rowsUpdated = database.update(TABLE_PROJECT,
                    values,
                    "$PROJECT_COLUMN_SYNC_UID=?",
                    arrayOf(syncUID))
            // Zero rows means no row has this sync_uid; since sync_uid is the primary key, more
            // than one row can only be reported as an error.
            when {
                rowsUpdated == 0 ->
                    throw logAndReturnError("Unable to update project #$syncUID: no rows updated")
                rowsUpdated != 1 ->
                    throw logAndReturnError("Error updating project #$syncUID: $rowsUpdated rows updated")
            }
        }
    }

    /**
     * Unlike the other operations, the database is opened here directly, and the finally block
     * closes it whether the delete succeeds or one of the checks throws.
     */
    internal fun deleteProject(syncUID: String) {
        val database = getWriteableDatabaseOrThrow()
        try {
            val rowsDeleted = database.delete(TABLE_PROJECT,
                    "$PROJECT_COLUMN_SYNC_UID=?",
                    arrayOf(syncUID))
            when {
                rowsDeleted == 0 ->
                    throw logAndReturnError("Unable to delete project #$syncUID: no rows deleted")
                rowsDeleted != 1 ->
                    throw logAndReturnError("Error deleting project #$syncUID: $rowsDeleted rows deleted")
            }
        } finally {
            database.close()
        }
    }

    /**
     * A null where clause removes every row while keeping the table; the method returns whatever
     * count SQLiteDatabase.delete reports.
     */
    internal fun deleteAllProjects(): Int {
        return usingDatabase { database ->
            database.delete(TABLE_PROJECT, null, null)
        }
    }
}

/*
 * Enumerates the outcomes that onSyncFinished reports when a project sync ends.
 */
package com.gartaro.mobileappkit.lscloud.sync

enum class ProjectSyncResultType {
    SUCCESS, STOPPED, EXCEPTION, UPDATE_CONFLICT, CLOUD_DELETE_FAILURE
}

/*
 * Enumerates eight project sync result kinds: SUCCESS plus seven other outcomes.
 */
package com.gartaro.mobileappkit.cloud.sync

enum class ProjectSyncResultType {
    SUCCESS,
    UNABLE_NO_DELEGATE,
    UNABLE_NOT_ALLOWED,
    UNABLE_NO_CLOUD,
    STOPPED,
    THROWABLE,
    UPDATE_CONFLICT,
    CLOUD_DELETE_FAILURE
}

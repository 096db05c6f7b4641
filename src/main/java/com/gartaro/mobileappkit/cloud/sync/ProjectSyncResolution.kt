package com.gartaro.mobileappkit.cloud.sync

/**
 * Enum used to indicate which resolution is requested for a project sync conflict.
 */
enum class ProjectSyncResolution {
    USE_LOCAL,
    USE_CLOUD,
    RESTORE_LOCAL
}

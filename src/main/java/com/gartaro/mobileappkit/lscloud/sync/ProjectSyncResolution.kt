package com.gartaro.mobileappkit.lscloud.sync

// Parameter for handling project sync conflicts.
enum class ProjectSyncResolution {
    USE_LOCAL, USE_CLOUD, RESTORE_LOCAL
}

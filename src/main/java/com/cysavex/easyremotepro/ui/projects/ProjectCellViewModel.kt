package com.cysavex.easyremotepro.ui.projects

import com.cysavex.remotesdk.models.Project

/**
 * Data class, so equality compares both name and sync status.
 */
data class ProjectCellViewModel(val name: String, val isSync : Project.SyncStatus)

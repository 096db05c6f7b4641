/*
 * Holds one project's name and sync status as LiveData for a row layout to bind to.
 */
package com.cysavex.easyremotepro.ui.projects.adapter

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.cysavex.remotesdk.models.Project

class ProjectViewModel : ViewModel() {
    private val projectName = MutableLiveData<String>()
    private val projectSync = MutableLiveData<Project.SyncStatus>()

    fun bind(projectName: String, projectsync: Project.SyncStatus) {
        this.projectName.value = projectName
        projectSync.value = projectsync
    }

    /**
     * Builds a new LiveData on each call from the current status, true only for synced, so later
     * bind calls do not change a value already returned.
     */
    fun getProjectSync(): MutableLiveData<Boolean> {
        return MutableLiveData<Boolean>(projectSync.value == Project.SyncStatus.synced)
    }

    fun getProjectName(): MutableLiveData<String> {
        return projectName
    }
}

package com.cysavex.remotesdk.data

import com.cysavex.remotesdk.devices.models.Device
import com.cysavex.remotesdk.models.Element
import com.cysavex.remotesdk.models.Page
import com.cysavex.remotesdk.models.Project
import java.util.Date

interface ProjectsManager {
    // region LoadProject and ProjectList
    var projectsAreLoaded: Boolean
    val listProject: MutableList<Project>
    /**
     * The Boolean result reports whether loading succeeded.
     */
    fun loadProjects(): Boolean
    fun getProjectFromJson(fileName: String, json: String): Project
    fun getProjectWithName(name: String): Project
    fun createProject(projectName: String, sizeCell: Int): Boolean
    fun deleteProject(projectName: String): Boolean
    /**
     * position is the list index of the project being renamed.
     */
    fun renameProject(oldProjectName: String, newProjectName: String, position: Int): Boolean
    fun addProject(newProject: Project)
    fun duplicateProject(projectName: String, duplicateProjectName: String, position: Int): Boolean
    fun replaceProject(project: Project)
    /**
     * Builds the name that a duplicate of projectName would receive.
     */
    fun calculNameOfDuplicateProject(projectName: String): String
    fun addStaticIpList(staticIp: String)
    val staticIpList: List<String>
    val currentProject: Project?
    val listProjectByName: List<Project>
    val listProjectByDate: List<Project>
    // endregion

    // region LoadPage and PageList
    val projectPages: MutableList<Page>
    fun loadPages(projectIndice: Int)
    /**
     * Returns null when no page list is available for that project name.
     */
    fun setCurrentProject(projectName: String): List<Page>?
    fun addPage(pageName: String, sizeCell: Int)
    val currentPage: Page?
    fun renamePage(pageName: String)
    fun deleteCurrentPage()
    fun duplicatePage()
    // endregion

    // region LoadElement and ElementList
    var pageSelectedIndex: Int
    /**
     * This is null when no element is selected.
     */
    var selectedElement: Element?
    fun addElement(element: Element)
    fun setElement(element: Element)
    fun removeElement(element: Element)
    // endregion

    fun saveDevice(device: Device)

    fun saveCurrentProject()

    /**
     * uid defaults to null, so callers without a remote identifier can leave it out.
     */
    fun updateProjectSynchroStatus(
        project: Project,
        syncStatus: Project.SyncStatus,
        date: Date,
        uid: String? = null,
    )
}

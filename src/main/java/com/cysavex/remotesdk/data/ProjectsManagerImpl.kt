package com.cysavex.remotesdk.data

import android.util.Log
import com.cysavex.remotesdk.devices.models.Device
import com.cysavex.remotesdk.files.FilesManager
import com.cysavex.remotesdk.models.DeviceAdapter
import com.cysavex.remotesdk.models.Element
import com.cysavex.remotesdk.models.ElementAdapter
import com.cysavex.remotesdk.models.LocalDateTimeAdapter
import com.cysavex.remotesdk.models.Page
import com.cysavex.remotesdk.models.Project
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import java.util.Date

class ProjectsManagerImpl(private val filesManager: FilesManager):
    ProjectsManager {

    companion object {
        const val LOG_TAG="ProjectsManagerImpl"
    }

    private var projectsAreLoaded = false
    private var lastId =0
    private var currentPageIndex=0
    private var currentProject:Project?=null
    private lateinit var currentElement: Element
    // List that contain the project list store in storage file
    private var projects = mutableListOf<Project>()
    // Array that contains the pages for current project
    private var pages = mutableListOf<Page>()

    /**
     * Load all projects from storage together with their pages
     */
    override fun loadProjects():Boolean {
        projectsAreLoaded=true
        // The in-memory list is replaced by the list held by filesManager. Each entry is then
        // updated in place by index.
        projects=filesManager.appCreatedFile

        // call each project to retrieve its pages
        for (projectId in 0 until projects.size) {
            loadPages(projectId)
        }


        return true
    }

    override fun loadPages(projectIndice: Int) {

        val projectName=projects[projectIndice].name
        val creationDate=projects[projectIndice].creationDate
        val json=filesManager.getFileContent(projectName)

        // The parsed project replaces the entry only when parsing succeeds; otherwise the entry
        // read from the file list is kept.
        projects[projectIndice]=getProjectFromJson(projectName,json)?: projects[projectIndice]
        // The name is always reset to the file name, whatever name the JSON holds.
        projects[projectIndice].name=projectName

        // A project always ends up with at least one page, whose id is 0.
        if (projects[projectIndice].pages.size==0){
            projects[projectIndice].pages.add(Page(0,"Page",0, null,mutableListOf()))
        }

    }

    override fun getProjectFromJson(fileName: String, json: String): Project? {
        var project: Project?

        val moshi = Moshi.Builder()
            .add(ElementAdapter())
            .add(DeviceAdapter())
            .add(LocalDateTimeAdapter())
            .build()
        // Any parse failure is logged and turns into null, so callers fall back to what they
        // already hold.
        try {
            val projectAdapter = moshi.adapter(Project::class.java)
            project = projectAdapter.fromJson(json)
        } catch (e: Exception) {
            Log.e(LOG_TAG,"Unable to load project from $fileName",e)
            project=null
        }
        return project
    }

    /**
     * Set current project
     * @param projectName :  the name of project to loads
     */
    override fun setCurrentProject(projectName:String):List<Page>{

        // retrieve project pages from project name
        currentProject=  projects.first { it.name==projectName  }
        // first throws NoSuchElementException when no project has this name.
        filesManager.setCurrentFileName(projectName)

        // store the current project pages
        pages = currentProject?.pages ?: pages
        currentPageIndex=0
        for (page in pages) {
            // lastId keeps the highest page id seen, so pages added later get ids above the
            // existing ones.
            if (page.id > lastId) lastId = page.id // find the maximum Id
        }

        return pages
    }

    override fun addElement(element: Element){
        pages[currentPageIndex].elements.add(element)
        currentElement=element

    }// override fun addElement(element: Element)

    override fun saveDevice(device: Device?){
        pages[currentPageIndex].device=device
    }//override fun saveDevice(device: Device)

    override fun setElement(element: Element) {
        val indexElement=pages[currentPageIndex].elements.indexOf(element)
        if (indexElement>-1) {

            pages[currentPageIndex].elements[indexElement]=element
        }

    }//override fun setElement(element: Element)

    override fun removeElement(element: Element){
        pages[currentPageIndex].elements.remove(element)
    }//override fun removeElement(element: Element)

    override fun addPage(pageName: String, sizeCell: Int) {

        // Worked example: with pages 0 and 3 loaded, lastId is 3 and the new page gets id 4.
        lastId++
        val page= Page(lastId, pageName,sizeCell,null,mutableListOf())

        pages.add(page)

        saveCurrentProject()

        // select the newly inserted page
        currentPageIndex=pages.size-1


    }//override fun addPage(pageName: String, sizeCell : Int)

    override fun renamePage(pageName: String) {
        pages[currentPageIndex].pageName=pageName
        saveCurrentProject()

    }//override fun renamePage(pageName: String)


    override fun getCurrentPage(): Page {
        return pages[currentPageIndex]
    }


    override fun getSelectedElement(): Element =currentElement


    override fun duplicatePage() {
        val page = Page(
            pages[currentPageIndex].id,
            pages[currentPageIndex].pageName,
            pages[currentPageIndex].sizeCell,
            pages[currentPageIndex].device,
            mutableListOf()
        )
        val listCopyOfElements = mutableListOf<Element>()
        for (element in pages[currentPageIndex].elements) {
            // Elements are cloned so editing the copy leaves the original page untouched.
            val elementClone=element.clone()
            listCopyOfElements.add(elementClone)
        }
        page.elements.addAll(listCopyOfElements)
        // The id copied from the source page is replaced by a fresh one.
        lastId++
        page.id = lastId
        pages.add(page)
        saveCurrentProject()
        currentPageIndex=pages.size-1

    }//override fun duplicatePage()

    override fun deleteCurrentPage() {
        pages.removeAt(currentPageIndex)
        // Selection moves to the previous page and stays at 0 when the first page is removed.
        if (currentPageIndex>0) currentPageIndex--
        else currentPageIndex=0
        saveCurrentProject()

    }//override fun deleteCurrentPage()

    override fun saveCurrentProject() {

        val moshi = Moshi.Builder()
                .add(ElementAdapter())
                .add(LocalDateTimeAdapter())
                .add(DeviceAdapter())
                .build()

        val adapter: JsonAdapter<Project> = moshi.adapter(Project::class.java)
        currentProject?.pages=pages
        // Every save refreshes creationDate, which getListProjectByDate then sorts on.
        currentProject?.creationDate=Date()


        // Nothing is written when there is no current project.
        if (currentProject?.name!=null)
            filesManager.saveCurrentFile(adapter.toJson(currentProject))

    }

    override fun addStaticIpList(staticIp:String){
        // A duplicate address is never added. The list changes only in memory until the project is
        // saved.
        if (!currentProject!!.staticIp.contains(staticIp)) {
        currentProject!!.staticIp.add(staticIp)
        }
    }
    override fun getStaticIpList(): MutableList<String>{
        return currentProject!!.staticIp
    }

    /**
     * Return the list of projects ordered by creation date, most recent first
     */
    override fun getListProjectByDate(): List<Project> {
        if (projects.size>1) {
            // The list is sorted in place, so the order seen by getListProject and any position
            // argument changes too.
            projects.sortBy { it.creationDate }
        }
        // Reversing the ascending sort gives the most recent project first.
        projects.reverse()
        return projects
    }

    /**
     * Find a project from it name
     */
    override fun getProjectWithName(name: String): Project {
        return projects.first { it.name==name }
    }

    /**
     * Delete a project
     * @param projectName : the nane of the file project to delete
     * @return true in case off success,else false
     */
    override fun deleteProject(projectName: String) : Boolean{
        val deleteResult = filesManager.deleteFile(projectName)
        if (deleteResult) { // remove project from projectList
            // This requires a project with this name in memory once the file is gone.
            val projectToDelete = projects.first {
                it.name == projectName
            }
            projects.remove(projectToDelete)
        }

       return deleteResult
    }

    /**
     * Rename a project
     * @param oldProjectName : the nane of the file project to rename
     * @param newProjectName : the new name to give to file project
     * @return true in case off success,else false
     */
    override fun renameProject(oldProjectName:String, newProjectName:String, position: Int) : Boolean{
        val renameResult = filesManager.renameFile(oldProjectName, newProjectName)
        if (renameResult){
            // position is an index into the current in-memory order, which the sort functions
            // change.
            val project=projects[position]
            project.name=newProjectName
            project.creationDate= Date()
            // projects are not synced after modification
            project.syncStatus=Project.SyncStatus.notSynced
            projects[position]=project
        }
        return renameResult
    }

    override fun duplicateProject(projectName: String, duplicateProjectName: String, position: Int): Boolean{
        val result=filesManager.duplicateFile(projectName,duplicateProjectName)
        if (result){
            // Placeholder entry; loadPages then reads the copied file and replaces it with the
            // parsed project under the new name.
            projects.add(Project(duplicateProjectName, Date()))

            loadPages(projects.lastIndex)
        }
        return result
    }

    override fun createProject(projectName: String, sizeCell: Int): Boolean {
        val result= filesManager.createFile(projectName)
        if (result) {
            val project=Project(projectName, Date())

            // The first page gets id 0, the same as the default page added in loadPages.
            project.pages.add(Page(0,"Page",sizeCell,null,mutableListOf()))
            projects.add(project)

            // write json string in file
            val moshi = Moshi.Builder()
                .add(ElementAdapter())
                .add(LocalDateTimeAdapter())
                .add(DeviceAdapter())
                .build()

            val adapter: JsonAdapter<Project> = moshi.adapter(Project::class.java)
            val jsonStringProject=adapter.toJson(project)
            filesManager.saveFile(projectName,jsonStringProject)
        }//if (result) {
        return result
    }

    /**
     * Add a project and save it in storage
     * @param newProject : the new project
     */
    override fun addProject(newProject: Project) {
        val createResult = filesManager.createFile(newProject.name)

        // The project is added to the list only when its file could be created.
        if (createResult) {

            // insert the project
            projects.add(newProject)

            // save the project and it pages in storage
            val moshi = Moshi.Builder()
                .add(ElementAdapter())
                .add(LocalDateTimeAdapter())
                .add(DeviceAdapter())
                .build()

            val adapter: JsonAdapter<Project> = moshi.adapter(Project::class.java)
            val jsonProject = adapter.toJson(newProject)

            filesManager.saveFile(newProject.name, jsonProject)

        } //if (createResult)

    }

    override fun replaceProject(project: Project) {

        // Find the index of the project to modify
        var projectIndex= projects.indexOfFirst { it.dasuid==project.dasuid }

        // in case project pages are empty, do nothing
        if (project.pages.size==0){
            // A project with no pages is ignored: it is neither added nor saved.
            return
        }

        if (projectIndex==-1){ // the project doesn't exist in phone
            // seek if project of same name exists
            val test=projects.indexOfFirst { it.name==project.name}

            // if a project with the same name exists, find a new name
            if (test!=-1) project.name= calculNameOfDuplicateProject(project.name)

            // insert the new project
            addProject(project)

        }else{

            projects[projectIndex]=project

            // save modified project in file storage
            val moshi = Moshi.Builder()
                .add(ElementAdapter())
                .add(LocalDateTimeAdapter())
                .add(DeviceAdapter())
                .build()

            val adapter: JsonAdapter<Project> = moshi.adapter(Project::class.java)
            val jsonProject = adapter.toJson(project)

            filesManager.saveFile(project.name,jsonProject)
        }
    }

    /**
     * be sure to update the project locally
     */
    override fun updateProjectSynchroStatus(project: Project, syncStatus: Project.SyncStatus, date: Date,uid:String?) {
        // Modify the sync status of project in phone
        val projectIndex=projects.indexOfFirst { it.name==project.name }

        if (projectIndex!=-1) {
            projects[projectIndex].syncStatus = syncStatus
            projects[projectIndex].creationDate = date
            // An empty or null uid keeps the dasuid already stored.
            if (!uid.isNullOrEmpty()) {
                projects[projectIndex].dasuid = uid!!
            }

            // save modified project in file storage
            val moshi = Moshi.Builder()
                .add(ElementAdapter())
                .add(LocalDateTimeAdapter())
                .add(DeviceAdapter())
                .build()

            val adapter: JsonAdapter<Project> = moshi.adapter(Project::class.java)
            val jsonProject = adapter.toJson(projects[projectIndex])
            // The file is written under the caller's project name, which equals the stored name
            // because of the match above.
            filesManager.saveFile(project.name,jsonProject)
        }
    }

    /**
     * Calculate a correct name for a duplicate project
     */
    override fun calculNameOfDuplicateProject(projectName: String): String {
        // Worked example: with projects "Demo.", "Demo.2" and "Other", both "Demo" and "Demo.2"
        // give the base "Demo.", the highest suffix found is 2, and the result is "Demo.3".
        var newProjectName=projectName
        // 1- verify if the project name has a dot
        val indexDotLetter=projectName.lastIndexOf(".")

        if(indexDotLetter==-1) {
            // add . at the end
            newProjectName = projectName+"."
        } else {
            newProjectName=projectName.substring(0,indexDotLetter+1)
        }

        // Find all the projects with same base name
        val listOfProjects = projects.filter {
            // This is a substring match, so a name such as "MyDemo.5" also counts towards the
            // highest suffix.
            it.name.contains(newProjectName)
        }

        var max=0
        listOfProjects.forEach { project->
            // names without a numeric suffix count as 0
            val tmpIndex=project.name.substringAfterLast(".").toIntOrNull() ?: 0
            if (tmpIndex>max) max=tmpIndex
        }

        newProjectName="$newProjectName${max+1}"

        return newProjectName

    }

    override fun getListProjectByName(): List<Project> {
        if (projects.size>1) {
            projects.sortBy { it.name }
        }
        return projects
    }

    override fun getCurrentProject() = currentProject

    override fun getListProject(): List<Project> {
        return projects
    }

    override fun getPageSelectedIndex() = currentPageIndex


    override fun getProjectPages(): List<Page>{
        return pages
    }

    override fun getProjectsAreLoaded() = projectsAreLoaded

    override fun setPageSelectedIndex(index: Int) {
        currentPageIndex=index
    }

    override fun setProjectsAreLoaded(projectsAreLoaded:Boolean) {
        this.projectsAreLoaded=projectsAreLoaded
    }

    override fun setSelectedElement(element: Element) {
        currentElement=element
    }

}

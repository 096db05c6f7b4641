/*
 * Declares the project store the app works through: the project list with create, rename,
 * duplicate and delete by name, its ordering by name or date, the stored static IPs, the current
 * project and its pages, the selected page index and element, and saving. The page and element
 * calls take no project or page argument. They therefore act on whatever current project and page
 * were chosen before, through setCurrentProject and setPageSelectedIndex.
 */
package com.cysavex.remotesdk.data;

import com.cysavex.remotesdk.devices.models.Device;
import com.cysavex.remotesdk.models.Element;
import com.cysavex.remotesdk.models.Page;
import com.cysavex.remotesdk.models.Project;
import java.util.Date;
import java.util.List;

// Java interface: its callers use both the getX() and the property form
public interface ProjectsManager {
    // region LoadProject and ProjectList
    boolean getProjectsAreLoaded();
    void setProjectsAreLoaded(boolean projectsAreLoaded);
    List<Project> getListProject();
    boolean loadProjects();
    Project getProjectFromJson(String fileName, String json);
    Project getProjectWithName(String name);
    boolean createProject(String projectName, int sizeCell);
    boolean deleteProject(String projectName);
    boolean renameProject(String oldProjectName, String newProjectName, int position);
    void addProject(Project newProject);
    boolean duplicateProject(String projectName, String duplicateProjectName, int position);
    void replaceProject(Project project);
    String calculNameOfDuplicateProject(String projectName);
    void addStaticIpList(String staticIp);
    List<String> getStaticIpList();
    Project getCurrentProject();
    List<Project> getListProjectByName();
    List<Project> getListProjectByDate();
    // endregion

    // region LoadPage and PageList
    List<Page> getProjectPages();
    void loadPages(int projectIndice);
    List<Page> setCurrentProject(String projectName);
    void addPage(String pageName, int sizeCell);
    Page getCurrentPage();
    void renamePage(String pageName);
    void deleteCurrentPage();
    void duplicatePage();
    // endregion

    // region LoadElement and ElementList
    int getPageSelectedIndex();
    void setPageSelectedIndex(int index);
    Element getSelectedElement();
    void setSelectedElement(Element element);
    void addElement(Element element);
    void setElement(Element element);
    void removeElement(Element element);
    // endregion

    void saveDevice(Device device);

    void saveCurrentProject();

    void updateProjectSynchroStatus(Project project, Project.SyncStatus syncStatus, Date date, String uid);

    /**
     * Overload for callers with no uid: it forwards null, so implementers write only the
     * four-argument form.
     */
    default void updateProjectSynchroStatus(Project project, Project.SyncStatus syncStatus, Date date) {
        updateProjectSynchroStatus(project, syncStatus, date, null);
    }
}

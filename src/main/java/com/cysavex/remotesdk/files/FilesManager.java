package com.cysavex.remotesdk.files;

import com.cysavex.remotesdk.models.Project;
import java.util.Date;
import java.util.List;

/**
 * Operations on project files, addressed by name without extension. FilesManagerImpl appends
 * ".json" and resolves the name under its own root folder.
 * (Java interface: its callers use both the getX() and the property form.)
 */
public interface FilesManager {
    List<Project> getAppCreatedFile();
    boolean createFile(String filename);
    boolean renameFile(String filename, String newFilename);
    boolean deleteFile(String filename);
    boolean duplicateFile(String filename, String duplicateFilename);
    String getFileContent(String filename);
    void saveCurrentFile(String content);
    void saveFile(String filename, String content);
    Date getDateProject(String projectName);

    /**
     * Stores pwd under key in the default preferences. getPasswordProject reads the same key back.
     */
    void setPasswordProject(String key, String pwd);
    String getPasswordProject(String key);

    String getCurrentFileName();
    void setCurrentFileName(String filename);
}

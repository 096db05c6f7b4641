package com.cysavex.remotesdk.files

import com.cysavex.remotesdk.models.Project
import java.util.Date

/**
 * Operations on project files, addressed by name without extension. FilesManagerImpl appends
 * ".json" and resolves the name under its own root folder.
 */
interface FilesManager {
    fun getAppCreatedFile(): List<Project>
    fun createFile(filename: String): Boolean
    fun renameFile(filename: String, newFilename: String): Boolean
    fun deleteFile(filename: String): Boolean
    fun duplicateFile(filename: String, duplicateFilename: String): Boolean
    fun getFileContent(filename: String): String
    fun saveCurrentFile(content: String)
    fun saveFile(filename: String, content: String)
    fun getDateProject(projectName: String):Date

    /**
     * Stores pwd under key in the default preferences. getPasswordProject reads the same key back.
     */
    fun setPasswordProject(key: String, pwd: String?)
    fun getPasswordProject(key: String): String?

    fun getCurrentFileName(): String
    fun setCurrentFileName(filename: String)
}

/*
 * Stores an application's projects as JSON files in one folder under the app's external files
 * directory, named after the AppName passed in. Every file method builds its path as the root
 * folder, then the bare name, then ".json", so callers never pass extensions. getAppCreatedFile
 * lists what is stored and also creates the folder, and the other methods create, copy, rewrite or
 * delete single files. saveCurrentFile depends on setCurrentFileName having been called, and
 * project passwords go to the default shared preferences rather than to the files.
 */
package com.cysavex.remotesdk.files

import android.app.Application
import android.util.Log
import com.cysavex.remotesdk.models.Project
import java.io.File
import java.util.Date
import com.cysavex.easyremotepro.utils.PreferenceHelper

class FilesManagerImpl(private val application: Application, appName: AppName) :
    FilesManager {
    companion object {
        const val LOG_TAG = "FilesManagerImpl"
    }

    // Root folder path to store all created files of the current application.
    private var rootPathFolder: String = ""

    init {
        // The path ends with a separator, so appending a name and ".json" gives, for example,
        // .../EasyRemotePro/Living.json for "Living". getExternalFilesDir can return null, and
        // then !! throws while the object is being constructed.
        rootPathFolder =
            application.getExternalFilesDir(null)!!.path + File.separator + appName.value + File.separator

        Log.i("rootPathFolder", rootPathFolder)
    }

    override fun getAppCreatedFile(): List<Project> {
        val rootFolders = mutableListOf<Project>()
        // Only this method creates the root folder. Until it has run, createNewFile in createFile
        // throws because the parent is missing, and createFile returns false.
        File(rootPathFolder).mkdirs()
        // The first walked entry is the root folder itself, so it is skipped.
        var firstDir = true
        // walk() goes top-down and recurses, so files in nested folders are listed too, each with
        // its extension stripped and dated by its last-modified time.
        File(rootPathFolder).walk().forEach { file ->
            if (!firstDir) {
                rootFolders.add(Project(file.nameWithoutExtension, Date(file.lastModified())))
            }
            firstDir = false

        }
        return rootFolders
    }

    override fun createFile(filename: String): Boolean {
        var isSuccessfull = false
        val newFile = File("$rootPathFolder$filename.json")
        try {
            // createNewFile returns false when the file already exists, so a duplicate name yields
            // false and leaves the existing content untouched.
            isSuccessfull = newFile.createNewFile()
        } catch (e: Exception) {
            Log.e(LOG_TAG, "Unable to create sync'd file: '$filename'", e)
        }
        return isSuccessfull
    }

    override fun renameFile(filename: String, newFilename: String): Boolean {
        val newFile = File("$rootPathFolder$newFilename.json")
        // copyTo without overwrite throws if the new name is already taken, so the old file is
        // deleted only after a successful copy.
        val fileToRename = File("$rootPathFolder$filename.json").copyTo(newFile)
        File("$rootPathFolder$filename.json").delete()
        return fileToRename.exists()
    }

    override fun deleteFile(filename: String): Boolean {
        return File("$rootPathFolder$filename.json").delete()
    }

    override fun duplicateFile(filename: String, duplicateFilename: String): Boolean {
        val newFile = File("$rootPathFolder$duplicateFilename.json")
        // This throws rather than overwrite when the duplicate name exists, and the source file
        // stays in place either way.
        val fileToDuplicate = File("$rootPathFolder$filename.json").copyTo(newFile)
        return fileToDuplicate.exists()
    }

    override fun getFileContent(filename: String): String {
        val fileToRead = File("$rootPathFolder$filename.json")
        // readText throws if no file has that name.
        return fileToRead.readText()
    }

    override fun saveCurrentFile(content: String) {
        // writeText creates the file or replaces its whole content.
        val fileToSave = File("$rootPathFolder${currentProjectName}.json")
        fileToSave.writeText(content)
    }

    override fun saveFile(filename: String, content: String) {
        val fileToSave = File("$rootPathFolder$filename.json")
        fileToSave.writeText(content)
    }

    override fun getDateProject(projectName: String): Date {
        val file = File("$rootPathFolder$projectName.json")
        // lastModified is 0 for a missing file, which gives the epoch date rather than an error.
        return Date(file.lastModified())
    }

    override fun setPasswordProject(key: String, pwd: String?) {
        // A null pwd removes the key, and apply() writes in the background.
        PreferenceHelper.defaultPrefs(application).edit().putString(key, pwd)
            .apply()
    }

    override fun getPasswordProject(key: String): String? {
        return PreferenceHelper.defaultPrefs(application).getString(key, null)
    }

    /**
     * This is held only in memory, so it starts empty for each new instance.
     */
    private var currentProjectName: String =
        ""

    override fun getCurrentFileName(): String {
        return currentProjectName
    }

    override fun setCurrentFileName(filename: String) {
        currentProjectName = filename
    }

    /**
     * value becomes the name of the app's own subfolder.
     */
    enum class AppName(val value: String) {
        EASY_REMOTE_PRO("EasyRemotePro"),
        OTHER("Other")
    }


}

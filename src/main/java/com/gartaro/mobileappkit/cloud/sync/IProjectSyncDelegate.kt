package com.gartaro.mobileappkit.cloud.sync

/**
 * Local side of project sync: it lists local projects and applies cloud changes to them. Project
 * strings passed in either direction are complete and encoded. An update may return a different
 * UID from the one passed in, so the caller should keep the returned UID. A null from update or
 * create means nothing was stored.
 */
interface IProjectSyncDelegate {

    /* ==========================================
     * IProjectSyncDelegate method definitions
     * ========================================== */

    /**
     * Gets the project file encoding (e.g. "UTF-8").
     */
    fun backgroundGetProjectFileEncoding(): String

    /**
     * Gets the project file type (i.e. an appropriate file extension).
     */
    fun backgroundGetProjectFileType(): String

    /**
     * Returns the complete list of LOCAL metadata.  SYNC and CLOUD metadata should be NULL.
     */
    fun backgroundGetProjectMetadataList() : List<ProjectMetadata>
    /**
     * Gets the complete, encoded project string for a given local project UID.  Returns null
     * if the specified project could not be found.
     */
    fun backgroundGetEncodedProjectString(localProjectUID: String): String?

    /**
     * Updates the specified local project with the specified name and an ENCODED project string
     * (COMPLETE, not partial). Returns a new local project UID if successful, or null if the
     * update could not be completed.
     */
    fun backgroundUpdateProject(localProjectUID: String, updatedName: String, projectString: String) : String?

    /**
     * Create a new local project with the specified name and an ENCODED project string. Returns
     * the new local project UID if created successfully, or null if the new local project could
     * not be created.
     */
    fun backgroundCreateProject(name: String, projectString: String) : String?

    /**
     * Deletes the local project with the specified UID.
     */
    fun backgroundDeleteProject(localProjectUID: String)

    /**
     * Executed just before the sync process starts.
     */
    fun onSyncStarted()

    /**
     * Execute after the sync process has finished. Provides the result type and a flag indicating whether local changes were actually made.
     */
    fun onSyncFinished(resultType: ProjectSyncResultType, localChangesWereMade: Boolean)

    /**
     * Shows a "yes/no" prompt with a title, message and yes/no buttons.
     */
    fun onUserAlert(titleResourceId: Int, messageResourceId: Int, messageParameter: String? = null, positiveLabelResourceId: Int, positiveAction: () -> Unit = {}, negativeLabelResourceId: Int? = null, negativeAction: () -> Unit = {})
}

/*
 * Declares what sync code needs from the host app: project metadata and encoded content, creating,
 * updating and deleting projects by local id, and reporting sync start, finish and user alerts.
 */
package com.gartaro.mobileappkit.lscloud.sync

interface IProjectSyncDelegate {
    fun getProjectFileType(): String
    fun getProjectFileEncoding(): String
    fun getProjectMetadataList(): MutableList<ProjectMetadata>

    fun getEncodedProjectString(localId: Long): String
    fun createProject(name: String?, projectString: String?): Long
    fun updateProject(localId: Long, name: String?, projectString: String?): Long?
    fun deleteProject(localId: Long)

    fun onSyncStarted()
    fun onSyncFinished(resultType: ProjectSyncResultType, localChangesWereMade: Boolean)
    /**
     * Both negative parameters default to null, so a caller may pass only the positive choice.
     */
    fun onUserAlert(
        titleResourceId: Int,
        messageResourceid: Int,
        messageParameter: String? = null,
        positiveLabelResourceId: Int,
        positiveAction: () -> Unit,
        negativeLabelResourceId: Int? = null,
        negativeAction: (() -> Unit)? = null
    )
}

/*
 * Runs one full sync pass. It fetches the cloud project files, merges their metadata with the
 * local list and syncs the merged list. It then reports one result on the main thread, whether or
 * not the pass failed.
 */
package com.gartaro.mobileappkit.cloud.sync

import com.gartaro.mobileappkit.utils.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal suspend fun ProjectSyncer.startSyncBody(scope: CoroutineScope, delegate: IProjectSyncDelegate) {
	// This launch is not awaited, so the start notice may run after the fetch begins.
	scope.launch(Dispatchers.Main) {
		delegate.onSyncStarted()
	}

	val result = ProjectSyncer.SyncResult()
	try {
		val projectFileType = delegate.backgroundGetProjectFileType()
		cloudAgent.getFilesOrThrowSync(projectFileType, true) { cloudProjectFileDataList ->
			val cloudMetadataList = toProjectMetadataList(cloudProjectFileDataList)
			if (ProjectSyncer.DEBUGGING_ENABLED) {
				dumpToLog(cloudMetadataList, "Cloud")
			}

			val localMetadataList = combinedLocalSyncMetadataList
			val combinedList = ProjectSyncer.combineWithCloudProjectMetadataList(localMetadataList, cloudMetadataList)
			if (ProjectSyncer.DEBUGGING_ENABLED) {
				dumpToLog(combinedList, "Combined")
			}
			performSync(combinedList, result)
		}
	} catch (t: Throwable) {
		// Anything thrown in the try block is logged and stored in the result as THROWABLE rather
		// than rethrown.
		Logger.logE("ProjectSyncer", "Unable to perform full project sync", t)
		result.type = ProjectSyncResultType.THROWABLE
		result.throwable = t
	}
	scope.launch(Dispatchers.Main) {
		performMainPostSync(result)
	}
}

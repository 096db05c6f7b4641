/*
 * Reads files from the app's assets as UTF-8 text or raw bytes, and builds a branch and commit
 * label from a JSON asset. Each stream is closed by use after reading. The OrNull and Git source
 * helpers log failures and return a fallback instead of throwing.
 */
package com.gartaro.mobileappkit.utils

import android.content.Context

import com.gartaro.mobileappkit.R

import java.io.IOException

import org.json.JSONObject

object AssetsHelper {
    const val LOG_TAG = "AssetsHelper"

    @Throws(IOException::class)
    fun readStringFromAsset(context: Context, fileName: String): String =
        context.assets.open(fileName).use { it.readBytes().toString(Charsets.UTF_8) }

    @Throws(IOException::class)
    fun readDataFromAsset(context: Context, filePath: String): ByteArray {
        return context.assets.open(filePath).use { it.readBytes() }
    }

    /**
     * Returns null after logging when the asset is missing or any other Exception occurs.
     */
    fun readDataFromAssetOrNull(context: Context, filePath: String): ByteArray? {
        return try {
            readDataFromAsset(context, filePath)
        } catch (e: Exception) {
            Logger.logE(LOG_TAG, "Unable to read asset \'$filePath\'", e)
            null
        }
    }

    const val GIT_SOURCE_BRANCH = "branch"
    const val GIT_SOURCE_COMMIT = "commit"

    /**
     * Expects a JSON object with string fields "branch" and "commit". On any failure, such as a
     * missing file, bad JSON or a missing field, both parts become the localized unknown string.
     */
    fun getGitSource(context: Context, assetFileName: String): Pair<String, String> {
        return try {
            val gitSourceJsonString = readStringFromAsset(context, assetFileName)
            val jsonGitSourceObject = JSONObject(gitSourceJsonString)
            val gitBranch = jsonGitSourceObject.getString(GIT_SOURCE_BRANCH)
            val gitCommit = jsonGitSourceObject.getString(GIT_SOURCE_COMMIT)
            Pair(gitBranch, gitCommit)
        } catch (e: Throwable) {
            Logger.logE(LOG_TAG, "Unable to get Git source ", e)
            val unknown = context.getString(R.string.mobileappkit_Unknown)
            Pair(unknown, unknown)
        }
    }

    /**
     * For example, a branch "main" and a commit "abc123" give "main / abc123".
     */
    fun getGitSourceString(context: Context, assetFileName: String): String {
        val gitSource = getGitSource(context, assetFileName)
        return "${gitSource.first} / ${gitSource.second}"
    }
}

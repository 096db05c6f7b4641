/*
 * Reads a JSON asset describing a source branch and commit, and returns those fields as strings.
 * getJSONObject loads and parses the asset, getJSONValue pulls one field and falls back to
 * JSON_VALUE_ERROR, and the branch/commit helpers join two such lookups with an underscore.
 */
package com.gartaro.mobileappkit.utils

import android.content.Context
import java.io.IOException
import org.json.JSONObject

object GitSourceReader {

    const val LOG_TAG = "GitSourceReader"

    const val GIT_SOURCE_ASSET_FILE_NAME_MOBILE_APP_KIT = "mak_git_source.json"

    const val JSON_NAME_BRANCH = "branch"
    const val JSON_NAME_COMMIT = "commit"

    const val JSON_VALUE_ERROR = "Error"

    /**
     * A parse failure is logged and becomes null. The asset read sits outside the try, so its
     * exceptions propagate to the caller.
     */
    @Throws(IOException::class)
    fun getJSONObject(context: Context, assetFileName: String): JSONObject? {
        val jsonString = AssetsHelper.readStringFromAsset(context, assetFileName)
        return try {
            val json = JSONObject(jsonString)
            json
        } catch (ex: Exception) {
            Logger.logE(LOG_TAG, "Unable to parse Git source as JSON: " + jsonString)
            null
        }
    }

    fun getJSONValue(context: Context, assetFileName: String, jsonName: String): String {
        var value = JSON_VALUE_ERROR
        // A read failure and a missing name (getString throws for an absent key) both land in the
        // catch, so the caller gets JSON_VALUE_ERROR instead of an exception.
        try {
            val json = getJSONObject(context, assetFileName)
            value = json?.getString(jsonName) ?: value
        } catch (ex: Exception) {
            Logger.logE(LOG_TAG, "Unable to find JSON value $jsonName")
        }
        return value
    }

    fun getBranch(context: Context, assetFileName: String): String {
        return getJSONValue(context, assetFileName, JSON_NAME_BRANCH)
    }

    fun getCommit(context: Context, assetFileName: String): String {
        return getJSONValue(context, assetFileName, JSON_NAME_COMMIT)
    }

    /**
     * Reads and parses the asset twice. A failed lookup puts JSON_VALUE_ERROR on its side of the
     * underscore, while the other side can still hold a real value.
     */
    fun getBranchCommit(context: Context, assetFileName: String): String {
        return "${getBranch(context, assetFileName)}_${getCommit(context, assetFileName)}"
    }

    fun getMAKBranchCommit(context: Context): String {
        return getBranchCommit(context, GIT_SOURCE_ASSET_FILE_NAME_MOBILE_APP_KIT)
    }

}

/*
 * Internal string constants shared in the module: a JSON file suffix and an app name.
 */
package com.cysavex.remotesdk.utils

internal const val JSON_EXTENSION = ".json"
internal const val EASY_REMOTE_PRO_APP = "EasyRemotePro"

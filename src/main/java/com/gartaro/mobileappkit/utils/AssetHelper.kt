package com.gartaro.mobileappkit.utils

import android.content.Context

/**
 * A helper object for managing assets in an Android application.
 * Provides methods to access and read files stored in the `assets` directory.
 */
internal object AssetHelper {

	const val LOG_TAG = "AssetHelper"

	/**
	 * Reads a file from the `assets` directory and returns its contents as a string.
	 *
	 * This method opens the specified file, reads its content, and converts it into a string
	 * using UTF-8 encoding. The input stream is closed after reading.
	 *
	 * @param context The context used to access the asset manager.
	 * @param fileName The name of the file in the `assets` directory to be read.
	 * @return The content of the file as a string.
	 */
	fun readStringFromAsset(context: Context, fileName: String): String {
		// The name is relative to the assets root. A missing file throws an IOException.
		val inputStream = context.assets.open(fileName)
		// The whole file is loaded into memory, so this suits small files only.
		val buffer = inputStream.readBytes()
		// Malformed UTF-8 bytes decode to replacement characters instead of throwing.
		val string = String(buffer, Charsets.UTF_8)
		inputStream.close()
		return string
	}
}

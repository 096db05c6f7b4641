/*
 * Saves a byte array as a file in a per-serial-number folder under the app's external files
 * directory, then parses that file back into zone and scene lists. Calls run in order:
 * createFolder sets the folder, createFile writes into it and remembers the file, and readFile
 * parses only that remembered file through ShowMapImporter.
 */
package com.gartaro.mobileappkit.remote.network

import android.content.Context
import com.gartaro.mobileappkit.remote.showmap.ShowMapImporter
import com.gartaro.mobileappkit.remote.showmap.xmlnodes.XMLShowScenes
import com.gartaro.mobileappkit.remote.showmap.xmlnodes.XMLShowZones
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

class FileManager {
    companion object {
        const val LOG_TAG = "FileManager"
    }

    private var pathName = ""
    private var folder: File? = null
    private var mapFile: File? = null
    private var inputStream: FileInputStream? = null
    private var fileOutputStream: FileOutputStream? = null
    private var zonesList: XMLShowZones? = null
    private var scenesList: XMLShowScenes? = null

    inner class ShowMap(
        val zones: XMLShowZones,
        val scenes: XMLShowScenes
    )


    fun createFolder(serialNumber: Int, context: Context) {
        pathName = "Devices" + File.separator + serialNumber + File.separator

        folder = File(context.getExternalFilesDir(null)?.absolutePath, pathName)

        if (folder?.exists() == false) {
            folder?.mkdirs()
        }
    }

    fun createFile(data: ByteArray, fileName: String) {
        // Keeps characters 6 through 17 inclusive, twelve in all; a name shorter than 18
        // characters throws StringIndexOutOfBoundsException.
        val mapFileName = fileName.substring(6..17)
        mapFile = File(folder?.absolutePath + File.separator + mapFileName)
        mapFile?.createNewFile()

        // An existing file is truncated, and use closes the stream after writing even when write
        // throws.
        fileOutputStream = FileOutputStream(mapFile)
        fileOutputStream?.use { it.write(data) }
    }

    fun readFile(): ShowMap? {
        // Stays null when no file was created, when the parse yields no root, or when either list
        // is missing.
        var showMap: ShowMap? = null
        mapFile?.let { mapFile ->
            val file = File(mapFile.absolutePath)
            inputStream = FileInputStream(file)
            val root = inputStream!!.use { ShowMapImporter.xmlRootFileFrom(it) }
            if (root != null) {
                zonesList = root.zones
                scenesList = root.scenes
                if (zonesList != null && scenesList != null) {
                    showMap = ShowMap(zonesList!!, scenesList!!)
                }
            }
        }
        return showMap
    }

    fun destroyFiles() {
    }
}

/*
 * Stores a downloaded show map in a per-device folder under the app's external files directory and
 * reads it back as zones and scenes. The calls depend on order: createFolder sets the folder,
 * createFile writes bytes there and remembers the file, and readFile parses that remembered file
 * through ShowMapImporter. Only the latest file is held in mapFile, so readFile reads that one.
 */
package com.gartaro.mobileappkit.remote.showmap

import android.content.Context

import com.gartaro.mobileappkit.remote.showmap.xmlnodes.XMLShowScenes
import com.gartaro.mobileappkit.remote.showmap.xmlnodes.XMLShowZones

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

class FileManager{

    private var mapFile: File? = null
    private var fileOutputStream: FileOutputStream? = null
    private var inputStream: FileInputStream? = null
    private var zonesList: XMLShowZones? = null
    private var scenesList: XMLShowScenes? = null
    private var pathName: String = ""
    private var folder: File? = null

    companion object {
        const val LOG_TAG = "FileManager"
    }

    /**
     * Builds Devices/<serial>/ under getExternalFilesDir(null) and creates any missing parent
     * directories. For example, serial 42 gives Devices/42/.
     */
    fun createFolder(serialNumber: Int, context: Context){
        pathName = "Devices" + File.separator + serialNumber.toString() + File.separator

        folder = File(context.getExternalFilesDir(null)?.absolutePath, pathName)
        if(folder?.exists() == false)
            folder?.mkdirs()
    }

    @Throws(IOException::class)
    fun createFile(data: ByteArray, fileName: String){
        // Only characters 6 to 17 of fileName become the stored name, so fileName needs at least
        // 18 characters or substring throws. createNewFile leaves an existing file in place, and
        // the stream below overwrites its contents.
        mapFile = File(folder?.absolutePath + File.separator + fileName.substring(6,18))
        mapFile?.createNewFile()

        fileOutputStream = FileOutputStream(mapFile)
        fileOutputStream?.use { it.write(data) }
    }

    @Throws(FileNotFoundException::class)
    fun readFile() : ShowMap? {
        // With no earlier createFile there is no file to read, so the method returns null.
        mapFile?.apply {
            inputStream = FileInputStream(File(this.absolutePath))
        } ?: run {
            return null
        }



        // The importer leaves closing to the caller, so use closes the stream once parsing ends.
        val pagesData = inputStream!!.use { ShowMapImporter.xmlRootFileFrom(it) }
        pagesData?.let {
            zonesList = pagesData.zones
            scenesList = pagesData.scenes

            // A ShowMap is returned only when both zones and scenes are present. Otherwise the
            // result is null, the same as for a root of another type.
            zonesList?.let {
                if(scenesList != null){
                    return ShowMap(zonesList!!, scenesList!!)
                }
            }
        }

        return null
    }

    fun destroyFiles(){

    }

    /**
     * Because the class is inner, each ShowMap keeps a reference to the FileManager that created
     * it.
     */
    inner class ShowMap (private val zonesList: XMLShowZones, private val scenesList: XMLShowScenes){
        fun getZones() = zonesList
        fun getScenes() = scenesList
    }

}

/*
 * Models a device whose zones and scenes come from an XML file and whose replies are decoded from
 * fixed byte positions. `parseFile` resets `zonesList`, lets `readFeed` collect zones and scenes
 * in document order, then moves each scene into the zone its `affectedPage` points at. The select
 * and navigation overrides look up that zone list, so `parseFile` has to run before they can send
 * anything. Scene numbers are treated as 1-based and wrap within the current zone. Status replies
 * decode two-byte little-endian fields into `sceneId`, `areaId` and the dimmer, speed and colour
 * triggers.
 */
package com.cysavex.remotesdk.devices.models

import android.util.Log
import android.util.Xml
import com.cysavex.remotesdk.commands.CommandsManagerImpl.ElementStatus
import com.cysavex.remotesdk.devices.DeviceType
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import java.io.IOException
import java.io.InputStream
import java.net.InetAddress
import java.nio.ByteBuffer
import java.util.concurrent.ExecutionException

internal class Stick3(name: String, inetAddress: InetAddress?, port: Int, serial: Int) : Device(name, inetAddress, port, serial) {

    /**
     * Scales 0..255 to 0..2000 and returns it low byte first; for example 128 gives 1003 (0x03EB),
     * which becomes bytes 0xEB, 0x03. Input is not clamped, and anything above 16 bits is cut off.
     */
    protected override fun getDimmerValue(dimmerValue: Int): ByteArray {
        val dim = dimmerValue * 2000 / 255
        val pos1 = (dim and 0xFF).toByte()
        val pos2 = (dim shr 8 and 0xFF).toByte()
        return byteArrayOf(pos1, pos2)
    }

    /**
     * Works like `getDimmerValue` but scales to 0..6000; for example 255 gives 6000 (0x1770),
     * which becomes bytes 0x70, 0x17.
     */
    protected override fun getSpeedValue(speedValue: Int): ByteArray {
        val spd = speedValue * 6000 / 255
        val pos1 = (spd and 0xFF).toByte()
        val pos2 = (spd shr 8 and 0xFF).toByte()
        return byteArrayOf(pos1, pos2)
    }


    override var deviceId = "Stick_3A".toByteArray()
    /**
     * Fixed one-byte codes, whereas `Stick5` derives its next and previous codes from `sceneId`.
     */
    override val nextSceneCode: ByteArray = byteArrayOf(0x02.toByte())
    override val previousSceneCode: ByteArray = byteArrayOf(0x07.toByte())

    override val standbyCode: ByteArray = byteArrayOf(0x01.toByte())

    override var type = DeviceType.Stick_3A

    override fun parseFile(inputStream: InputStream) {
        listSceneTmp = ArrayList()
        zonesList = ArrayList()

        inputStream.use { stream ->
            val parser = Xml.newPullParser()
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
            parser.setInput(stream, null)
            parser.nextTag()
            readFeed(parser)

            // attach every parsed scene to the zone it belongs to
            for (i in 0 until listSceneTmp.size) {
                Log.i("Stick3 scene", listSceneTmp.toString())
                // `getOrNull` skips any scene whose `affectedPage` has no zone at that index, so
                // such scenes are dropped rather than causing a throw.
                zonesList.getOrNull(listSceneTmp.getOrNull(i)?.affectedZone ?: continue)?.scenes?.add(listSceneTmp.getOrNull(i) ?: continue)
            }
            Log.i("Stick3", zonesList.toString())
            // Clears the temporary list so that afterwards the scenes are held only by their
            // zones.
            listSceneTmp = ArrayList()
        }
    }

    @Throws(XmlPullParserException::class, IOException::class)
    fun readFeed(parser: XmlPullParser) {
        parser.require(XmlPullParser.START_TAG, null, "root")
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.eventType == XmlPullParser.START_TAG) {
                // The container tags `Scenes` and `Zones` add nothing, and any other tag is
                // ignored; only `Scene` and `Zone` elements create entries.
                if (parser.name != "Scenes") {
                    if (parser.name == "Scene") {
                        // A scene's index is its position among the `Scene` elements, and
                        // `affectedPage` is a 0-based position in `zonesList`. A missing or
                        // non-numeric `affectedPage` makes parsing throw.
                        listSceneTmp.add(SceneDevice(listSceneTmp.size))
                        listSceneTmp[listSceneTmp.size - 1].name = parser.getAttributeValue(null, "name")
                        listSceneTmp[listSceneTmp.size - 1].affectedZone = parser.getAttributeValue(null, "affectedPage").toInt()

                    } else if (parser.name == "Zones") {
                    } else if (parser.name == "Zone") {
                        // Zone indices follow document order, which is what the `affectedPage`
                        // lookup in `parseFile` relies on.
                        zonesList.add(ZoneDevice(zonesList.size))
                        zonesList[zonesList.size - 1].name = parser.getAttributeValue(null, "name")

                    }
                }
            }
        }
    }

    @Throws(InterruptedException::class, ExecutionException::class)
    override fun sendSelectScene(sceneNumber: Int, areaNumber: Int, status: ElementStatus) {
        if (areaNumber >= zonesList.size)
            return
        // Scenes are 1-based: in a zone with 3 scenes, scene 3 is sent and scene 4 is dropped.
        if (sceneNumber > zonesList[areaNumber].scenes.size) {
            return
        }
        super.sendSelectScene(sceneNumber, areaNumber, status)
    }


    @Throws(InterruptedException::class, ExecutionException::class)
    override fun sendSelectArea(areaNumber: Int) {
        if (areaNumber >= zonesList.size) {
            return
        }
        super.sendSelectArea(areaNumber)
    }


    @Throws(InterruptedException::class, ExecutionException::class)
    override fun sendNextSceneCommand(status: ElementStatus) {
        // Only the END status acts, so one press moves exactly one scene.
        if (status != ElementStatus.END)
            return

        var nextId = sceneId + 1
        if (areaId >= zonesList.size) {
            return
        }
        // Wraps past the last scene; with `sceneId` 3 in a zone of 3 scenes, `nextId` becomes 4
        // and is then reset to 1.
        if (zonesList[areaId].scenes.size < nextId) {
            nextId = 1
        }
        sendSelectScene(nextId, areaId, status)
    }

    @Throws(InterruptedException::class, ExecutionException::class)
    override fun sendPreviousSceneCommand(status: ElementStatus) {
        if (status != ElementStatus.END)
            return

        var nextId = sceneId - 1
        // Going back from scene 1 wraps to the zone's last scene. If `areaId` is out of range,
        // `nextId` stays at 0 or below, and `sendSelectScene` drops the call because of the area
        // check.
        if (nextId <= 0 && areaId < zonesList.size) {
            nextId = zonesList[areaId].scenes.size
        }
        sendSelectScene(nextId, areaId, status)
    }


    override fun manageScreenStatusReply(data: ByteArray) {
        // Shorter replies are ignored completely, and the base handler is not called for them
        // either.
        if (data.size < 45) {
            return
        } else {
            var byteArray = byteArrayOf(data[44], data[43])
            // Each field is stored low byte first and read as a signed short; a raw speed of 600
            // gives 600*255/600 = 255.
            val speedLevel = ByteBuffer.wrap(byteArray).getShort() * 255 / 600

            byteArray = byteArrayOf(data[39], data[38])
            // A raw dimmer value of 200 gives 255.
            val dimmerLevel = ByteBuffer.wrap(byteArray).getShort() * 255 / 200
            byteArray = byteArrayOf(data[12], data[11])
            sceneId = ByteBuffer.wrap(byteArray).getShort()
            areaId = data[25].toInt()
            colorValTrigger = byteArrayOf(data[40], data[41], data[42], 0)
            // These call the base class encoders, not the overrides above.
            speedValTrigger = super.getSpeedValue(speedLevel)
            byteArray = byteArrayOf(data[39], data[38])
            // A raw dimmer field of 0xFFFF reads as -1 and leaves `dimmerValTrigger` unchanged.
            if (ByteBuffer.wrap(byteArray).getShort() != (-1).toShort())
                dimmerValTrigger = super.getDimmerValue(dimmerLevel)
            Log.i("info", "scene reply: area:" + areaId + "scened id: " + sceneId + "dimmer " + dimmerLevel + " speed " + speedLevel + " color " + colorValTrigger.contentToString())
        }
        super.manageScreenStatusReply(data)
    }

    override fun manageZoneStatusReply(data: ByteArray) {
        if (data.size < 28) {
            return
        }
        // `error` is true when the dimmer field (bytes 24-25) is not 0xFFFF, and `isSpeedChanged`
        // is true when the speed field (bytes 26-27) is not 0xFFFF.
        val error = ByteBuffer.wrap(byteArrayOf(data[25], data[24])).getShort() != (-1).toShort()
        val isSpeedChanged = ByteBuffer.wrap(byteArrayOf(data[27], data[26])).getShort() != (-1).toShort()
        val newVal = ByteBuffer.wrap(byteArrayOf(data[25], data[24])).getShort()
        if (error) {
            val value = ByteBuffer.wrap(byteArrayOf(data[25], data[24])).getShort()
            // A raw value of 2000 scales back to 255 before it is re-encoded.
            val scaled = value * 255 / 2000
            dimmerValTrigger = super.getDimmerValue(scaled)
        } else
            dimmerValTrigger

        if (isSpeedChanged) {
            val value = ByteBuffer.wrap(byteArrayOf(data[27], data[26])).getShort()
            val scaled = value * 255 / 6000
            speedValTrigger = super.getSpeedValue(scaled)
        }

        // The area is only updated when bytes 18-19 are not 0x00FF.
        if (ByteBuffer.wrap(byteArrayOf(data[19], data[18])).getShort() != 0xFF.toShort()) {
            areaId = data[18].toInt()
        }
        if (ByteBuffer.wrap(byteArrayOf(data[21], data[20])).getShort() != 0xFF.toShort()) {
            // The area has to be updated first, because the raw scene number is offset by 50 per
            // area; a raw 103 with `areaId` 2 gives scene 3.
            sceneId = (ByteBuffer.wrap(byteArrayOf(data[21], data[20])).getShort() - areaId * 50).toShort()
        }
        Log.i("info", "zone reply: area:" + areaId + "scened id: " + sceneId + "" + newVal + " color " + colorValTrigger.contentToString())
        // Unlike the screen reply, this method does not call the base handler; it only notifies
        // through `sendValueUpdated`.
        sendValueUpdated()
    }

}

/*
 * Writes a small show map XML to a temporary file and parses it with
 * ShowMapImporter.xmlRootFileFrom. It then checks the top-level values, the zone names in file
 * order and the one scene. The unrecognised somethingNew element must not stop the parse.
 */
package com.gartaro.mobileappkit.remote

import com.gartaro.mobileappkit.remote.showmap.ShowMapImporter
import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.File
import java.io.FileInputStream

class ShowMapImportTest {

    @Test
    fun importsZonesAndScenesAndSkipsUnknownElements() {
        val file = File.createTempFile("show_map", ".xml").apply { deleteOnExit() }
        file.writeText(
            """<?xml version="1.0" encoding="UTF-8"?>
            <root>
              <xhlversion>18</xhlversion>
              <timestamp>1700000000</timestamp>
              <channelCount>48</channelCount>
              <somethingNew>ignored</somethingNew>
              <Zones count="2">
                <item index="0"><Zone name="Stage"/></item>
                <item index="1"><Zone name="Bar"/></item>
              </Zones>
              <Scenes count="1">
                <item index="0"><Scene name="Warm" affectedZone="1" affectedPage="0" hasPicture="false"/></item>
              </Scenes>
            </root>""".trimIndent()
        )
        // use closes the stream after parsing, and a null root fails the test at !!.
        val root = FileInputStream(file).use { ShowMapImporter.xmlRootFileFrom(it) }!!
        assertEquals("18", root.xhlVersion)
        assertEquals(1700000000L, root.timeStamp)
        assertEquals(48, root.channelCount)
        assertEquals(listOf("Stage", "Bar"), root.zones.zonesItems.map { it.zone.name })
        assertEquals(1, root.zones.zonesItems[1].index)
        val scene = root.scenes.scenesItems.single().scene
        assertEquals("Warm", scene.name)
        // The affectedZone attribute text is parsed into a number.
        assertEquals(1, scene.affectedZone)
    }
}

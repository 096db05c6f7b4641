/*
 * Turns a show-map XML stream into an XMLShowRoot with XStream. Each call builds a new XStream and
 * limits which classes it may create. It then registers the annotated node classes so that element
 * names map to them, and reads the whole stream. The caller owns the stream and must close it.
 */
package com.gartaro.mobileappkit.remote.showmap

import com.gartaro.mobileappkit.remote.showmap.xmlnodes.XMLShowPage
import com.gartaro.mobileappkit.remote.showmap.xmlnodes.XMLShowPageSync
import com.gartaro.mobileappkit.remote.showmap.xmlnodes.XMLShowPages
import com.gartaro.mobileappkit.remote.showmap.xmlnodes.XMLShowPagesItems
import com.gartaro.mobileappkit.remote.showmap.xmlnodes.XMLShowRoot
import com.gartaro.mobileappkit.remote.showmap.xmlnodes.XMLShowScene
import com.gartaro.mobileappkit.remote.showmap.xmlnodes.XMLShowScenes
import com.gartaro.mobileappkit.remote.showmap.xmlnodes.XMLShowScenesItem
import com.gartaro.mobileappkit.remote.showmap.xmlnodes.XMLShowTimeTrigger
import com.gartaro.mobileappkit.remote.showmap.xmlnodes.XMLShowTimeTriggers
import com.gartaro.mobileappkit.remote.showmap.xmlnodes.XMLShowZone
import com.gartaro.mobileappkit.remote.showmap.xmlnodes.XMLShowZones
import com.gartaro.mobileappkit.remote.showmap.xmlnodes.XMLShowZonesItem
import com.thoughtworks.xstream.XStream
import com.thoughtworks.xstream.security.NoTypePermission
import com.thoughtworks.xstream.security.NullPermission
import com.thoughtworks.xstream.security.PrimitiveTypePermission

import java.io.FileInputStream

class ShowMapImporter{



    companion object {
        const val LOG_TAG = "ShowMapImporter"

        const val ROOT_NODE_NAME = "Root"


        /**
         * Returns null when the top object in the document is not an XMLShowRoot. Malformed XML,
         * or XML that names a type outside the allowed set, makes fromXML throw instead.
         */
        fun xmlRootFileFrom(xmlInputStream: FileInputStream): XMLShowRoot? {



            val xstream = XStream()
            // NONE first clears every permission, so only the types added after it may be created.
            // These are null, primitives and their wrappers, any Collection, String, and every
            // class in the xmlnodes package and its subpackages (the ** wildcard).
            xstream.addPermission(NoTypePermission.NONE)
            xstream.addPermission(NullPermission.NULL)
            xstream.addPermission(PrimitiveTypePermission.PRIMITIVES)
            xstream.allowTypeHierarchy(Collection::class.java)
            xstream.allowTypes(arrayOf<Class<*>>(String::class.java))
            xstream.allowTypesByWildcard(arrayOf("com.gartaro.mobileappkit.remote.showmap.xmlnodes.**"))
            // Elements with no matching field are skipped instead of failing the parse, so extra
            // tags in the file are tolerated.
            xstream.ignoreUnknownElements()
            // Each node class is registered so its XStream annotations, such as element aliases,
            // take effect before fromXML runs.
            xstream.processAnnotations(XMLShowPage::class.java)
            xstream.processAnnotations(XMLShowPages::class.java)
            xstream.processAnnotations(XMLShowPagesItems::class.java)
            xstream.processAnnotations(XMLShowPageSync::class.java)
            xstream.processAnnotations(XMLShowRoot::class.java)
            xstream.processAnnotations(XMLShowScene::class.java)
            xstream.processAnnotations(XMLShowScenes::class.java)
            xstream.processAnnotations(XMLShowScenesItem::class.java)
            xstream.processAnnotations(XMLShowTimeTrigger::class.java)
            xstream.processAnnotations(XMLShowTimeTriggers::class.java)
            xstream.processAnnotations(XMLShowZone::class.java)
            xstream.processAnnotations(XMLShowZones::class.java)
            xstream.processAnnotations(XMLShowZonesItem::class.java)

            val output = xstream.fromXML(xmlInputStream)

            return output as? XMLShowRoot
        }
    }

}

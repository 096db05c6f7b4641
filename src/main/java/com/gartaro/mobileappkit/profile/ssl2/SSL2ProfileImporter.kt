/*
 * Turns profile XML into an XMLDLMFile object tree using XStream, starting from a plain XML
 * string, a plain-text asset, an encoded asset or an encoded byte array. Encoded input is first
 * turned into an XML string by DLMv3Decoder, with ROOT_NODE_NAME passed in. Every parsing path
 * ends in xmlDLMFileFrom. A null result means either the decoder gave no string or the parsed root
 * was not an XMLDLMFile.
 */
package com.gartaro.mobileappkit.profile.ssl2

import android.content.Context
import com.gartaro.mobileappkit.crypto.DLMv3Decoder
import com.gartaro.mobileappkit.profile.ssl2.xmlnodes.XMLDLMFile
import com.gartaro.mobileappkit.profile.ssl2.xmlnodes.XMLSSLChannel
import com.gartaro.mobileappkit.profile.ssl2.xmlnodes.XMLSSLChannelBeam
import com.gartaro.mobileappkit.profile.ssl2.xmlnodes.XMLSSLChannelBeams
import com.gartaro.mobileappkit.profile.ssl2.xmlnodes.XMLSSLLibrary
import com.gartaro.mobileappkit.profile.ssl2.xmlnodes.XMLSSLMode
import com.gartaro.mobileappkit.profile.ssl2.xmlnodes.XMLSSLModes
import com.gartaro.mobileappkit.profile.ssl2.xmlnodes.XMLSSLPreset
import com.gartaro.mobileappkit.profile.ssl2.xmlnodes.XMLSSLPresets
import com.gartaro.mobileappkit.profile.ssl2.xmlnodes.XMLSSLProperties
import com.gartaro.mobileappkit.profile.ssl2.xmlnodes.XMLSSLPropertiesBeam
import com.gartaro.mobileappkit.profile.ssl2.xmlnodes.XMLSSLPropertiesBeams
import com.gartaro.mobileappkit.utils.AssetsHelper
import com.thoughtworks.xstream.XStream
import com.thoughtworks.xstream.security.NoTypePermission
import com.thoughtworks.xstream.security.NullPermission
import com.thoughtworks.xstream.security.PrimitiveTypePermission
import java.io.IOException

/**
 * The class has only companion functions and keeps no state between calls, so each parse builds
 * its own XStream instance.
 */
class SSL2ProfileImporter {
    companion object {
        const val LOG_TAG = "SSL2ProfileImporter"

        /**
         * Passed to DLMv3Decoder on each decoding path below.
         */
        const val ROOT_NODE_NAME = "DLMFILE"

        fun xmlDLMFileFrom(xmlString: String) : XMLDLMFile? {
            val xstream = XStream()
            // NONE first clears every permission. The following calls then allow only nulls,
            // primitives and the types under the xmlnodes package and its subpackages. XStream
            // rejects any class outside this set while deserializing.
            xstream.addPermission(NoTypePermission.NONE);
            xstream.addPermission(NullPermission.NULL);
            xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
            xstream.allowTypesByWildcard(arrayOf("com.gartaro.mobileappkit.profile.ssl2.xmlnodes.**"))
            // skip XML elements that have no matching field
            xstream.ignoreUnknownElements()
            // Registers the alias annotations of each node class, so that XML element names map to
            // these classes when fromXML reads them.
            xstream.processAnnotations(XMLSSLPreset::class.java)
            xstream.processAnnotations(XMLSSLPresets::class.java)
            xstream.processAnnotations(XMLSSLChannelBeam::class.java)
            xstream.processAnnotations(XMLSSLChannelBeams::class.java)
            xstream.processAnnotations(XMLSSLChannel::class.java)
            xstream.processAnnotations(XMLSSLMode::class.java)
            xstream.processAnnotations(XMLSSLModes::class.java)
            xstream.processAnnotations(XMLSSLPropertiesBeam::class.java)
            xstream.processAnnotations(XMLSSLPropertiesBeams::class.java)
            xstream.processAnnotations(XMLSSLProperties::class.java)
            xstream.processAnnotations(XMLSSLLibrary::class.java)
            xstream.processAnnotations(XMLDLMFile::class.java)
            // Malformed XML, or an element mapped to a type that is not allowed, makes XStream
            // throw here rather than return null.
            val obj: Any = xstream.fromXML(xmlString)
            // A well-formed document whose root maps to some other allowed type gives null instead
            // of a cast failure.
            return (if (obj is XMLDLMFile) obj else null)
        }

        @Throws(IOException::class)
        fun xmlDLMFileFromDecodedAsset(context: Context, decodedAssetFileName: String) : XMLDLMFile? {
            // The asset is read as text and parsed directly, with no decoding step.
            return xmlDLMFileFrom (AssetsHelper.readStringFromAsset(context, decodedAssetFileName))
        }


        @Throws(IOException::class)
        fun xmlDLMStringFromDecodedAsset(context: Context, decodedAssetFileName: String) : String? {
            return AssetsHelper.readStringFromAsset(context, decodedAssetFileName)
        }


        @Throws(IOException::class)
        fun xmlDLMStringFromEncodedAsset(context: Context, encodedAssetFileName: String) : String? {
            // Using use closes the asset stream even if decoding throws.
            return context.assets.open(encodedAssetFileName).use { inputStream ->
                DLMv3Decoder.decodeToString(inputStream, ROOT_NODE_NAME)
            }
        }


        /**
         * The input bytes come back unchanged as the first element. If decoding yields null, the
         * second and third elements are null. The third element is also null when the root is not
         * an XMLDLMFile.
         */
        fun decodeToXML(encodedData: ByteArray)
        : Triple<ByteArray, String?, XMLDLMFile?> {
            // Decode the data into string
            val decodedData = DLMv3Decoder.decodeToString(encodedData, ROOT_NODE_NAME)
            // Convert the string to XMLDLMFile
            val XMLDLMFileValue = if (decodedData != null) xmlDLMFileFrom(decodedData) else null
            // return a triplet
            return Triple(encodedData, decodedData, XMLDLMFileValue)
        }


        // This method is specialized to extract a XMLDLMFile avoiding creating intermediate objects
        // compared to the previous.
        fun xmlDLMFileFromEncodedData(encodedData: ByteArray) : XMLDLMFile? {
            // A null decode result stops here and is returned as null without parsing.
            val xmlString = DLMv3Decoder.decodeToString(encodedData, ROOT_NODE_NAME)
            return if (xmlString != null)
                xmlDLMFileFrom(xmlString)
            else
                return null
        }


        @Throws(IOException::class)
        fun xmlDLMFileFromEncodedAsset(context: Context, encodedAssetFileName: String) : XMLDLMFile? {
            // This reuses the decoding helper above, so the asset stream is already closed before
            // parsing starts.
            val xmlString = xmlDLMStringFromEncodedAsset(context, encodedAssetFileName)
            return if (xmlString != null)
                xmlDLMFileFrom(xmlString)
            else
                return null
        }
    }

}

/*
 * Converts a Project to and from a JSON object by handing each of five keys to an adapter taken
 * from the supplied Moshi. fromJson accepts the keys in any order and skips unknown ones. It
 * rejects explicit nulls for every key except creationDate. It builds the Project from
 * creationDate alone, then overwrites the other four properties only for keys that were present.
 * toJson writes all five keys in one fixed order.
 */
package com.cysavex.remotesdk.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.Date

internal class ProjectJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Project>() {
    /**
     * Index order here must match the when branches in fromJson; selectName returns -1 for any
     * other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("creationDate", "dasuid", "pages",
        "staticIp", "syncStatus")

    /**
     * Typed as nullable, so a JSON null for creationDate is accepted instead of throwing.
     */
    private val nullableDateAdapter: JsonAdapter<Date?> = moshi.adapter(Date::class.java, emptySet(),
        "creationDate")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "dasuid")

    private val mutableListOfPageAdapter: JsonAdapter<MutableList<Page>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Page::class.java), emptySet(),
            "pages")

    private val mutableListOfStringAdapter: JsonAdapter<MutableList<String>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
            "staticIp")

    private val syncStatusAdapter: JsonAdapter<Project.SyncStatus> =
        moshi.adapter(Project.SyncStatus::class.java, emptySet(), "syncStatus")

    /**
     * Filled on the first fromJson call without creationDate; volatile so other threads see it,
     * though concurrent first calls may each look it up.
     */
    @Volatile
    private var constructorRef: Constructor<Project>? = null

    override fun toString(): String = buildString(29) {
            append("GeneratedJsonAdapter(").append("Project").append(')')
        }

    override fun fromJson(reader: JsonReader): Project {
        reader.beginObject()
        // Default-argument mask with every bit set, meaning all parameters are defaulted; bit 0 is
        // the leading String parameter, which is never read from JSON, and bit 1 is creationDate.
        var i = -1
        var creationDate: Date? = null
        var dasuid: String? = null
        var pages: MutableList<Page>? = null
        var staticIp: MutableList<String>? = null
        var syncStatus: Project.SyncStatus? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // Seeing the key at all, even with a null value, clears bit 1: -1 with bit 1
                    // cleared is -3.
                    creationDate = nullableDateAdapter.fromJson(reader)
                    // clear the default bit of the creationDate constructor parameter
                    i = i and (2.inv())
                }
                1 -> {
                    dasuid = stringAdapter.fromJson(reader)
                    // An explicit null throws, while a missing key leaves the local null so
                    // Project's own value survives.
                    if (dasuid == null) throw Util.unexpectedNull("dasuid", "dasuid", reader)
                }
                2 -> {
                    pages = mutableListOfPageAdapter.fromJson(reader)
                    if (pages == null) throw Util.unexpectedNull("pages", "pages", reader)
                }
                3 -> {
                    staticIp = mutableListOfStringAdapter.fromJson(reader)
                    if (staticIp == null) throw Util.unexpectedNull("staticIp", "staticIp", reader)
                }
                4 -> {
                    syncStatus = syncStatusAdapter.fromJson(reader)
                    if (syncStatus == null) throw Util.unexpectedNull("syncStatus", "syncStatus",
                        reader)
                }
            }
        }
        reader.endObject()
        // -3 means creationDate appeared, so the ordinary constructor takes it and the String
        // parameter uses its default; otherwise i is still -1 and the mask-taking constructor
        // defaults both.
        val localInstance = if (i == -3) {
            Project(creationDate = creationDate)
        } else {
            // the synthetic defaults constructor applies the default values marked in the mask
            val localConstructorRef: Constructor<Project> = this.constructorRef
                ?: Project::class.java.getDeclaredConstructor(String::class.java, Date::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it
                }
            localConstructorRef.newInstance(null, creationDate, i, null)
        }

        // Each property keeps the value Project set itself unless its key was read.
        return localInstance.apply {
            this.dasuid = dasuid ?: this.dasuid
            this.pages = pages ?: this.pages
            this.staticIp = staticIp ?: this.staticIp
            this.syncStatus = syncStatus ?: this.syncStatus
        }
    }

    override fun toJson(writer: JsonWriter, value_: Project?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("creationDate")
        nullableDateAdapter.toJson(writer, value_.creationDate)
        writer.name("dasuid")
        stringAdapter.toJson(writer, value_.dasuid)
        writer.name("pages")
        mutableListOfPageAdapter.toJson(writer, value_.pages)
        writer.name("staticIp")
        mutableListOfStringAdapter.toJson(writer, value_.staticIp)
        writer.name("syncStatus")
        syncStatusAdapter.toJson(writer, value_.syncStatus)
        writer.endObject()
    }
}

/*
 * Converts Command objects to and from JSON objects for Moshi. Keys are matched through a
 * precompiled Options table whose indexes select the branch in fromJson. Three delegate adapters
 * are built once from the Moshi instance: one for Int shared by id, value and page, one for
 * TriggerType, and one for String shared by scene and area. fromJson gathers each field into a
 * nullable local and builds the Command only after the whole object is read, while toJson writes
 * the six keys back in a fixed order.
 */
package com.cysavex.remotesdk.models

import com.cysavex.remotesdk.commands.TriggerType
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CommandJsonAdapter(moshi: Moshi) : JsonAdapter<Command>() {
    /**
     * The order matters because selectName returns the position of the matched name, from 0 for id
     * to 5 for page, and fromJson's branches use those numbers.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id",
            "value",
            "trigger_type",
            "scene",
            "area",
            "page")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
            emptySet(), "id")

    private val triggerTypeAdapter: JsonAdapter<TriggerType> =
            moshi.adapter(TriggerType::class.java, emptySet(), "triggerType")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "scene")

    @ExperimentalStdlibApi
    override fun toString(): String = buildString(29) {
        append("GeneratedJsonAdapter(").append("Command").append(')')
    }

    override fun fromJson(reader: JsonReader): Command {
        var id: Int? = null
        var value_: Int? = null
        var triggerType: TriggerType? = null
        var scene: String? = null
        var area: String? = null
        var page: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // If a key appears twice, the later value overwrites the earlier one.
            when (reader.selectName(options)) {
                // An explicit JSON null throws through unexpectedNull, because no Command field
                // accepts null.
                0 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                        reader)
                1 -> value_ = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("value__",
                        "value", reader)
                2 -> triggerType = triggerTypeAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("triggerType", "trigger_type", reader)
                3 -> scene = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("scene",
                        "scene", reader)
                4 -> area = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("area",
                        "area", reader)
                5 -> page = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("page", "page",
                        reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Absent keys are only caught here, so an object without "page" is read to its end and
        // then throws through missingProperty.
        return Command(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                value = value_ ?: throw Util.missingProperty("value__", "value", reader),
                triggerType = triggerType ?: throw Util.missingProperty("triggerType",
                        "trigger_type", reader),
                scene = scene ?: throw Util.missingProperty("scene", "scene", reader),
                area = area ?: throw Util.missingProperty("area", "area", reader),
                page = page ?: throw Util.missingProperty("page", "page", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: Command?) {
        if (value_ == null) {
            // Null is refused here, and wrapping the adapter with nullSafe() writes JSON null
            // instead.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value_.id)
        writer.name("value")
        intAdapter.toJson(writer, value_.value)
        writer.name("trigger_type")
        triggerTypeAdapter.toJson(writer, value_.triggerType)
        writer.name("scene")
        stringAdapter.toJson(writer, value_.scene)
        writer.name("area")
        stringAdapter.toJson(writer, value_.area)
        writer.name("page")
        intAdapter.toJson(writer, value_.page)
        writer.endObject()
    }
}

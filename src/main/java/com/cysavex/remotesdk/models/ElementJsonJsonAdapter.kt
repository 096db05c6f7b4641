/*
 * Converts ElementJson objects to and from JSON objects through Moshi, mapping mostly snake_case
 * keys to constructor parameters. The constructor builds delegate adapters from the supplied Moshi
 * instance. fromJson and toJson share those delegates and the options table, whose order fixes the
 * index selectName returns for each key. fromJson reads keys in any order into local variables and
 * records in a bitmask which defaulted keys it saw. It then builds the object either through the
 * primary constructor or through a reflectively found synthetic constructor that fills in
 * defaults, while toJson names every property in table order.
 */
package com.cysavex.remotesdk.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Apart from the cached constructor, every field is assigned once in init, so one instance serves
 * any number of reads and writes.
 */
class ElementJsonJsonAdapter(moshi: Moshi) :
    JsonAdapter<ElementJson>() {
    /**
     * Key table in the same order as the when branches in fromJson: position 0 is "id" and
     * position 23 is "isPercent". Inserting or reordering a key shifts every branch index after
     * it.
     */
    private val options: JsonReader.Options
    private val intAdapter: JsonAdapter<Int>
    private val typeElementAdapter: JsonAdapter<Element.TypeElement>
    private val stringAdapter: JsonAdapter<String>
    private val nullableStringAdapter: JsonAdapter<String?>
    private val nullableBooleanAdapter: JsonAdapter<Boolean?>
    /**
     * Reads a JSON array of numbers into an IntArray, and accepts null.
     */
    private val nullableIntArrayAdapter: JsonAdapter<IntArray?>
    private val nullableIntAdapter: JsonAdapter<Int?>
    private val nullableListOfStringAdapter: JsonAdapter<List<String>?>

    @Volatile
    private var constructorRef: Constructor<ElementJson>? = null

    init {
        options = JsonReader.Options.of(
            "id",
            "element_type",
            "x",
            "y",
            "width",
            "height",
            "value",
            "title",
            "color_element",
            "trigger_type",
            "area",
            "scene",
            "is_clicked",
            "is_flash_mode",
            "is_horizontal",
            "values",
            "fader_per_bank",
            "faderPerBank",
            "nb_of_banks",
            "colors",
            "min_value",
            "max_value",
            "imageData",
            "isPercent",
        )
        // Shared by id, x, y, width, height and value, all of which are non-null Int properties.
        intAdapter = moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "id")
        typeElementAdapter = moshi.adapter(
            Element.TypeElement::class.java,
            emptySet(), "type"
        )
        // Shared by title, trigger_type, area and scene; fromJson turns a JSON null for any of
        // these into an error.
        stringAdapter = moshi.adapter(String::class.java, emptySet(), "title")
        // Shared by color_element and imageData, which both accept null.
        nullableStringAdapter = moshi.adapter(String::class.java, emptySet(), "colorElement")
        nullableBooleanAdapter = moshi.adapter(Boolean::class.javaObjectType, emptySet(), "isClicked")
        nullableIntArrayAdapter = moshi.adapter(IntArray::class.java, emptySet(), "values")
        // Shared by fader_per_bank, faderPerBank, nb_of_banks, min_value and max_value.
        nullableIntAdapter = moshi.adapter(Int::class.javaObjectType, emptySet(), "faderPerBank")
        // List<String> is requested as a parameterized java.util.List type, because a plain class
        // literal loses the String type argument.
        nullableListOfStringAdapter = moshi.adapter(
            Types.newParameterizedType(
                MutableList::class.java, String::class.java
            ), emptySet(), "colors"
        )
    }

    /**
     * Capacity 33 is the exact length of the result: 21 characters for "GeneratedJsonAdapter(", 11
     * for "ElementJson" and 1 for the closing parenthesis.
     */
    override fun toString(): String =
        buildString(33) {
            append("GeneratedJsonAdapter(").append("ElementJson").append(')')
        }


    /**
     * Reads one JSON object. For keys 0 to 7 an explicit null throws unexpectedNull inside the
     * loop, and an absent key throws missingProperty when the object is built. Keys 8 to 23 may be
     * absent; each one read clears bit n of mask0, where n is its position in both the key table
     * and the constructor argument list.
     */
    override fun fromJson(reader: JsonReader): ElementJson {
        var id: Int? = null
        var type: Element.TypeElement? = null
        var x: Int? = null
        var y: Int? = null
        var width: Int? = null
        var height: Int? = null
        var value_: Int? = null
        var title: String? = null
        var colorElement: String? = null
        var triggerType: String? = null
        var area: String? = null
        var scene: String? = null
        var isClicked: Boolean? = null
        var isFlashMode: Boolean? = null
        var isHorizontal: Boolean? = null
        var values: IntArray? = null
        var faderPerBank: Int? = null
        var oldFaderPerBank: Int? = null
        var nbBanks: Int? = null
        var colors: List<String>? = null
        var minValue: Int? = null
        var maxValue: Int? = null
        var imageData: String? = null
        var isPercent: Boolean? = null
        // Starts with all 32 bits set; a bit still set at positions 8 to 23 means that property
        // was not seen. Example: an object with the required keys plus only area leaves every bit
        // set except 0x400, giving 0xFFFFFBFF.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            // A key read twice overwrites the earlier value; its bit is already clear, so the mask
            // does not change.
            when (reader.selectName(options)) {
                0 -> id = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> type = typeElementAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("type", "element_type", reader)
                2 -> x = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("x", "x", reader)
                3 -> y = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("y", "y", reader)
                4 -> width = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("width", "width", reader)
                5 -> height = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("height", "height", reader)
                6 -> value_ = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("value__", "value", reader)
                7 -> title = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("title", "title", reader)
                8 -> {
                    colorElement = nullableStringAdapter.fromJson(reader)
                    // The bit is cleared even when the value read is null, so an explicit null
                    // gives the property null rather than its declared default.
                    mask0 = mask0 and 0xfffffeff.toInt() // inv(0x00000100)
                }
                9 -> {
                    // Unlike color_element, this defaulted key rejects null, so a present
                    // trigger_type is never null. The fast path below relies on that for its !!,
                    // and the same holds for area and scene.
                    triggerType = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("triggerType", "trigger_type", reader)
                    mask0 = mask0 and 0xfffffdff.toInt() // inv(0x00000200)
                }
                10 -> {
                    area = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("area", "area", reader)
                    mask0 = mask0 and 0xfffffbff.toInt() // inv(0x00000400)
                }
                11 -> {
                    scene = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("scene", "scene", reader)
                    mask0 = mask0 and 0xfffff7ff.toInt() // inv(0x00000800)
                }
                12 -> {
                    isClicked = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffefff.toInt() // inv(0x00001000)
                }
                13 -> {
                    isFlashMode = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffdfff.toInt() // inv(0x00002000)
                }
                14 -> {
                    isHorizontal = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffbfff.toInt() // inv(0x00004000)
                }
                15 -> {
                    values = nullableIntArrayAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffff7fff.toInt() // inv(0x00008000)
                }
                16 -> {
                    faderPerBank = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffeffff.toInt() // inv(0x00010000)
                }
                17 -> {
                    // fader_per_bank fills faderPerBank, while the camelCase faderPerBank key
                    // fills the separate oldFaderPerBank property. Both are kept and both are
                    // written back by toJson.
                    oldFaderPerBank = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffdffff.toInt() // inv(0x00020000)
                }
                18 -> {
                    nbBanks = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffbffff.toInt() // inv(0x00040000)
                }
                19 -> {
                    colors = nullableListOfStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfff7ffff.toInt() // inv(0x00080000)
                }
                20 -> {
                    minValue = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffefffff.toInt() // inv(0x00100000)
                }
                21 -> {
                    maxValue = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffdfffff.toInt() // inv(0x00200000)
                }
                22 -> {
                    imageData = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffbfffff.toInt() // inv(0x00400000)
                }
                23 -> {
                    isPercent = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xff7fffff.toInt() // inv(0x00800000)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping the value as well as the name leaves the reader positioned at the
                    // next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        /* All properties with defaults were present: use the primary constructor. */
        if (mask0 == -0xffff01 /* == 0xFF0000FF */) {
            // Reached only when all 16 defaulted keys were present, leaving exactly the untouched
            // bits 0 to 7 and 24 to 31 set (0xFF0000FF). No default is needed, so the ordinary
            // constructor is called without reflection. The !! on triggerType, area and scene
            // cannot fail here, because each bit is cleared only after a non-null read.
            return ElementJson(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                type = type
                    ?: throw Util.missingProperty("type", "element_type", reader),
                x = x ?: throw Util.missingProperty("x", "x", reader),
                y = y ?: throw Util.missingProperty("y", "y", reader),
                width = width ?: throw Util.missingProperty("width", "width", reader),
                height = height ?: throw Util.missingProperty("height", "height", reader),
                value = value_ ?: throw Util.missingProperty("value__", "value", reader),
                title = title ?: throw Util.missingProperty("title", "title", reader),
                colorElement = colorElement,
                triggerType = triggerType!!,
                area = area!!,
                scene = scene!!,
                isClicked = isClicked,
                isFlashMode = isFlashMode,
                isHorizontal = isHorizontal,
                values = values,
                faderPerBank = faderPerBank,
                oldFaderPerBank = oldFaderPerBank,
                nbBanks = nbBanks,
                colors = colors,
                minValue = minValue,
                maxValue = maxValue,
                imageData = imageData,
                isPercent = isPercent
            )
        }

        /* Fallback: synthetic defaults constructor with DefaultConstructorMarker. */
        var localCtor = constructorRef
        if (localCtor == null) {
            // Parameter types must match the synthetic constructor exactly: the 24 property types
            // in declaration order, then a primitive int for the mask, then the marker class.
            // List<String> appears as MutableList::class.java because both map to java.util.List.
            localCtor = ElementJson::class.java.getDeclaredConstructor(
                Int::class.javaPrimitiveType,
                Element.TypeElement::class.java,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                Boolean::class.javaObjectType,
                Boolean::class.javaObjectType,
                Boolean::class.javaObjectType,
                IntArray::class.java,
                Int::class.javaObjectType,
                Int::class.javaObjectType,
                Int::class.javaObjectType,
                MutableList::class.java,
                Int::class.javaObjectType,
                Int::class.javaObjectType,
                String::class.java,
                Boolean::class.javaObjectType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            )
            this.constructorRef = localCtor
        }

        val args: Array<Any?> = arrayOfNulls(26)   // 24 parameters + mask + marker

        // Fills the arguments in constructor order. Required values are still checked for absence,
        // while absent defaulted values go in as null placeholders for the constructor to replace.
        run {
            var index = 0
            args[index++] = id
                ?: throw Util.missingProperty("id", "id", reader)
            args[index++] = type
                ?: throw Util.missingProperty("type", "element_type", reader)
            args[index++] = x
                ?: throw Util.missingProperty("x", "x", reader)
            args[index++] = y
                ?: throw Util.missingProperty("y", "y", reader)
            args[index++] = width
                ?: throw Util.missingProperty("width", "width", reader)
            args[index++] = height
                ?: throw Util.missingProperty("height", "height", reader)
            args[index++] = value_
                ?: throw Util.missingProperty("value__", "value", reader)
            args[index++] = title
                ?: throw Util.missingProperty("title", "title", reader)
            args[index++] = colorElement
            args[index++] = triggerType
            args[index++] = area
            args[index++] = scene
            args[index++] = isClicked
            args[index++] = isFlashMode
            args[index++] = isHorizontal
            args[index++] = values
            args[index++] = faderPerBank
            args[index++] = oldFaderPerBank
            args[index++] = nbBanks
            args[index++] = colors
            args[index++] = minValue
            args[index++] = maxValue
            args[index++] = imageData
            args[index++] = isPercent
            // For each bit still set, the synthetic constructor uses the declared default instead
            // of the passed value. With the 0xFFFFFBFF example, every defaulted property except
            // area gets its default.
            args[index++] = mask0
            args[index] = null  // DefaultConstructorMarker
        }

        // Reflection wraps any exception thrown inside the constructor in
        // InvocationTargetException.
        return localCtor.newInstance(*args)
    }

    /**
     * Writes one JSON object with keys in the same order as the options table. A null argument
     * throws instead of producing JSON null.
     */
    override fun toJson(writer: JsonWriter, value_: ElementJson?) {
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value_.id)
        writer.name("element_type")
        typeElementAdapter.toJson(writer, value_.type)
        writer.name("x")
        intAdapter.toJson(writer, value_.x)
        writer.name("y")
        intAdapter.toJson(writer, value_.y)
        writer.name("width")
        intAdapter.toJson(writer, value_.width)
        writer.name("height")
        intAdapter.toJson(writer, value_.height)
        writer.name("value")
        intAdapter.toJson(writer, value_.value)
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        writer.name("color_element")
        // Whether a null property appears as the key with null or is left out depends on the
        // writer's serializeNulls setting.
        nullableStringAdapter.toJson(writer, value_.colorElement)
        writer.name("trigger_type")
        stringAdapter.toJson(writer, value_.triggerType)
        writer.name("area")
        stringAdapter.toJson(writer, value_.area)
        writer.name("scene")
        stringAdapter.toJson(writer, value_.scene)
        writer.name("is_clicked")
        nullableBooleanAdapter.toJson(writer, value_.isClicked)
        writer.name("is_flash_mode")
        nullableBooleanAdapter.toJson(writer, value_.isFlashMode)
        writer.name("is_horizontal")
        nullableBooleanAdapter.toJson(writer, value_.isHorizontal)
        writer.name("values")
        nullableIntArrayAdapter.toJson(writer, value_.values)
        // Both bank keys are written from two different properties, so a round trip through
        // fromJson keeps faderPerBank and oldFaderPerBank apart.
        writer.name("fader_per_bank")
        nullableIntAdapter.toJson(writer, value_.faderPerBank)
        writer.name("faderPerBank")
        nullableIntAdapter.toJson(writer, value_.oldFaderPerBank)
        writer.name("nb_of_banks")
        nullableIntAdapter.toJson(writer, value_.nbBanks)
        writer.name("colors")
        nullableListOfStringAdapter.toJson(writer, value_.colors)
        writer.name("min_value")
        nullableIntAdapter.toJson(writer, value_.minValue)
        writer.name("max_value")
        nullableIntAdapter.toJson(writer, value_.maxValue)
        writer.name("imageData")
        nullableStringAdapter.toJson(writer, value_.imageData)
        writer.name("isPercent")
        nullableBooleanAdapter.toJson(writer, value_.isPercent)
        writer.endObject()
    }
}

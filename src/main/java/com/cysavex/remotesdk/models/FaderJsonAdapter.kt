/*
 * Converts Fader objects to and from JSON objects through Moshi. Field names are matched through
 * `options`, and each value is read by a delegate adapter for its type. Three constructor
 * parameters with defaults are tracked in a bit mask. When all three are present, Fader is built
 * directly. Otherwise a cached synthetic constructor is called reflectively so that Kotlin fills
 * in the missing defaults. Four mutable properties are then assigned after construction, but only
 * if their keys appeared.
 */
package com.cysavex.remotesdk.models

import com.cysavex.remotesdk.commands.TriggerType
import com.cysavex.remotesdk.models.Element.TypeElement
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class FaderJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Fader>() {
  /**
   * The position of each name here is the index that selectName returns in fromJson, so the order
   * must match the when branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id",
      "x",
      "y",
      "width",
      "height",
      "value",
      "title",
      "triggerType",
      "type",
      "isHorizontal",
      "area",
      "colorElement",
      "scene")

  /**
   * One delegate serves every Int field. The "id" name passed here only labels error messages, and
   * the same holds for the other delegates.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "title")

  private val triggerTypeAdapter: JsonAdapter<TriggerType> =
      moshi.adapter(TriggerType::class.java, emptySet(), "triggerType")

  private val typeElementAdapter: JsonAdapter<TypeElement> =
      moshi.adapter(TypeElement::class.java, emptySet(), "type")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "isHorizontal")

  /**
   * Caches the reflective constructor after its first lookup. Two threads may both look it up, and
   * whichever result is stored last is kept.
   */
  @Volatile
  private var constructorRef: Constructor<Fader>? = null

  override fun toString(): String = "GeneratedJsonAdapter(Fader)"

  override fun fromJson(reader: JsonReader): Fader {
    var id: Int? = null
    var x: Int? = null
    var y: Int? = null
    var width: Int? = null
    var height: Int? = null
    var value: Int? = null
    var title: String? = null
    var triggerType: TriggerType? = null
    var type: TypeElement? = null
    var isHorizontal: Boolean? = null
    var area: String? = null
    var colorElement: String? = null
    var scene: String? = null
    // Starts with every bit set. A set bit tells the synthetic constructor to use the default for
    // that parameter. Title, triggerType and type clear bits 6, 7 and 8 when they are read.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // A JSON null for any known key throws through unexpectedNull rather than being kept as
      // null. Keys not in options return -1.
      when (reader.selectName(options)) {
        0 -> {
          id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        }
        1 -> {
          x = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("x", "x", reader)
        }
        2 -> {
          y = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("y", "y", reader)
        }
        3 -> {
          width = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("width", "width",
              reader)
        }
        4 -> {
          height = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("height", "height",
              reader)
        }
        5 ->{
          value = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("value__", "value",
              reader)
        }
        6 -> {
          title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title",
              reader)
           // Clears bit 6 (0x40), marking title as supplied.
           mask0 = mask0 and 0x40.inv()
        }
        7 -> {
          triggerType = triggerTypeAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("triggerType", "triggerType", reader)
          mask0 = mask0 and 0x80.inv()
        }
        8 -> {
          type = typeElementAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("type", "type", reader)
          mask0 = mask0 and 0x100.inv()
        }
        // The last four keys set no mask bit because they are not constructor parameters and are
        // applied after construction.
        9 -> {
          isHorizontal = booleanAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("isHorizontal", "isHorizontal", reader)
        }
        10 -> {
          area = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("area", "area", reader)
        }
        11 -> {
          colorElement = stringAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("colorElement", "colorElement", reader)
        }
        12 -> {
          scene = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("scene", "scene",
              reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffe3f equals -1 with 0x1c0 (0x40 | 0x80 | 0x100) cleared. It matches only when title,
    // triggerType and type were all read. For example, with type missing the mask is 0xffffff3f,
    // which takes the reflective branch.
    if (mask0 == 0xfffffe3f.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      // Note that while TypeElement is not marked nullable, Java null values can still end up here

      @Suppress("UNCHECKED_CAST")
      val fader = Fader(
          id ?: throw Util.missingProperty("id", "id", reader),
          x ?: throw Util.missingProperty("x", "x", reader),
          y ?: throw Util.missingProperty("y", "y", reader),
          width ?: throw Util.missingProperty("width", "width", reader),
          height ?: throw Util.missingProperty("height", "height", reader),
          value ?: throw Util.missingProperty("value__", "value", reader),
          title as kotlin.String,
          triggerType as com.cysavex.remotesdk.commands.TriggerType,
          type as com.cysavex.remotesdk.models.Element.TypeElement
      )
      // Each of these four properties keeps the value Fader gave it unless its key was present in
      // the JSON.
      isHorizontal?.let {
        fader.isHorizontal = it
      }
      area?.let {
        fader.area = it
      }
      colorElement?.let {
        fader.colorElement = it
      }
      scene?.let {
        fader.scene = it
      }
      return fader
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("DEPRECATION")
      val localConstructor = this.constructorRef ?:
          Fader::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          String::class.java, TriggerType::class.java, TypeElement::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
            // The parameter list is six ints, String, TriggerType, TypeElement, the Int mask and
            // the marker, in that order. It must match the synthetic constructor or the lookup
            // throws.
            this.constructorRef = it}
      // A missing required Int still throws missingProperty. Absent title, triggerType or type are
      // passed as null, and their still-set mask bits make the constructor substitute the
      // defaults. The trailing null fills the marker parameter.
      val fader = localConstructor.newInstance(
          id ?: throw Util.missingProperty("id", "id", reader),
          x ?: throw Util.missingProperty("x", "x", reader),
          y ?: throw Util.missingProperty("y", "y", reader),
          width ?: throw Util.missingProperty("width", "width", reader),
          height ?: throw Util.missingProperty("height", "height", reader),
          value ?: throw Util.missingProperty("value__", "value", reader),
          title,
          triggerType,
          type,
          mask0,
          null
      )
      isHorizontal?.let {
        fader.isHorizontal = it
      }
      area?.let {
        fader.area = it
      }
      colorElement?.let {
        fader.colorElement = it
      }
      scene?.let {
        fader.scene = it
      }
      return fader
    }
  }

  /**
   * Writes every property under a fixed key in a fixed order. A null Fader is rejected, so callers
   * need nullSafe() for nullable values.
   */
  override fun toJson(writer: JsonWriter, value_: Fader?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value_.id)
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
    writer.name("triggerType")
    triggerTypeAdapter.toJson(writer, value_.triggerType)
    writer.name("type")
    typeElementAdapter.toJson(writer, value_.type)
    writer.name("isHorizontal")
    booleanAdapter.toJson(writer, value_.isHorizontal)
    writer.name("area")
    stringAdapter.toJson(writer, value_.area)
    writer.name("colorElement")
    stringAdapter.toJson(writer, value_.colorElement)
    writer.name("scene")
    stringAdapter.toJson(writer, value_.scene)
    writer.endObject()
  }
}

/*
 * Converts between the flat ElementJson form and the typed Element subclasses, acting as a Moshi
 * adapter pair. fromJson picks a subclass by type, copies its specific fields with defaults, and
 * calls setCommonAttributes. That call first runs the legacy migration, which can rewrite the
 * ElementJson itself (colors, faderPerBank), so it must run before any code that reads those
 * fields. It then renames area-based triggers and areas to their zone names. toJson flattens the
 * element back and writes gradient colors as "#RRGGBB" strings without alpha.
 */
package com.cysavex.remotesdk.models

import android.graphics.Color
import android.util.Log
import com.cysavex.remotesdk.commands.TriggerType
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class ElementAdapter {
    /**
     * Builds the subclass matching elementJson.type. Unknown types become a plain Element that
     * keeps the type value. Every branch ends up calling setCommonAttributes.
     */
    @FromJson
    fun fromJson(elementJson: ElementJson): Element {
        return when (elementJson.type) {
            Element.TypeElement.BUTTON -> {
                Button(
                    elementJson.id,
                    elementJson.x,
                    elementJson.y,
                    elementJson.width,
                    elementJson.height,
                    elementJson.value,
                    elementJson.title
                ).apply {
                    // A missing flag means flash mode is on and the button is not clicked.
                    this.isFlashMode = elementJson.isFlashMode ?: true
                    this.isClicked = elementJson.isClicked ?: false
                    setCommonAttributes(this, elementJson)
                }
            }
            Element.TypeElement.FADER -> {
                Fader(
                    elementJson.id,
                    elementJson.x,
                    elementJson.y,
                    elementJson.width,
                    elementJson.height,
                    elementJson.value,
                    elementJson.title
                ).apply {
                    this.isHorizontal = elementJson.isHorizontal ?: true
                    setCommonAttributes(this, elementJson)
                }
            }
            Element.TypeElement.FADER_COLLECTION -> {
                FaderCollection(
                    elementJson.id,
                    elementJson.x,
                    elementJson.y,
                    elementJson.width,
                    elementJson.height,
                    elementJson.value,
                    elementJson.title
                ).apply {
                    // Runs before faderPerBank is read, because the legacy migration may copy
                    // oldFaderPerBank into elementJson.faderPerBank. A missing value defaults to 8
                    // banks of 8 faders.
                    setCommonAttributes(this, elementJson)
                    this.nbBanks = elementJson.nbBanks ?: 8
                    this.faderPerBank = elementJson.faderPerBank ?: 8
                    this.isPercent = elementJson.isPercent ?: false
                }
            }
            Element.TypeElement.GRADIENT_FADER -> {
                GradientFader(
                    elementJson.id,
                    elementJson.x,
                    elementJson.y,
                    elementJson.width,
                    elementJson.height,
                    elementJson.value,
                    elementJson.title
                ).apply {
                    // Runs first so that colors in the old integer format are already converted to hex strings
                    setCommonAttributes(this, elementJson)

                    // The array has one slot per color string. A string without a leading '#' gets
                    // one added, so "ff0000" is parsed as "#ff0000". Color.parseColor gives a
                    // six-digit hex full alpha.
                    this.colors = IntArray(elementJson.colors?.size ?: 0)
                    var i = 0
                    elementJson?.colors?.let {
                        it.forEach { color ->
                            if (color.first() != '#') {
                                this.colors[i++] = Color.parseColor("#$color")
                            } else {
                                this.colors[i++] = Color.parseColor(color)
                            }
                        }
                    }
                }
            }
            Element.TypeElement.NUMBER_SELECTOR -> {
                NumberSelector(
                    elementJson.id,
                    elementJson.x,
                    elementJson.y,
                    elementJson.width,
                    elementJson.height,
                    elementJson.value,
                    elementJson.title
                ).apply {
                    // When the JSON has no bounds, the range defaults to 0..2000.
                    this.minValue = elementJson.minValue ?: 0
                    this.maxValue = elementJson.maxValue ?: 2000
                    setCommonAttributes(this, elementJson)
                }
            }
            Element.TypeElement.IMAGE -> {
                ImageElement(
                    elementJson.id,
                    elementJson.x,
                    elementJson.y,
                    elementJson.width,
                    elementJson.height,
                    elementJson.value,
                    elementJson.title
                ).apply {
                    // The image data is copied as is and may be null.
                    this.imageData = elementJson.imageData
                    setCommonAttributes(this, elementJson)
                }
            }
            else -> {
                Element(
                    elementJson.id,
                    elementJson.type,
                    elementJson.x,
                    elementJson.y,
                    elementJson.width,
                    elementJson.height,
                    elementJson.value,
                    elementJson.title
                ).apply {
                    setCommonAttributes(this, elementJson)
                }
            }
        }
    }

    /**
     * Copies the fields shared by every element type and then brings legacy values up to date.
     * colorElement falls back to an empty string when it is absent.
     */
    private fun setCommonAttributes(element: Element, elementJson: ElementJson) {
        element.apply {
            this.scene = elementJson.scene
            this.area = elementJson.area
            this.colorElement = elementJson.colorElement ?: ""

            // Runs before the renames below. A letter area is turned into its index here, while
            // "Selected Area" is left for the rename below.
            getTriggerTypeAdaptorFromOldJson(elementJson, this)

            Log.i("FromJson", this.area)

            // Legacy area trigger types are mapped to their zone equivalents. With enum constants,
            // === compares the single instances.
            if (triggerType === TriggerType.SELECT_AREA) {
                this.triggerType = TriggerType.SELECT_ZONE
            }
            if (triggerType === TriggerType.AREA_NUMBER) {
                this.triggerType = TriggerType.ZONE_NUMBER
            }
            if (this.area == "Selected Area") {
                this.area = "Selected Zone"
            }
        }
    }

    /**
     * Handles JSON written in the older format. A letter area becomes its zero-based index, for
     * example "C" gives 'C' - 'A' = 2, stored as "2". Numeric areas, empty areas and the two
     * "Selected" values are left unchanged.
     */
    private fun getTriggerTypeAdaptorFromOldJson(elementJson: ElementJson, element: Element) {
        var triggerType: TriggerType? = null
        val newPage = elementJson.area == "Selected Zone" || elementJson.area == "Selected Area"
        // An area given as a letter is turned into its zero-based index ('A' -> 0)
        if (!newPage && elementJson.area.toIntOrNull() == null && elementJson.area != "") {
            element.area = "${(elementJson.area.toCharArray()[0] - 'A')}"
        }
        // A linear search over all TriggerType values for one whose stringType matches. A match
        // marks the JSON as current format. No match takes the legacy branch, and the element's
        // triggerType is then not assigned here.
        for (enum in TriggerType.values()) {
            if (enum.stringType == elementJson.triggerType) {
                triggerType = enum
                break
            }
        }
        if (triggerType != null) {
            element.triggerType = TriggerType.fromString(elementJson.triggerType)
        } else {
            if (elementJson.type == Element.TypeElement.GRADIENT_FADER) {
                // Colors stored as decimal ARGB integers become "#RRGGBB" strings
                val colors = mutableListOf<String>()
                elementJson.colors?.let {
                    it.forEach { color ->
                        colors.add("#" + String.format("%08x", Integer.parseInt(color)).substring(2))
                    }
                }
                // Replaces the list on the ElementJson itself, so the GradientFader branch of
                // fromJson then parses hex strings.
                elementJson.colors = colors
            }
            // The old faderPerBank field, when present, wins over the current one.
            if (elementJson.oldFaderPerBank != null) {
                elementJson.faderPerBank = elementJson.oldFaderPerBank
            }

        }
    }

    /**
     * Writes the shared fields and then the fields specific to each subclass. The casts depend on
     * element.type matching the element's actual class.
     */
    @ToJson
    fun toJson(element: Element): ElementJson {
        return ElementJson(
            id = element.id,
            type = element.type,
            x = element.x,
            y = element.y,
            width = element.width,
            height = element.height,
            value = element.value,
            title = element.title
        ).apply {
            this.area = element.area
            this.colorElement = element.colorElement
            this.scene = element.scene
            // The trigger type is stored by its stringType, the same key fromJson matches on.
            this.triggerType = element.triggerType.stringType

            when (element.type) {
                Element.TypeElement.FADER -> {
                    with(element as Fader) {
                        this@apply.isHorizontal = this.isHorizontal
                        // Faders always report a fixed 0..255 range, whatever the element holds.
                        this@apply.minValue = 0
                        this@apply.maxValue = 255
                    }
                }
                Element.TypeElement.NUMBER_SELECTOR -> {
                    // Number selectors keep their own bounds, so the range read by fromJson comes
                    // back unchanged.
                    with(element as NumberSelector) {
                        this@apply.minValue = this.minValue
                        this@apply.maxValue = this.maxValue
                    }
                }
                Element.TypeElement.IMAGE -> {
                    with(element as ImageElement) {
                        this@apply.imageData = this.imageData
                    }
                }
                Element.TypeElement.GRADIENT_FADER -> {
                    with(element as GradientFader) {
                        val colors = mutableListOf<String>()

                        // Alpha bytes are dropped, leaving "#RRGGBB"
                        this.colors.forEach { color ->
                            val originStr = String.format("%08x", color)
                            val onlyColor = originStr.substring(2)

                            colors.add("#$onlyColor")
                        }

                        this@apply.colors = colors
                    }
                }
                Element.TypeElement.FADER_COLLECTION -> {
                    with(element as FaderCollection) {
                        this@apply.apply {
                            this.nbBanks = element.nbBanks
                            this.faderPerBank = element.faderPerBank
                            // Written as a zero-filled array of nbBanks * faderPerBank entries,
                            // for example 8 * 8 = 64. The range is fixed at 0..255.
                            this.values = IntArray(element.faderPerBank * element.nbBanks)
                            this.minValue = 0
                            this.maxValue = 255
                            this.isPercent = element.isPercent
                        }
                    }
                }
                Element.TypeElement.BUTTON -> {
                    with(element as Button) {
                        this@apply.apply {
                            // Both button flags are written out, so reading them back does not
                            // fall to the defaults in fromJson.
                            this.isFlashMode = element.isFlashMode
                            this.isClicked = element.isClicked
                        }
                    }
                }
                else -> {

                }
            }
        }

    }
}

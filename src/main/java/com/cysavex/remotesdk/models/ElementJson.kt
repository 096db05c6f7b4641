/*
 * Holds one element's JSON record for Moshi: the id, the Element.TypeElement type, position, size,
 * value and title are required, while the rest are optional settings that default to null or an
 * empty string when their keys are absent. The keys "fader_per_bank" and "faderPerBank" are read
 * into two separate properties, so callers must check both.
 */
package com.cysavex.remotesdk.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Moshi generates this adapter at compile time. If a JSON object lacks any parameter that has no
 * default, from id through title, parsing throws instead of filling in a value.
 */
@JsonClass(generateAdapter = true)
data class ElementJson (
        var id : Int,
        @Json(name = "element_type") var type : Element.TypeElement,
        var x : Int,
        var y : Int,
        var width : Int,
        var height : Int,
        var value : Int,
        var title : String,
        @Json(name ="color_element") var colorElement : String? = null,

        @Json(name="trigger_type") var triggerType : String =  "",
        var area : String = "",
        var scene : String = "",
        @Json(name="is_clicked")var isClicked : Boolean? = null,

        @Json(name = "is_flash_mode") var isFlashMode : Boolean? = null,
        @Json(name = "is_horizontal") var isHorizontal : Boolean? = null,
        var values : IntArray? = null,
        @Json(name = "fader_per_bank") var faderPerBank : Int? = null,
        @Json(name = "faderPerBank") var oldFaderPerBank : Int? = null,
        @Json(name = "nb_of_banks") var nbBanks : Int? = null,
        var colors : List<String>? = null,
        @Json(name = "min_value") var minValue : Int? = null,
        @Json(name = "max_value") var maxValue : Int? = null,
        @Json(name = "imageData") var imageData : String? = null,
        var isPercent : Boolean? = null,
)

package com.cysavex.graphicsremotesdk.colorWheel

interface ColorPickerListener {

    /**
     * indexSelector is the selector's position in the picker's selector list.
     */
    fun onColorSelected(colorEnvelope: ColorEnvelope, indexSelector: Int)
}

package com.cysavex.graphicsremotesdk.colorSwatch

interface ColorsSwatchListener {

    /**
     * position is the index of the clicked colour in the swatch.
     */
    fun onColorClick(position: Int)
}

package com.cysavex.graphicsremotesdk.faderCollection

interface FaderCollectionListener {

    /**
     * indexFader is the 1-based index of the fader on its bank page.
     */
    fun onValueChange(indexFader: Int, value: Int)
}

package com.cysavex.graphicsremotesdk

/**
 * Receives the values that the user sets on an element view.
 */
interface ElementViewListener {

    fun onValueUpdated(newValue: Int, element: ElementView)

    /**
     * indexFader is the fader's index over all banks of the collection.
     */
    fun onValueUpdatedFaderCollection(newValue: Int, indexFader: Int, element: ElementView)
}

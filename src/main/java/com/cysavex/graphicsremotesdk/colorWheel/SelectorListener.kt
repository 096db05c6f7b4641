/*
 * Callbacks reporting that a Selector was selected, optionally at x and y, or that it was moved to
 * a point or to the centre.
 */
package com.cysavex.graphicsremotesdk.colorWheel

interface SelectorListener {

    fun onSelect(selector: Selector)

    fun onSelect(selector: Selector, x: Int, y: Int)

    fun onMove(selector: Selector, x: Int, y: Int)

    fun onMoveCenter(selector: Selector)
}

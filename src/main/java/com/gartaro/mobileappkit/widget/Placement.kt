package com.gartaro.mobileappkit.widget

import android.graphics.Point
import android.view.View

/** Indicates the screen point an object is laid out by.
 */
class Placement private constructor(
    val horizontally: Horizontally,
    val vertically: Vertically
) {

    companion object {
        val ABOVE_TO_LEFT = Placement(Horizontally.TO_LEFT, Vertically.ABOVE)
        val ABOVE_CENTERED = Placement(Horizontally.CENTERED, Vertically.ABOVE)
        val ABOVE_TO_RIGHT = Placement(Horizontally.TO_RIGHT, Vertically.ABOVE)
        val CENTERED_TO_LEFT = Placement(Horizontally.TO_LEFT, Vertically.CENTERED)
        val CENTERED = Placement(Horizontally.CENTERED, Vertically.CENTERED)
        val CENTERED_TO_RIGHT = Placement(Horizontally.TO_RIGHT, Vertically.CENTERED)
        val BELOW_TO_LEFT = Placement(Horizontally.TO_LEFT, Vertically.BELOW)
        val BELOW_CENTERED = Placement(Horizontally.CENTERED, Vertically.BELOW)
        val BELOW_TO_RIGHT = Placement(Horizontally.TO_RIGHT, Vertically.BELOW)
    }

    /** Horizontal positioner
     */
    enum class Horizontally(internal val xScale: Float) {
        /**
         * Fraction of the view width: 0 is the left edge, 0.5 the middle, 1 the right edge.
         */
        TO_LEFT(0.0f), CENTERED(0.5f), TO_RIGHT(1.0f)
    }

    /** Vertical positioner
     */
    enum class Vertically(internal val yScale: Float) {
        /**
         * Fraction of the view height: 0 is the top edge, 1 the bottom edge.
         */
        ABOVE(0.0f), CENTERED(0.5f), BELOW(1.0f)
    }

    /** Calculate position on internal view from above horizontal and vertical indicators.
     * @param view View from which to find position
     * @return The requested position
     */
    fun getInternalPosition(view: View): Point {
        // The point is relative to the view's own top-left corner. Example: BELOW_TO_RIGHT on a
        // 300x200 view gives (300, 200). Before layout, width and height are 0, so this gives (0,
        // 0).
        return Point((horizontally.xScale * view.width).toInt(), (vertically.yScale * view.height).toInt())
    }
}

/*
 * Tests whether a point lies inside a rectangle. The width/height overload and the View overload
 * both anchor the rectangle at the origin and reduce to the edge-coordinate check.
 */
package com.gartaro.mobileappkit.utils

import android.view.View

object GeometryUtils {

    const val LOG_TAG = "GeometryUtils"

    fun pointIsInside(shapeWidth: Int, shapeHeight: Int, pointX: Float, pointY: Float): Boolean {
        return pointIsInside(0f, 0f, shapeWidth.toFloat(), shapeHeight.toFloat(), pointX, pointY)
    }

    fun pointIsInside(view: View, pointX: Float, pointY: Float): Boolean {
        return pointIsInside(view.width, view.height, pointX, pointY)
    }

    fun pointIsInside(left: Float, top: Float, right: Float, bottom: Float, pointX: Float, pointY: Float): Boolean {
        // Edges count as inside, so for width 100 a point at x = 100 passes.
        return left <= pointX && pointX <= right && top <= pointY && pointY <= bottom
    }

}

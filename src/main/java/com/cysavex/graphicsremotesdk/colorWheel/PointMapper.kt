package com.cysavex.graphicsremotesdk.colorWheel

import android.graphics.Point
import com.cysavex.graphicsremotesdk.utils.Utils
import kotlin.math.hypot

/**
 * Maps a point given in the wheel image's coordinates onto the wheel's colour disc: a point past
 * the rim is brought back onto it at the same angle, using the radius ColorPickerView reads colours
 * with (half the wheel less 2dp).
 */
object PointMapper {

    fun getColorPoint(colorPickerView: ColorPickerView, point: Point): Point {
        val centerX = colorPickerView.colorWheel.measuredWidth / 2
        val centerY = colorPickerView.colorWheel.measuredHeight / 2
        val radius = centerX - Utils.convertDpToPX(2f, colorPickerView.context)
        val deltaX = (point.x - centerX).toDouble()
        val deltaY = (point.y - centerY).toDouble()
        val distance = hypot(deltaX, deltaY)
        if (radius <= 0 || distance <= radius) {
            return Point(point)
        }
        return Point(
            (centerX + deltaX * radius / distance).toInt(),
            (centerY + deltaY * radius / distance).toInt()
        )
    }
}

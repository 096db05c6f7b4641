/*
 * Geometry helpers for RectF: clamping a coordinate into the rectangle, turning coordinates into
 * fractions of its size and back, centering, ordering corner coordinates, merging many rectangles
 * into one bounding box, and fitting a size inside a box. Several helpers write into a RectF or
 * PointF given by the caller and return it, so one instance can be reused across calls instead of
 * allocating a new one each time.
 */
package com.gartaro.mobileappkit.extensions

import android.graphics.PointF
import android.graphics.RectF

import com.gartaro.mobileappkit.utils.ImageUtils

const val RECTF_EXTENSIONS_ENABLE_DEBUGGING = false
const val RECTF_EXTENSIONS_LOG_TAG = "RectFExtensions"

fun RectF.clampX(x: Float) = x.coerceIn(left, right)
fun RectF.clampY(y: Float) = y.coerceIn(top, bottom)

/**
 * The result is not clamped: with left 10 and width 20, x 15 gives 0.25 and x 40 gives 1.5. A zero
 * width divides by zero and yields an infinite or NaN result.
 */
fun RectF.horizontalProportion(x: Float)
        = (x - left) / width()

fun RectF.verticalProportion(y: Float)
        = (y - top) / height()

fun RectF.horizontalFraction(x: Float)
        = horizontalProportion(x).clampInUnitInterval()

fun RectF.verticalFraction(y: Float)
        = verticalProportion(y).clampInUnitInterval()

/**
 * This is the inverse of horizontalProportion: with left 10 and width 20, fraction 0.25 gives 15.
 */
fun RectF.xFromFraction(xFraction: Float)
        = left + xFraction * width()

fun RectF.yFromFraction(yFraction: Float)
        = top + yFraction * height()

fun RectF.centerX() = (left + right) * 0.5f
fun RectF.centerY() = (top + bottom) * 0.5f

/**
 * The given PointF is overwritten and returned, so callers can pass one instance they keep
 * reusing.
 */
fun RectF.getCenterPointF(targetCenterPointF: PointF = PointF())
    = targetCenterPointF.apply {
        x = centerX()
        y = centerY()
    }

fun RectF.halfWidth() = width() * 0.5f
fun RectF.halfHeight() = height() * 0.5f

/**
 * Orders each pair so that left <= right and top <= bottom: (30, 5, 10, 20) sets left 10, top 5,
 * right 30, bottom 20. It returns the receiver so calls can be chained.
 */
fun RectF.setCorrectOrientation(x1: Float, y1: Float, x2: Float, y2: Float)
        = apply {
    this.left = Math.min(x1, x2)
    this.right = Math.max(x1, x2)
    this.top = Math.min(y1, y2)
    this.bottom = Math.max(y1, y2)
}

fun RectF.setCorrectOrientation(point1: PointF, point2: PointF)
        = setCorrectOrientation(point1.x, point1.y, point2.x, point2.y)

fun createRectFCorrectOrientation(x1: Float, y1: Float, x2: Float, y2: Float)
        = RectF().setCorrectOrientation(x1, y1, x2, y2)

fun createRectFCorrectOrientation(point1: PointF, point2: PointF)
        = createRectFCorrectOrientation(point1.x, point1.y, point2.x, point2.y)

/**
 * Centers a box of width by height on the middle of the integer box, which may spill past that
 * box. For box (0, 0, 100, 50) and size 40 by 20 it sets 30, 15, 70, 35.
 */
fun RectF.setCentered(left: Int, top: Int, right: Int, bottom: Int,
                      width: Float, height: Float) {
    val halfWidth = width * 0.5f
    val halfHeight = height * 0.5f
    val centerX = (left + right) * 0.5f
    val centerY = (top + bottom) * 0.5f
    this.left = centerX - halfWidth
    this.top = centerY - halfHeight
    this.right = centerX + halfWidth
    this.bottom = centerY + halfHeight
}

/**
 * The block receives the index, the element and a scratch RectF, and may return either the scratch
 * or its own RectF. An empty collection yields an all-zero rectangle.
 */
fun <T> Collection<T>.calculateBounds(getRectFBlock: (index: Int, T, tmpRectF: RectF) -> RectF,
                                      resultRectF: RectF = RectF())
        = if (isEmpty())
        resultRectF.apply {
            left = 0f
            top = 0f
            right = 0f
            bottom = 0f
        }
    else if (size == 1)
        resultRectF.apply {
            set(getRectFBlock(0, this@calculateBounds.elementAt(0), this))
        }
    else {
        // One scratch rectangle is shared by every call, so each result is merged before the next
        // call overwrites it.
        val tmpRectF = RectF()
        resultRectF.apply {
            forEachIndexed { index, rect ->
                val rectF = getRectFBlock(index, rect, tmpRectF)
                // The first result seeds the bounds, so earlier contents of resultRectF never take
                // part in the min/max.
                if (index == 0)
                    resultRectF.set(rectF)
                else {
                    left = Math.min(left, rectF.left)
                    top = Math.min(top, rectF.top)
                    right = Math.max(right, rectF.right)
                    bottom = Math.max(bottom, rectF.bottom)
                }
            }
        }
    }

/**
 * Returns the union of all the rectangles. The identity block hands each RectF through unchanged.
 */
fun Collection<RectF>.foldToOverallBounds(resultRectF: RectF = RectF())
        = calculateBounds({ _, rect: RectF, _: RectF -> rect}, resultRectF)

/**
 * Shrinks the box to the dimensions given by ImageUtils.getFitInsideDimensions and centers it with
 * equal insets. For a 100 by 100 box and a fitted size of 100 by 50, offsetY is 25, which gives
 * top + 25 and bottom - 25.
 */
fun RectF.setFitInsideBounds(left: Int, top: Int, right: Int, bottom: Int,
                             width: Int, height: Int) {
    val containerWidth = right - left
    val containerHeight = bottom - top
    val (fitInsideWidth, fitInsideHeight)
            = ImageUtils.getFitInsideDimensions(width, height, containerWidth, containerHeight)
    val offsetX = ((containerWidth - fitInsideWidth) * 0.5f).toInt()
    val offsetY = ((containerHeight - fitInsideHeight) * 0.5f).toInt()
    this.left = (left + offsetX).toFloat()
    this.top = (top + offsetY).toFloat()
    this.right = (right - offsetX).toFloat()
    this.bottom = (bottom - offsetY).toFloat()
}

package com.gartaro.mobileappkit.extensions

import android.graphics.PointF
import android.graphics.RectF
import kotlin.math.cos
import kotlin.math.sin

const val POINTF_EXTENSIONS_LOG_TAG = "PointFExtensions"

/**
 * Rotate the specified PointF coordinate anticlockwise around the supplied rotation point F,
 * at the specified number of anticlockwise degrees, and return the resulting rotated point F.
 */
fun PointF.rotateAround(
    rotationPointF: PointF,
    anticlockwiseRotationDegrees: Int,
    resultPointF: PointF = PointF()
): PointF {

    // calculate x & y's delta (distance relative to rotation point F)
    val xDelta = x - rotationPointF.x
    val yDelta = y - rotationPointF.y

    // rotate x & y delta angle by anticlockwise rotation degrees
    val radianAngle = anticlockwiseRotationDegrees.toFloat().degreesToRadians().toDouble()
    // Computed in double and narrowed to Float, so a right angle can leave a tiny non-zero cos
    // term rather than an exact 0.
    val cosAngle = cos(radianAngle).toFloat()
    val sinAngle = sin(radianAngle).toFloat()
    // For a y-down screen this turns the offset anticlockwise. For example, at 90 degrees (cos 0,
    // sin 1) an offset of (10, 0) becomes (0, -10), which points up on screen.
    val xDeltaRotatedByAngle = (cosAngle * xDelta) + (sinAngle * yDelta)
    val yDeltaRotatedByAngle = (cosAngle * yDelta) - (sinAngle * xDelta)

    // x & y's rotated distance relative to rotation point F
    // (i.e. is the anticlockwise rotation point F + x or y rotated delta)
    resultPointF.x = rotationPointF.x + xDeltaRotatedByAngle
    // Both deltas are read before anything is written, so resultPointF may be this point or
    // rotationPointF itself without corrupting the result.
    resultPointF.y = rotationPointF.y + yDeltaRotatedByAngle

    return resultPointF
}

/**
 * Create a new PointF instance that 'copies' the values of the supplied PointF source
 */
fun PointF.duplicate(): PointF = PointF(x, y)

/**
 * With the following local variables available for use:
 * - index: Int
 * - item: T
 * - pointF: PointF
 */
typealias onCalculatePointFBounds<T> = (index: Int, item: T, pointF: PointF) -> PointF

/**
 * Calculate the bounds (RectF) required to envelop this collection of Points.
 */
fun <T> Collection<T>.calculateBounds(
    getPointFBlock: onCalculatePointFBounds<T>,
    resultRectF: RectF = RectF()
): RectF =

    when (size) {

        // no items
        0 -> resultRectF.also {
            // An empty collection yields a zero rect at the origin, not an empty or undefined one.
            it.left = 0f
            it.top = 0f
            it.right = 0f
            it.bottom = 0f
        }

        // exactly 1 item
        1 -> elementAt(0).let {
            // The block gets a fresh PointF to fill or ignore, and its return value is what
            // counts.
            getPointFBlock(0, it, PointF()).let { pointF ->
                resultRectF.set(pointF.x, pointF.y, pointF.x, pointF.y)
            }
            resultRectF
        }

        // more than 1 item
        else -> PointF().apply {
            // One scratch PointF (this) is reused for every item. Each returned point is merged
            // before the next call, so the block may fill in and return the scratch.
            forEachIndexed { index, pointF ->
                getPointFBlock(index, pointF, this).let { itemPointF ->
                    if (index == 0)
                        // The first point seeds the rect so old contents of resultRectF, such as
                        // the default zeros, never widen the bounds.
                        resultRectF.set(
                            itemPointF.x, itemPointF.y,
                            itemPointF.x, itemPointF.y
                        )
                    else {
                        // The bounds grow edge by edge. For example, points (1,5) and (3,2) give
                        // left 1, top 2, right 3, bottom 5.
                        resultRectF.left = minOf(resultRectF.left, itemPointF.x)
                        resultRectF.top = minOf(resultRectF.top, itemPointF.y)
                        resultRectF.right = maxOf(resultRectF.right, itemPointF.x)
                        resultRectF.bottom = maxOf(resultRectF.bottom, itemPointF.y)
                    }
                }
            }
        }.let {
            // The scratch PointF is dropped, and only resultRectF is returned.
            resultRectF
        }
    }

/**
 * Get the overall bounds of a group of PointFs
 */
fun Collection<PointF>.foldToOverallBounds(
    resultRectF: RectF = RectF()
): RectF = calculateBounds({ _, pointF: PointF, _: PointF -> pointF }, resultRectF)

/**
 * Get the PointF centered inside the overall bounds
 * of a group of PointFs
 */
fun Collection<PointF>.medianCenter(): PointF = foldToOverallBounds().let {
    // This is the midpoint of the bounding box. For example, (0,0), (1,0) and (10,4) give (5,2),
    // and an empty collection gives (0,0).
    PointF(
        it.centerX(),
        it.centerY()
    )
}

package com.gartaro.mobileappkit.extensions

import android.graphics.Point
import android.graphics.Rect
import com.gartaro.mobileappkit.utils.ImageUtils

const val RECT_EXTENSIONS_LOG_TAG = "RectExtensions"

/**
 * Return x coordinate value but clamped to this Rect's left & right (inclusive).
 */
fun Rect.clampX(x: Int): Int = x.coerceIn(left, right)

/**
 * Return y coordinate value but clamped to this Rect's top & bottom (inclusive).
 */
fun Rect.clampY(y: Int): Int = y.coerceIn(top, bottom)

/**
 * Return x coordinate value that equals this Rect's center x.
 */
fun Rect.centerX(): Int = (left + right) / 2

/**
 * Return y coordinate value that equals this Rect's center y.
 */
fun Rect.centerY(): Int = (top + bottom) / 2

/**
 * Return this Rect's half width.
 */
fun Rect.halfWidth(): Int = width() / 2

/**
 * Return this Rect's half height.
 */
fun Rect.halfHeight(): Int = height() / 2

/**
 * Set the provided x & y coordinate values into the Rect's correct orientation
 *
 * This method is useful for setting an orientation of coordinate values into a Rect-
 * whereby the resulting Rect automatically guarantees that coordinate values are always
 * correctly set as per the Rect's basic property rules:
 *
 * * top is always above(or equal) bottom
 * * left is always before(or equal) right
 *
 * In other words, if you try & set the following x & y coordinate values into the Rect
 * with traditional `Rect.set()` method:
 *
 * ```
 *   Rect(100,100,1,1)    ->    {left:100, right:1,   top:100, bottom:1}
 * ```
 *
 * ...this violates the rules of a Rect & may cause problems(depending on what you use it for).
 *
 * With this new `Rect.setCorrectOrientation(x1, y1, x2, y2)` method, your coordinate values
 * are instead set into the Rect with the following correct results, no matter what order they were provided in:
 *
 * ```
 *   Rect(100,100,1,1).setCorrectOrientation(100,100,1,1)    ->    {left:1,   right:100, top:1,   bottom:100}
 *   Rect(1,100,100,1).setCorrectOrientation(1,100,100,1)    ->    {left:1,   right:100, top:1,   bottom:100}
 *   Rect(100,1,1,100).setCorrectOrientation(100,1,1,100)    ->    {left:1,   right:100, top:1,   bottom:100}
 *   Rect(1,1,100,100).setCorrectOrientation(1,1,100,100)    ->    {left:1,   right:100, top:1,   bottom:100}
 * ```
 *
 */
fun Rect.setCorrectOrientation(x1: Int, y1: Int, x2: Int, y2: Int): Rect {
    // Sorting each axis makes left <= right and top <= bottom whatever order the corners arrive
    // in.
    left = minOf(x1, x2)
    top = minOf(y1, y2)
    right = maxOf(x1, x2)
    bottom = maxOf(y1, y2)

    // Returns this so calls can be chained.
    return this
}

/**
 * Set the provided top left & bottom right points into the Rect's correct orientation
 */
fun Rect.setCorrectOrientation(point1: Point, point2: Point): Rect =
    setCorrectOrientation(point1.x, point1.y, point2.x, point2.y)

/**
 * Return a new Rect with the provided x & y coordinate values set into the Rect's correct orientation
 */
fun createRectCorrectOrientation(x1: Int, y1: Int, x2: Int, y2: Int): Rect =
    Rect().setCorrectOrientation(x1, y1, x2, y2)

/**
 * Return a new Rect with the provided top left & bottom right points set into the Rect's correct orientation
 */
fun createRectCorrectOrientation(point1: Point, point2: Point): Rect =
    createRectCorrectOrientation(point1.x, point1.y, point2.x, point2.y)

/**
 * With the following local variables accessible for use:
 * - int: index
 * - T: item
 * - Rect: resultRect
 *
 * Must return Rect.
 */
typealias onCalculateBounds<T> = (
    index: Int,
    item: T,
    resultRect: Rect
) -> Rect

/**
 * Calculate the bounds (Rect) required to envelop this Array of Rects.
 */
fun <T> Array<T>.calculateBounds(
    getRectBlock: onCalculateBounds<T>,
    resultRect: Rect = Rect()
): Rect =
    when {
        // empty array
        size == 0 -> resultRect.apply {
            // An empty array clears the rect to zero at the origin.
            left = 0
            top = 0
            right = 0
            bottom = 0
        }
        // only 1 item
        size == 1 -> resultRect.also {
            // The block receives resultRect itself as scratch, and set() copies whatever Rect it
            // returns.
            it.set(
                getRectBlock(
                    0,
                    this[0],
                    resultRect
                )
            )
        }
        // more than 1 item
        else -> {
            // One scratch Rect is reused for every item. Each returned rect is merged before the
            // next call, so the block may fill and return it.
            val tempRect = Rect()
            forEachIndexed { index, item ->
                val newRect = getRectBlock(
                    index,
                    item,
                    tempRect
                )
                // The first rect seeds the bounds so old contents of resultRect do not leak in.
                if (index == 0)
                    resultRect.set(newRect)
                else
                    resultRect.apply {
                        // For example, (0,0,10,10) and (5,-2,20,8) merge to (0,-2,20,10).
                        left = minOf(left, newRect.left)
                        top = minOf(top, newRect.top)
                        right = maxOf(right, newRect.right)
                        bottom = maxOf(bottom, newRect.bottom)
                    }
            }
            resultRect
        }
    }

/**
 * Fold group of Rects into one overall bounds Rect
 * that envelopes all the supplied Rectangles.
 */
fun Array<Rect>.foldToOverallBounds(resultRect: Rect = Rect()): Rect =
    calculateBounds({ _, rect, _ -> rect }, resultRect)

/**
 * Set the supplied bounds values into this Rect's proportionally
 * correct fit inside position by calculating the relevant position offsets.
 *
 * The resulting Rect is centered inside the supplied bounds values,
 * but is sized & scaled so that it matches the supplied width & height aspect ratio.
 */
fun Rect.setFitInsideBounds(
    left: Int,
    top: Int,
    right: Int,
    bottom: Int,
    width: Int,
    height: Int
) {
    // get dimensions required to fit aspect inside bounds without changing aspect ratio
    val aspectDimensionsInsideBounds = ImageUtils.getFitInsideDimensions(
        width,
        height,
        right - left,
        bottom - top
    )

    // get horizontal and vertical space remaining between bounds and calculated aspect dimensions
    val (aspectDimensionsWidth, aspectDimensionsHeight) = aspectDimensionsInsideBounds

    // The leftover space is split evenly, and toInt() truncates each half. With bounds 0..100 and
    // a fitted width of 95, half of 5 is 2.5, which becomes 2, so left is 2, right is 98 and the
    // width ends up 96.
    val widthRemaining = (right - left) - aspectDimensionsWidth
    val horizontalHalfRemaining = widthRemaining * 0.5f
    val heightRemaining = (bottom - top) - aspectDimensionsHeight
    val verticalHalfRemaining = heightRemaining * 0.5f

    // set Rect left, top, right, bottom offsets
    this.left = left + horizontalHalfRemaining.toInt()
    this.top = top + verticalHalfRemaining.toInt()
    this.right = right - horizontalHalfRemaining.toInt()
    this.bottom = bottom - verticalHalfRemaining.toInt()
}

/**
 * Scale this Rect up or down from centered position by the specified scale factor
 */
fun Rect.scaleFromCenter(scaleFactor: Float) {
    // Each half-size is measured from the integer center to the right and bottom edges.
    val centerX = centerX()
    val centerY = centerY()

    // half sizes measured from the center to the right & bottom edges
    val horizontalScaledDelta = (right - centerX) * scaleFactor
    val verticalScaledDelta = (bottom - centerY) * scaleFactor

    left = centerX - horizontalScaledDelta.toInt()
    top = centerY - verticalScaledDelta.toInt()
    right = centerX + horizontalScaledDelta.toInt()
    bottom = centerY + verticalScaledDelta.toInt()
}

package com.gartaro.mobileappkit.widget

import android.graphics.PointF
import android.graphics.RectF
import com.gartaro.mobileappkit.utils.MathsUtils
import kotlin.math.max
import kotlin.math.min

/**
 * ArbitraryToViewMapping is used to map between the arbitrary coordinate system and the
 * view coordinate system.
 *
 * As such it contains functions to map arbitrary onto view coordinates, and vice versa.
 */
@Suppress("MemberVisibilityCanBePrivate", "unused")
class ArbitraryToViewMapping(
    private val viewOriginPointF: PointF = PointF(0.0f, 0.0f),
    private var arbitraryToViewScaleFactor: Float = 1.0f
) {
    /**
     * Sets up the arbitraryToViewScaleFactor and viewOriginPointF such that the arbitrary
     * bounds given by [arbitraryBoundsRectF] are just large enough to be shown totally within
     * the view bounds given by [viewLeft], [viewTop], [viewRight], [viewBottom].
     *
     * @param viewLeft The view-coordinate bounds of the area to map to.
     * @param viewTop The top of the bounds.
     * @param viewRight The right of the bounds.
     * @param viewBottom The bottom of the bounds.
     * @param arbitraryBoundsRectF The arbitrary bounds to map onto the view coordinates.
     *
     * @return This instance, for conveniently daisy-chaining additional method calls.
     */
    fun setToFit(viewLeft: Int, viewTop: Int, viewRight: Int, viewBottom: Int, arbitraryBoundsRectF: RectF): ArbitraryToViewMapping {
        // Taking the smaller axis ratio keeps the whole bounds inside the view, leaving spare room
        // on the other axis. Each arbitrary extent is floored at 1.0f so empty or degenerate
        // bounds never divide by zero. For a 200x100 view and bounds 0,0-50,10: min(200/50,
        // 100/10) = 4.
        arbitraryToViewScaleFactor = min(
            (viewRight - viewLeft) / max(arbitraryBoundsRectF.width(),1.0f),
            (viewBottom - viewTop) / max(arbitraryBoundsRectF.height(),1.0f)
        )
        // Centres the bounds in the view, since view = origin + scale * arbitrary. Continuing the
        // example: x = 0.5*(200 - 4*50) = 0 and y = 0.5*(100 - 4*10) = 30, so the bounds span view
        // y 30 to 70.
        viewOriginPointF.set(
            0.5f*(viewLeft+viewRight-arbitraryToViewScaleFactor*(arbitraryBoundsRectF.right+arbitraryBoundsRectF.left)),
            0.5f*(viewTop+viewBottom-arbitraryToViewScaleFactor*(arbitraryBoundsRectF.bottom+arbitraryBoundsRectF.top))
        )
        return this
    }

    /**
     * A shortcut to [setToFit], where the top and left values are fixed at zero, to help enable
     * using Widget size as drawn into Canvas.
     *
     * @param viewWidth The width of the view to map onto.
     * @param viewHeight The height of the view to map onto.
     * @param arbitraryBoundsRectF The arbitrary bounds to map onto [0,0]-[viewWidth,viewHeight].
     *
     * @return This instance, for conveniently daisy-chaining additional method calls.
     */
    fun setToFit(viewWidth: Int, viewHeight: Int, arbitraryBoundsRectF: RectF): ArbitraryToViewMapping {
        return this.setToFit(0,0, viewWidth, viewHeight, arbitraryBoundsRectF)
    }

    /**
     * Adjusts the mapping for a two-pointer move-zoom gesture, keeping the arbitrary point
     * under pointer 1 fixed beneath it.
     *
     * @param pointer1OldX previous view X of pointer 1
     * @param pointer1OldY previous view Y of pointer 1
     * @param pointer2OldX previous view X of pointer 2
     * @param pointer2OldY previous view Y of pointer 2
     * @param pointer1X current view X of pointer 1
     * @param pointer1Y current view Y of pointer 1
     * @param pointer2X current view X of pointer 2
     * @param pointer2Y current view Y of pointer 2
     */
    fun zoomMove(pointer1OldX: Float, pointer1OldY: Float, pointer2OldX: Float, pointer2OldY: Float,
                 pointer1X: Float, pointer1Y: Float, pointer2X: Float, pointer2Y: Float) {
        /// We need to map pointer 1 to arbitrary coordinates, where they will remain fixed
        val arbitraryCoordinatesF =
            arbitraryCoordinatesFromView(pointer1OldX, pointer1OldY)

        /// Now the zoom amount should update based on how far the pointers had previously been apart
        /// compared to how far they remain apart
        val touchVector1Length = MathsUtils.distanceBetween(
            pointer1OldX,
            pointer1OldY,
            pointer2OldX,
            pointer2OldY
        )
        val touchVector2Length = MathsUtils.distanceBetween(
            pointer1X,
            pointer1Y,
            pointer2X,
            pointer2Y
        )
        // Must run after pointer 1 was mapped above, which used the old factor. An old spread of
        // 100 and a new spread of 150 multiply the factor by 1.5. An old spread of zero makes it
        // infinite or NaN. The origin is then re-solved so pointer 1's captured arbitrary point
        // lands under its new position, so pointer 2 affects only the scale.
        arbitraryToViewScaleFactor = arbitraryToViewScaleFactor * touchVector2Length / touchVector1Length

        /// Shift so that pointer 1 is still over the same arbitrary coordinates
        viewOriginPointF.x = pointer1X - arbitraryCoordinatesF.x * arbitraryToViewScaleFactor
        viewOriginPointF.y = pointer1Y - arbitraryCoordinatesF.y * arbitraryToViewScaleFactor
    }

    /**
     * @return The view-coordinate counterpart to the arbitrary coordinate [arbitraryOffset].
     *
     * The orientation of the mapping can be controlled by post-multiplying the [arbitraryToViewScaleFactor]
     * with -1.0f.
     */
    fun viewOffsetFromArbitrary(viewOrigin: Float, arbitraryOffset: Float) = viewOrigin + viewDimensionFromArbitrary(arbitraryOffset)
    /**
     * view = origin + arbitrary * scale, so with origin 30 and scale 4, arbitrary 10 maps to 70.
     */
    fun viewXFromArbitrary(arbitraryX: Float) = viewOffsetFromArbitrary(viewOriginPointF.x, arbitraryX)
    fun viewYFromArbitrary(arbitraryY: Float) = viewOffsetFromArbitrary(viewOriginPointF.y, arbitraryY)

    /**
     * @return The views coordinate counterpart to the arbitrary coordinates [arbitraryPointF].
     *
     * The orientation of the mapping can be controlled by post-multiplying the [arbitraryToViewScaleFactor]
     * with -1.0f.
     */
    fun viewCoordinatesFromArbitrary(arbitraryPointF: PointF, targetViewPointF: PointF = PointF())
            = targetViewPointF.apply {
                // Writes into and returns targetViewPointF, so a caller can pass one instance to
                // reuse instead of allocating a new point.
                x = viewOffsetFromArbitrary(viewOriginPointF.x, arbitraryPointF.x)
                y = viewOffsetFromArbitrary(viewOriginPointF.y, arbitraryPointF.y)
            }

    /**
     * @return The arbitrary bounds converted to view coordinates.
     *
     * The orientation of the mapping can be controlled by post-multiplying the [arbitraryToViewScaleFactor]
     * with -1.0f.
     */
    fun viewBoundsFromArbitrary(left: Float, top: Float, right: Float, bottom: Float, targetViewRectF: RectF) {
        // Each edge is mapped on its own and the rect is not re-sorted, so a negative scale factor
        // yields left > right or top > bottom.
        targetViewRectF.left = viewOffsetFromArbitrary(viewOriginPointF.x, left)
        targetViewRectF.top = viewOffsetFromArbitrary(viewOriginPointF.y, top)
        targetViewRectF.right = viewOffsetFromArbitrary(viewOriginPointF.x, right)
        targetViewRectF.bottom = viewOffsetFromArbitrary(viewOriginPointF.y, bottom)
    }

    /** @see viewBoundsFromArbitrary */
    fun viewBoundsFromArbitrary(arbitraryRectF: RectF, targetViewRectF: RectF) {
        viewBoundsFromArbitrary(arbitraryRectF.left, arbitraryRectF.top, arbitraryRectF.right, arbitraryRectF.bottom, targetViewRectF)
    }

    /**
     * @return The arbitrary coordinate counterpart to the view coordinates [viewX], [viewY]
     *
     * The orientation of the mapping can be controlled by post-multiplying the [arbitraryToViewScaleFactor]
     * with -1.0f.
     */
    fun arbitraryCoordinatesFromView(viewX: Float, viewY: Float, arbitraryPointF: PointF = PointF())
            = arbitraryPointF.apply {
                x = arbitraryOffsetFromView(viewOriginPointF.x, viewX)
                y = arbitraryOffsetFromView(viewOriginPointF.y, viewY)
            }

    /**
     * Converts the view bounds into arbitrary bounds, written into [targetViewRectF].
     */
    fun arbitraryBoundsFromView(viewLeft: Float, viewTop: Float, viewRight: Float, viewBottom: Float, targetViewRectF: RectF) {
        targetViewRectF.left = arbitraryOffsetFromView(viewOriginPointF.x, viewLeft)
        targetViewRectF.top = arbitraryOffsetFromView(viewOriginPointF.y, viewTop)
        targetViewRectF.right = arbitraryOffsetFromView(viewOriginPointF.x, viewRight)
        targetViewRectF.bottom = arbitraryOffsetFromView(viewOriginPointF.y, viewBottom)
    }

    /**
     * Converts the view bounds into arbitrary bounds, returned as a new [RectF].
     */
    fun arbitraryBoundsFromView(viewLeft: Float, viewTop: Float, viewRight: Float, viewBottom: Float): RectF {
        val result = RectF()
        arbitraryBoundsFromView(viewLeft, viewTop, viewRight, viewBottom, result)
        return result
    }

    /** @see arbitraryCoordinatesFromView */
    fun arbitraryBoundsFromView(viewBoundsRectF: RectF, targetViewRectF: RectF) {
        arbitraryBoundsFromView(viewBoundsRectF.left, viewBoundsRectF.top, viewBoundsRectF.right, viewBoundsRectF.bottom, targetViewRectF)
    }

    /** @see arbitraryCoordinatesFromView */
    fun arbitraryBoundsFromView(viewBoundsRectF: RectF): RectF {
        return arbitraryBoundsFromView(viewBoundsRectF.left, viewBoundsRectF.top, viewBoundsRectF.right, viewBoundsRectF.bottom)
    }

    /**
     * Converts a view dimension float [viewMoveX] into the counterpart in arbitrary dimension, in
     * both X and Y offsets.
     */
    fun arbitraryFloatMoveFromView(viewMoveX: Float, viewMoveY: Float): Pair<Float, Float>
        = arbitraryDimensionFromView(viewMoveX) to arbitraryDimensionFromView(viewMoveY)

    /**
     * Converts a view dimension float [viewMoveX] into the counterpart in arbitrary dimension, in
     * both X and Y offsets.
     *
     * Note, the arbitrary dimensions calculated are truncated toward zero by converting to Int.
     */
    fun arbitraryIntMoveFromView(viewMoveX: Float, viewMoveY: Float): Pair<Int, Int>
        = arbitraryDimensionFromView(viewMoveX).toInt() to arbitraryDimensionFromView(viewMoveY).toInt()

    /**
     * The constructor keeps the given PointF itself, so the origin is copied here. If it were
     * shared, zoomMove or setToFit on either mapping would move both.
     */
    fun duplicate(): ArbitraryToViewMapping {
        val viewOriginCopy = PointF().apply { set(viewOriginPointF) }
        return ArbitraryToViewMapping(viewOriginCopy, arbitraryToViewScaleFactor)
    }

    /**
     * Dimensions are lengths and ignore the origin, while offsets are positions and subtract it.
     * With origin 30 and scale 4, view offset 70 becomes 10, and view dimension 40 also becomes
     * 10. A zero scale, as setToFit gives for a zero-width or zero-height view, makes both results
     * infinite or NaN.
     */
    fun arbitraryDimensionFromView(viewDimension: Float) = viewDimension / arbitraryToViewScaleFactor

    fun arbitraryOffsetFromView(viewOrigin: Float, viewOffset: Float) = (viewOffset - viewOrigin) / arbitraryToViewScaleFactor

    fun viewDimensionFromArbitrary(arbitraryDimension: Float) = arbitraryDimension * arbitraryToViewScaleFactor

    companion object {
        const val LOG_TAG = "ArbitraryToViewMapping"

        /**
         * Sets [interpolatedMapping] to the mapping between the initial and final mappings at
         * [proportion], using [MathsUtils.interpolateClamped].
         */
        fun setInterpolatedMapping(proportion: Float, initialMapping: ArbitraryToViewMapping, finalMapping: ArbitraryToViewMapping, interpolatedMapping: ArbitraryToViewMapping) {
            interpolatedMapping.viewOriginPointF.let {
                it.x = MathsUtils.interpolateClamped(proportion, initialMapping.viewOriginPointF.x, finalMapping.viewOriginPointF.x)
                it.y = MathsUtils.interpolateClamped(proportion, initialMapping.viewOriginPointF.y, finalMapping.viewOriginPointF.y)
            }
            // Origin and scale are interpolated independently. interpolatedMapping may be one of
            // the inputs, because each field is read before that same field is written.
            interpolatedMapping.arbitraryToViewScaleFactor = MathsUtils.interpolateClamped(proportion, initialMapping.arbitraryToViewScaleFactor, finalMapping.arbitraryToViewScaleFactor)
        }
    }
}

/*
 * Draws a rounded background, a square grid and a draggable pointer, and maps the pointer's place
 * in the grid to pan and tilt proportions. Touch events go to the Pointer object, which reports
 * pixel positions back through onPointerMoved. There they are turned into proportions clamped to
 * the unit interval, stored, passed to the listener and followed by a redraw. Pan grows from left
 * to right and tilt from bottom to top, so tilt is the inverse of screen y. onGeometryChanged
 * rebuilds the rectangles, line width and pointer drawer, then puts the pointer back at the stored
 * proportions so it keeps its relative place after a resize.
 */
package com.gartaro.mobileappkit.remote.controls

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import com.gartaro.mobileappkit.extensions.clampInUnitInterval
import com.gartaro.mobileappkit.utils.MathsUtils
import com.gartaro.mobileappkit.widget.Pointer

class PanTiltGrid : Control {

    companion object {
        const val LOG_TAG = "PanTiltGrid"
        /**
         * Squares per side; the loops draw only the 9 interior lines each way, and the grid's
         * outer edges are not stroked.
         */
        const val GRID_SQUARE_COUNT = 10
        const val DEFAULT_GRID_BACKGROUND_HEIGHT_PROPORTION = 0.90f
        const val DEFAULT_GRID_SIZE_PROPORTION = 0.82f
        const val DEFAULT_GRID_LINE_WIDTH_PROPORTION = 0.004f
        const val DEFAULT_GRID_LINE_ARGB = 0xff363636.toInt()
        const val DEFAULT_POINTER_RADIUS_PROPORTION = 0.05f
        const val DEFAULT_POINTER_BORDER_WIDTH_PROPORTION = 0.015f
        const val DEFAULT_POINTER_BORDER_ARGB = 0xffada49e.toInt()
    }

    var onPointerMovedListener : ((panPosition:Float, tiltPosition:Float) -> Unit)? = null
    private var panProportion : Float = 0.0f
    private var tiltProportion : Float = 0.0f
    private var gridBackgroundHeightProportion : Float = DEFAULT_GRID_BACKGROUND_HEIGHT_PROPORTION
    private var gridSizeProportion : Float = DEFAULT_GRID_SIZE_PROPORTION
    private var gridLineWidthProportion : Float = DEFAULT_GRID_LINE_WIDTH_PROPORTION
    private var gridBackgroundRectF : RectF = RectF()
    private var gridRectF : RectF = RectF()
    private val gridLinePaint : Paint = Paint().apply {
        color = DEFAULT_GRID_LINE_ARGB
        style = Paint.Style.STROKE
        isAntiAlias = true
    }
    private var pointerRadiusProportion = DEFAULT_POINTER_RADIUS_PROPORTION
    private var pointerBorderWidthProportion = DEFAULT_POINTER_BORDER_WIDTH_PROPORTION
    private val pointer = Pointer().apply {
        onPointerMovedListener = ::onPointerMoved
    }

    constructor(context: Context) : super(context) {
        initialise(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context,attrs) {
        initialise(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context,attrs,defStyleAttr) {
        initialise(context, attrs)
    }

    /**
     * Background first, then the lines, then the pointer last so that it sits on top.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Draw the rounded rect background
        canvas.drawRoundRect(gridBackgroundRectF, backgroundCornerRadius, backgroundCornerRadius, insetPaint)

        // Draw grid horizontal lines
        val gridLineVerticalIncrement = gridRectF.height() / GRID_SQUARE_COUNT
        for(i in 1 until GRID_SQUARE_COUNT){
            val y= gridRectF.top + i*gridLineVerticalIncrement
            canvas.drawLine(gridRectF.left, y, gridRectF.right, y, gridLinePaint)
        }

        // Draw grid vertical lines
        val gridLineHorizontalIncrement = gridRectF.width() / GRID_SQUARE_COUNT
        for(i in 1 until GRID_SQUARE_COUNT){
            val x= gridRectF.left + i*gridLineHorizontalIncrement
            canvas.drawLine(x, gridRectF.top, x, gridRectF.bottom, gridLinePaint)
        }

        // Draw the pointer
        pointer.onDraw(canvas)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Every event is forwarded to the pointer, and true is returned so that the gesture keeps
        // arriving after ACTION_DOWN.
        event?.let { pointer.onTouchEvent(it) }
        return true
    }

    /**
     * Declared inside the class so that it can read gridRectF. With left 100, top 50 and a 300
     * square, pan 0.5 gives x 250 and tilt 0.25 gives y 50 + 0.75 × 300 = 275. The inputs are not
     * clamped here.
     */
    private fun Pointer.setPositionFromPanTilt(pan:Float,tilt:Float){
        val xPos = gridRectF.left + pan * gridRectF.width()
        val yPos = gridRectF.top + (1.0f-tilt) * gridRectF.height()
        setPosition(xPos,yPos)
    }

    override fun onGeometryChanged() {
        // With the default 0.90, a 500 px tall view puts the background top at 50, so the
        // background fills the lower 90%. Its other three edges are inset by borderWidth.
        val backgroundTop = getHeight() * (1.0f - gridBackgroundHeightProportion)
        gridBackgroundRectF.left = borderWidth
        gridBackgroundRectF.top = backgroundTop
        gridBackgroundRectF.right = getWidth().toFloat() - borderWidth
        gridBackgroundRectF.bottom = getHeight().toFloat() - borderWidth

        // Half the grid side. The grid is a square centred in the background and sized from the
        // smallest side, so a 400 px side gives a 328 px grid.
        val gridInsetX = controlSmallestSide * gridSizeProportion * 0.5f
        gridRectF.left = gridBackgroundRectF.centerX() - gridInsetX
        gridRectF.top = gridBackgroundRectF.centerY() - gridInsetX
        gridRectF.right = gridBackgroundRectF.centerX() + gridInsetX
        gridRectF.bottom = gridBackgroundRectF.centerY() + gridInsetX

        gridLinePaint.strokeWidth = controlSmallestSide * gridLineWidthProportion

        val pointerRadius = controlSmallestSide * pointerRadiusProportion
        val pointerBorder = controlSmallestSide * pointerBorderWidthProportion
        val circularPointerDrawer = Pointer.SimpleCircularPointerDrawer(
            pointerRadius,
            pointerBorder,
            Color.BLACK,
            DEFAULT_POINTER_BORDER_ARGB
        )

        pointer.apply {
            setRectangleBounds(gridRectF.left,gridRectF.top,gridRectF.right,gridRectF.bottom)
            // This reads the gridRectF rebuilt above, so the pointer's pixel position follows the
            // new geometry.
            setPositionFromPanTilt(panProportion,tiltProportion)
            pointerDrawer = circularPointerDrawer
        }

        invalidate()
    }

    private fun onPointerMoved(pointerXPosition: Float, pointerYPosition: Float){

        panProportion = MathsUtils.calculateProportionUnclamped(gridRectF.left,gridRectF.right,pointerXPosition).clampInUnitInterval()
        // The vertical proportion is flipped so that tilt grows upward, matching
        // setPositionFromPanTilt. Clamping keeps both reported values inside the unit interval.
        tiltProportion = (1.0f - MathsUtils.calculateProportionUnclamped(gridRectF.top,gridRectF.bottom,pointerYPosition)).clampInUnitInterval()

        onPointerMovedListener?.invoke(panProportion,tiltProportion)
        invalidate()
    }

    /**
     * The proportions are stored unclamped, and onPointerMovedListener is not invoked.
     */
    fun setProportionalPosition(panProportion: Float,tiltProportion:Float) {
        this.panProportion = panProportion
        this.tiltProportion = tiltProportion
        pointer.setPositionFromPanTilt(panProportion,tiltProportion)
        invalidate()
    }

    private fun initialise(context: Context, attrs: AttributeSet? = null) {

    }

}

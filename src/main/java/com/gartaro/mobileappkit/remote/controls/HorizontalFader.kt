/*
 * A horizontal fader control that draws a rounded inset band across the lower part of the view and
 * hands the track, the pointer position and touch tracking to a HorizontalSlider. The slider draws
 * its pointer through the inner PointerDrawer. onGeometryChanged turns width, height and
 * controlSmallestSide into pixel sizes and pushes them into both the slider and the pointer
 * drawer; until it runs, the pointer's half sizes stay zero. Touch events go to the slider, whose
 * fraction callback forwards the value to onFractionChangedListener and redraws.
 */
package com.gartaro.mobileappkit.remote.controls

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import com.gartaro.mobileappkit.widget.HorizontalSlider
import com.gartaro.mobileappkit.widget.Pointer

class HorizontalFader : Control {

    /**
     * Receives each fraction reported by the slider's callback; while null, changes are still
     * drawn but nobody is told.
     */
    var onFractionChangedListener: ((Float) -> Unit)? = null

    /**
     * Height of the inset background as a proportion of the control height. */
    private var insetBackgroundHeightProportion = DEFAULT_INSET_BACKGROUND_HEIGHT_PROPORTION

    private var insetBackgroundRectF = RectF()

    /**
     * Must stay declared above horizontalSlider: property initializers run in declaration order,
     * and the slider's apply block reads this field.
     */
    private var pointerDrawer = PointerDrawer(Color.BLACK, Color.WHITE, Color.WHITE)

    private val horizontalSlider = HorizontalSlider().apply {
        setPointerDrawer(pointerDrawer)
        // The outer listener is called before invalidate, so a listener sees the new value before
        // the redraw is requested.
        onFractionChangedListener = {
            this@HorizontalFader.onFractionChangedListener?.invoke(it)
            this@HorizontalFader.invalidate()
        }
    }

    //-----------------------------------------------------------------------------------------
    // Constructor and initialisation
    //-----------------------------------------------------------------------------------------

    constructor(context: Context) : super(context) {
        initialise(context)
    }

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        initialise(context, attrs = attributeSet)
    }

    constructor(context: Context, attributeSet: AttributeSet?, defaultStyle: Int) : super(
            context,
            attributeSet,
            defaultStyle
    ) {
        initialise(context, attrs = attributeSet)
    }

    private fun initialise(context: Context, attrs: AttributeSet? = null) {
    }

    //-----------------------------------------------------------------------------------------
    // Overrides
    //-----------------------------------------------------------------------------------------

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Control background.
        canvas.drawRoundRect(insetBackgroundRectF, backgroundCornerRadius, backgroundCornerRadius, insetPaint)

        // Slider.
        horizontalSlider.onDraw(canvas)
    }

    //-----------------------------------------------------------------------------------------
    // Overrides
    //-----------------------------------------------------------------------------------------

    override fun onTouchEvent(event: MotionEvent?): Boolean {

        // A null event is skipped. Any other event causes a redraw, whether or not the slider's
        // value moved.
        event?.let {
            horizontalSlider.onTouchEvent(it)
            invalidate()
        }

        // Returning true consumes every event, including null ones, so this view keeps receiving
        // the rest of each gesture.
        return true
    }

    //-----------------------------------------------------------------------------------------
    // Overrides
    //-----------------------------------------------------------------------------------------

    override fun onGeometryChanged() {

        // Example with a height of 100 and proportion 0.60: the inset top is at 40 and the track
        // centre is at 70, the middle of the band from 40 to 100.
        val insetBackgroundTop          = height * (1.0f - insetBackgroundHeightProportion)
        val sliderTrackBackgroundCenter = height * (1.0f - (insetBackgroundHeightProportion * 0.5f))

        // apply mutates the existing RectF and returns it, so the reassignment keeps the same
        // object.
        insetBackgroundRectF = insetBackgroundRectF.apply {
            // Left, right and bottom are pulled in by borderWidth, but the top edge depends only
            // on the inset proportion.
            left = borderWidth
            top = insetBackgroundTop
            right = width - borderWidth
            bottom = height - borderWidth
        }

        // Example with a width of 200 and a height of 100: the track runs from x=24 to x=176 and
        // is centred at y=70. The background, below and above widths are 21, 6 and 12 pixels.
        horizontalSlider.setGeometry(
                width * DEFAULT_XSTART_PROPORTION,
                width * DEFAULT_XEND_PROPORTION,
                sliderTrackBackgroundCenter,
                height * DEFAULT_SLIDER_TRACK_BACKGROUND_WIDTH_PROPORTION,
                height * DEFAULT_SLIDER_TRACK_BELOW_WIDTH_PROPORTION,
                height * DEFAULT_SLIDER_TRACK_ABOVE_WIDTH_PROPORTION
        )

        val pointerWidth   = controlSmallestSide * DEFAULT_POINTER_WIDTH_PROPORTION
        val pointerHeight  = controlSmallestSide * DEFAULT_POINTER_HEIGHT_PROPORTION
        val pointerDepth   = controlSmallestSide * DEFAULT_POINTER_LINE_WIDTH_PROPORTION

        pointerDrawer.setGeometry(pointerWidth, pointerHeight, pointerDepth)
    }

    //-----------------------------------------------------------------------------------------
    // API
    //-----------------------------------------------------------------------------------------

    fun setColours(
            trackBackgroundARGB : Int? = null,
            trackBeforeARGB : Int? = null,
            trackAfterARGB : Int? = null,
            pointerBackgroundARGB : Int? = null,
            pointerOutlineARGB : Int? = null,
            pointerMarkerARGB : Int? = null
                   ) {

        horizontalSlider.setColours(trackBackgroundARGB, trackBeforeARGB, trackAfterARGB)
        // Null pointer colours keep their current paint colours, as PointerDrawer.setColours
        // shows.
        pointerDrawer.setColours(pointerBackgroundARGB, pointerOutlineARGB, pointerMarkerARGB)

        invalidate()
    }

    /**
     * Moves the slider directly and then redraws; this method does not call
     * onFractionChangedListener itself.
     */
    fun setProportion(proportion : Float) {
        horizontalSlider.setProportion(proportion, false)
        invalidate()
    }

    //-----------------------------------------------------------------------------------------
    // Inner class : PointerDrawer
    //-----------------------------------------------------------------------------------------

    inner class PointerDrawer(
            backgroundARGB : Int = Color.BLACK,
            outlineARGB : Int = Color.WHITE,
            markerARGB : Int = Color.WHITE
    ) : Pointer.IPointerDrawer {

        /**
         * Cached by setGeometry so that onDraw only adds offsets to the pointer centre.
         */
        private var halfWidth   = 0f
        private var halfHeight  = 0f
        private var quarterHeight = 0f

        private val outlineRectF = RectF()

        /**
         * This fill paint is not anti-aliased, unlike the outline and marker paints.
         */
        private val backgroundPaint = Paint().apply {
            color = backgroundARGB
            style = Paint.Style.FILL
        }

        private val outlinePaint = Paint().apply {
            color = outlineARGB
            style = Paint.Style.STROKE
            isAntiAlias = true
        }

        private val markerPaint = Paint().apply {
            color = markerARGB
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            isAntiAlias = true
        }

        //-----------------------------------------------------------------------------------------
        // API
        //-----------------------------------------------------------------------------------------

        fun setColours(
                backgroundARGB : Int? = null,
                outlineARGB : Int? = null,
                markerARGB : Int? = null
                       ) {
            // A null argument leaves that paint unchanged. Nothing is invalidated here, so the
            // caller has to request the redraw.
            backgroundARGB?.let {
                backgroundPaint.color = it
            }

            outlineARGB?.let {
                outlinePaint.color = it
            }

            markerARGB?.let {
                markerPaint.color = it
            }
        }

        /**
         * The lineWidth value sets the stroke for both the outline and the marker line.
         */
        fun setGeometry(width : Float, height : Float, lineWidth : Float) {

            halfWidth = 0.5f * width
            halfHeight = 0.5f * height
            quarterHeight = 0.25f * height

            outlinePaint.strokeWidth = lineWidth

            markerPaint.strokeWidth = lineWidth
        }

        //-----------------------------------------------------------------------------------------
        // Pointer.IPointerDrawer interface methods
        //-----------------------------------------------------------------------------------------

        override fun onDraw(canvas: Canvas, centerX: Float, centerY: Float) {

            // The rectangle is centred on the point the slider passes in. For centre (100, 70),
            // width 60 and height 30, it spans x 70 to 130 and y 55 to 85.
            outlineRectF.left   = centerX - halfWidth
            outlineRectF.top    = centerY - halfHeight
            outlineRectF.right  = centerX + halfWidth
            outlineRectF.bottom = centerY + halfHeight

            // The fill is drawn first and the outline is stroked over the same rectangle so the
            // outline stays visible. Both use the outer control's backgroundCornerRadius.
            canvas.drawRoundRect(
                outlineRectF,
                backgroundCornerRadius,
                backgroundCornerRadius,
                backgroundPaint
            )

            canvas.drawRoundRect(
                outlineRectF,
                backgroundCornerRadius,
                backgroundCornerRadius,
                outlinePaint
            )

            // The marker is a vertical line half the pointer's height. With height 30 and centreY
            // 70 it runs from y=62.5 to y=77.5.
            canvas.drawLine(
                centerX,
                centerY - quarterHeight,
                centerX,
                centerY + quarterHeight,
                markerPaint
            )
        }

    }

    //=========================================================================================
    // Companion object
    //=========================================================================================

    companion object {
        const val LOG_TAG = "HorizontalFader"

        /**
         * Height of the inset background as a proportion of the control height. */
        const val DEFAULT_INSET_BACKGROUND_HEIGHT_PROPORTION = 0.60f

        /**
         * Start of the horizontal slider track as a proportion of the control width. */
        const val DEFAULT_XSTART_PROPORTION = 0.12f

        /**
         * End of the horizontal slider track as a proportion of the control width. */
        const val DEFAULT_XEND_PROPORTION = 0.88f

        //*****************************************
        // Slider Track
        //*****************************************

        const val DEFAULT_SLIDER_TRACK_BACKGROUND_WIDTH_PROPORTION = 0.21f

        const val DEFAULT_SLIDER_TRACK_BELOW_WIDTH_PROPORTION = 0.06f

        const val DEFAULT_SLIDER_TRACK_ABOVE_WIDTH_PROPORTION = 0.12f

        //*****************************************
        // Pointer
        //*****************************************

        const val DEFAULT_POINTER_WIDTH_PROPORTION = 0.60f

        const val DEFAULT_POINTER_HEIGHT_PROPORTION = 0.30f

        const val DEFAULT_POINTER_LINE_WIDTH_PROPORTION = 0.04f

    }
}

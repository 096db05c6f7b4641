package com.gartaro.mobileappkit.remote.controls

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import com.gartaro.mobileappkit.widget.Pointer
import com.gartaro.mobileappkit.widget.VerticalSlider

/**
 * Layout control which draws a single slider fader which runs up and down.
 *
 */

@Suppress("unused")
class VerticalFader : Control  {
    /**
     * The fader is split into an inset background and a slider. The pointer is sized from the
     * smallest side so it keeps its shape in either orientation, while the track is sized from
     * width and height.
     */
    companion object {
        const val LOG_TAG = "VerticalFader"

        // Defaults modelled as proportion of control height...
        const val DEFAULT_INSET_BACKGROUND_HEIGHT_PROPORTION = 0.86f

        // Defaults modelled as proportion of the control's smallest side...
        const val DEFAULT_POINTER_WIDTH_PROPORTION = 0.30f
        const val DEFAULT_POINTER_HEIGHT_PROPORTION = 0.60f
        const val DEFAULT_POINTER_LINE_WIDTH_PROPORTION = 0.04f

        // Defaults modelled as proportion of control width...
        const val DEFAULT_SLIDER_TRACK_BELOW_WIDTH_PROPORTION = 0.06f
        const val DEFAULT_SLIDER_TRACK_ABOVE_WIDTH_PROPORTION = 0.12f
        const val DEFAULT_SLIDER_TRACK_BACKGROUND_WIDTH_PROPORTION = 0.21f

        // Defaults modelled as proportion of control height...
        const val DEFAULT_YSTART_PROPORTION = 0.25f
        const val DEFAULT_YEND_PROPORTION = 0.88f
    }
    /**
     * Callback function which is called when the fader fraction changes.
     * Values are in the range 0.0 to 1.0.
     */
    var onFractionChangedListener: ((Float) -> Unit)? = null


    // Defaults modelled as proportion of control height...
    private var insetBackgroundHeightProportion: Float = DEFAULT_INSET_BACKGROUND_HEIGHT_PROPORTION

    private var insetBackgroundRectF = RectF()

    private val verticalSlider: VerticalSlider

    /**
     * Property initialisers run before any constructor body, so this is ready when each
     * constructor passes it to the slider.
     */
    private var pointerDrawer = PointerDrawer()
    /**
     * Inner subclass which (given an external slider value) draws the pointer (background,
     * outline and marker).  The visual sizes are established in onGeometryChanged,
     * but colours may be changed at any stage.
     */
    inner class PointerDrawer(
            backgroundARGB : Int = Color.BLACK,
            outlineARGB : Int = Color.WHITE,
            markerARGB : Int = Color.WHITE
        ) : Pointer.IPointerDrawer {

        private var halfWidth : Float = 0F
        private var halfHeight : Float = 0F
        private var quarterWidth : Float = 0F
        private val outlineRectF = RectF()

        private val backgroundPaint : Paint = Paint().apply {
            color = backgroundARGB
            style = Paint.Style.FILL
        }
        private val outlinePaint : Paint = Paint().apply {
            color = outlineARGB
            style = Paint.Style.STROKE
            isAntiAlias = true
        }
        private val markerPaint : Paint = Paint().apply {
            color = markerARGB
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            isAntiAlias = true
        }

        /**
         * Establish (nullable) colours to be applied to the pointer drawing's background, outline
         * and marker.
         */
        fun setColours(
            backgroundARGB : Int? = null,
            outlineARGB : Int? = null,
            markerARGB : Int? = null
        )   {
            // A null argument leaves that colour unchanged.
            backgroundARGB?.let{ backgroundPaint.color = it }
            outlineARGB?.let{ outlinePaint.color = it }
            markerARGB?.let{ markerPaint.color = it }
        }

        /**
         * Establish the extent of the pointer and its line width.
         */
        fun setGeometry(
            width : Float,
            height : Float,
            lineWidth : Float
        )   {
            // The halves centre the outline on the slider position. For a smallest side of 100,
            // the pointer is 30 by 60, so it extends 15 either side and 30 above and below.
            halfWidth = width * 0.5f
            halfHeight = height * 0.5f
            quarterWidth = width * 0.25f
            outlinePaint.strokeWidth = lineWidth
            markerPaint.strokeWidth = lineWidth
        }

        override fun onDraw(
            canvas: Canvas,
            x: Float,
            y: Float
        ) {
            outlineRectF.left = x - halfWidth
            outlineRectF.top = y - halfHeight
            outlineRectF.right = x + halfWidth
            outlineRectF.bottom = y + halfHeight

            // Fill first, then stroke, so the outline is drawn over the background rather than
            // hidden by it.
            canvas.drawRoundRect(outlineRectF, backgroundCornerRadius, backgroundCornerRadius, backgroundPaint)
            canvas.drawRoundRect(outlineRectF, backgroundCornerRadius, backgroundCornerRadius, outlinePaint)

            // The marker spans the middle half of the pointer. With a width of 30, it runs from x
            // - 7.5 to x + 7.5.
            canvas.drawLine(x - quarterWidth, y, x + quarterWidth, y, markerPaint)
        }
    }

    /**
     * verticalSlider is a val set in each constructor body, so all three constructors must build
     * it the same way.
     */
    constructor(context: Context) : super(context) {
        verticalSlider = VerticalSlider().apply {
            setPointerDrawer(pointerDrawer)
            // Redraws after every slider change, whether it comes from touch or from
            // setProportion.
            onFractionChangedListener = { fraction: Float ->
                // $$ODO -- use higher level threading?
                this@VerticalFader.onFractionChangedListener?.invoke(fraction)
                invalidate()
            }
        }
        initialise(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        verticalSlider = VerticalSlider().apply {
            setPointerDrawer(pointerDrawer)
            onFractionChangedListener = { fraction: Float ->
                // $$ODO -- use higher level threading?
                this@VerticalFader.onFractionChangedListener?.invoke(fraction)
                invalidate()
            }
        }
        initialise(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        verticalSlider = VerticalSlider().apply {
            setPointerDrawer(pointerDrawer)
            onFractionChangedListener = { fraction: Float ->
                // $$ODO -- use higher level threading?
                this@VerticalFader.onFractionChangedListener?.invoke(fraction)
                invalidate()
            }
        }
        initialise(context, attrs)
    }

    @Suppress("UNUSED_PARAMETER")
    private fun initialise(context: Context, attrs: AttributeSet?)   {
        // $$TODO -- intercept resource attributes which influence insetBackgroundHeightProportion
    }

    /**
     * The inset is drawn before the slider so that the track and pointer appear on top of it.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        canvas.drawRoundRect(insetBackgroundRectF, backgroundCornerRadius, backgroundCornerRadius, insetPaint)

        verticalSlider.onDraw(canvas)
    }

    /**
     * Always returns true so the view keeps receiving the rest of the gesture after the down
     * event. Null events are consumed without being passed on.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event != null) {
            verticalSlider .onTouchEvent(event)
            invalidate()
        }
        return true
    }

    override fun onGeometryChanged() {
        // This is the inset's top edge. At a height of 200 it is 28, so the inset fills the lower
        // 86% of the control, less the border on the other sides.
        val insetHeight = height * (1f - insetBackgroundHeightProportion)
        insetBackgroundRectF.apply {
            left = borderWidth
            top = insetHeight
            right = width - borderWidth
            bottom = height - borderWidth
        }

        // The track runs from 25% to 88% of the height. At a width of 100, the background, below
        // and above widths are 21, 6 and 12.
        verticalSlider.setGeometry(
            controlCenterX,
            height * DEFAULT_YSTART_PROPORTION,
            height *DEFAULT_YEND_PROPORTION,
            width * DEFAULT_SLIDER_TRACK_BACKGROUND_WIDTH_PROPORTION,
            width * DEFAULT_SLIDER_TRACK_BELOW_WIDTH_PROPORTION,
            width * DEFAULT_SLIDER_TRACK_ABOVE_WIDTH_PROPORTION
        )
        // With a smallest side of 100, this gives a 30 by 60 pointer with a 4-pixel line.
        pointerDrawer.setGeometry(
            width = controlSmallestSide * DEFAULT_POINTER_WIDTH_PROPORTION,
            height = controlSmallestSide * DEFAULT_POINTER_HEIGHT_PROPORTION,
            lineWidth = controlSmallestSide * DEFAULT_POINTER_LINE_WIDTH_PROPORTION
        )
    }

    /**
     * Establish (nullable) colours to be applied to the slider track, the pointer and the pointer
     * marker.
     */
    fun setColours(
        trackBackgroundARGB : Int? = null,
        trackBeforeARGB : Int? = null,
        trackAfterARGB : Int? = null,
        pointerBackgroundARGB : Int? = null,
        pointerOutlineARGB : Int? = null,
        pointerMarkerARGB : Int? = null
    )   {
        verticalSlider.setColours(trackBackgroundARGB, trackBeforeARGB, trackAfterARGB)
        // Redraws so the new colours appear without waiting for another change.
        pointerDrawer.setColours(pointerBackgroundARGB, pointerOutlineARGB, pointerMarkerARGB)
        invalidate()
    }

    /**
     * External setter to establish the fader slider position.
     */
    fun setProportion(proportion: Float) {
        verticalSlider.setProportion(proportion, false)
        // Redraws so the externally set position is shown at once.
        invalidate()
    }
}

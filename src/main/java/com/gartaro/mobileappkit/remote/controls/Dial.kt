package com.gartaro.mobileappkit.remote.controls

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import com.gartaro.mobileappkit.extensions.degreesToRadians
import com.gartaro.mobileappkit.widget.RotaryTouchController
import kotlin.math.cos
import kotlin.math.sin

/**
 * Rotary control: a 270 degree value arc around an inner circle, with a tab pointing at the
 * current value. All sizes scale with controlSmallestSide and are only set in onGeometryChanged.
 */
class Dial : Control {

    /**
     * Called only for touch changes passed on by rotaryTouchController; assigning proportion
     * directly does not call it.
     */
    var onFractionChangedListener: ((Float) -> Unit)? = null

    /**
     * The setter stores the value as given and redraws. onDraw scales it to degrees, so 0.5 gives
     * a 135 degree sweep.
     */
    var proportion : Float = 0f
        set(value) {
            field = value
            invalidate()
        }

    private var wheelCenterX : Float=0f
    private var wheelCenterY : Float=0f

    /**
     * Radius of the outer background circle as a proportion of the shortest length side of the control. */
    private var outerBackgroundRadiusProportion = DEFAULT_OUTER_BACKGROUND_RADIUS_PROPORTION

    /**
     * Radius of the value arc as a proportion of the shortest length side of the control. */
    private var arcRadiusProportion = DEFAULT_ARC_RADIUS_PROPORTION

    /**
     * Width of the value arc as a proportion of the shortest length side of the control. */
    private var arcWidthProportion = DEFAULT_ARC_WIDTH_PROPORTION

    /**
     * Radius of the inner circle as a proportion of the shortest length side of the control. */
    private var innerCircleRadiusProportion = DEFAULT_INNER_CIRCLE_RADIUS_PROPORTION

    /**
     * Width of the inner circle as a proportion of the shortest length side of the control. */
    private var innerCircleWidthProportion = DEFAULT_INNER_CIRCLE_WIDTH_PROPORTION

    /**
     * Inner radius of the tab as a proportion of the shortest length side of the control. */
    private var tabStartRadiusProportion = DEFAULT_TAB_START_RADIUS_PROPORTION

    /**
     * Outer radius of the tab as a proportion of the shortest length side of the control. */
    private var tabEndRadiusProportion = DEFAULT_TAB_END_RADIUS_PROPORTION

    /**
     * Background around the tab (which gives the appearance of it being on top) as a proportion
     * of the shortest length side of the control. */
    private var tabBackgroundWidthProportion = DEFAULT_TAB_BACKGROUND_WIDTH_PROPORTION

    /**
     * Width of the tab as a proportion of the shortest length side of the control. */
    private var tabWidthProportion = DEFAULT_TAB_WIDTH_PROPORTION

    //-------------------------------------------------
    // Graphics
    private val valueArcRectF = RectF()

    /**
     * Round caps give the value arc rounded ends, which reach past the sweep by half the stroke
     * width.
     */
    private val valueArcPaint = Paint().apply {
        color = DEFAULT_ARC_ARGB
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        isAntiAlias = true
    }

    /**
     * Transparent by default, so the inner circle only shows once setColours gives it a colour.
     */
    private val innerCirclePaint = Paint().apply {
        color = DEFAULT_INNER_CIRCLE_ARGB
        style = Paint.Style.STROKE
        isAntiAlias = true
    }

    /**
     * Only used with drawLine, which always strokes, so the fill style has no effect; ROUND gives
     * the tab rounded ends.
     */
    private val tabPaint = Paint().apply {
        color = DEFAULT_TAB_ARGB
        style = Paint.Style.FILL
        strokeCap = Paint.Cap.ROUND
        isAntiAlias = true
    }

    private val rotaryTouchController = RotaryTouchController().apply {

        onFractionChangedListener = {
            // The proportion setter already invalidates. The listener below gets the same fraction
            // that is stored here.
            this@Dial.proportion = (it)
            this@Dial.invalidate()

            // Inform any listeners
            this@Dial.onFractionChangedListener?.let { listener ->
                listener(it)
            }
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

    //-------------------------------------------------
    // API
    //-------------------------------------------------

    fun setColours(valueArcARGB : Int? = null, innerCircleARGB : Int? = null, tabARGB : Int? = null) {

        // A null argument leaves that colour as it is.
        valueArcARGB?.let{                      valueArcPaint.color = it }
        innerCircleARGB?.let{                  innerCirclePaint.color = it }
        tabARGB?.let{                                tabPaint.color = it }

        invalidate()
    }


    //-----------------------------------------------------------------------------------------
    // Overrides
    //-----------------------------------------------------------------------------------------

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // The arc starts at 135 degrees, bottom left, because Android angles run clockwise from
        // three o'clock. The full sweep ends at 405, which is 45 degrees, leaving a 90 degree gap
        // at the bottom. Proportion 0.5 ends the arc straight up at 270.
        val arcAngle = 270f * proportion

        // Background
        canvas.drawCircle(wheelCenterX, wheelCenterY, outerBackgroundRadiusProportion * controlSmallestSide, insetPaint)

        // Draw the value arc
        canvas.drawArc(valueArcRectF, 135f, arcAngle, false, valueArcPaint)

        // Draw inner circle
        canvas.drawCircle(wheelCenterX, wheelCenterY, innerCircleRadiusProportion * controlSmallestSide, innerCirclePaint)

        // Draw tab

        // Convert to radians with 45 degreess rotation
        val arcRadians = (arcAngle + 45.0f).degreesToRadians()

        // Get geometry with reference to origin
        val startRadius = tabStartRadiusProportion * controlSmallestSide
        val endRadius = tabEndRadiusProportion * controlSmallestSide


        // The tab angle is measured clockwise from straight down. The extra 45 degrees lines it up
        // with the arc start: at proportion 0 the angle is 45, giving (cx - 0.707r, cy + 0.707r),
        // the same bottom-left point where drawArc starts. At proportion 0.5 the angle is 180 and
        // the tab points straight up.
        val x1 = wheelCenterX - (sin(arcRadians) * startRadius)
        val y1 = wheelCenterY + (cos(arcRadians) * startRadius)

        val x2 = wheelCenterX - (sin(arcRadians) * endRadius)
        val y2 = wheelCenterY + (cos(arcRadians) * endRadius)

        // The wider inset-coloured line is drawn first and leaves a band around the tab that cuts
        // through the arc and inner circle. The tab must be drawn after it. With side 200 the band
        // is 15.2 wide and the tab 11.4. The width set here stays on insetPaint after onDraw.
        insetPaint.strokeWidth = tabBackgroundWidthProportion * controlSmallestSide
        canvas.drawLine(x1, y1, x2, y2, insetPaint)
        canvas.drawLine(x1, y1, x2, y2, tabPaint)
    }

    //-----------------------------------------------------------------------------------------
    // Overrides
    //-----------------------------------------------------------------------------------------

    override fun onTouchEvent(event: MotionEvent?): Boolean {

        event?.let{
            rotaryTouchController.onTouchEvent(it)
        }

        // Returning true for every event, ACTION_DOWN included, keeps the rest of the gesture
        // coming to this view. A null event is ignored but still returns true.
        return true
    }

    //-----------------------------------------------------------------------------------------
    // Overrides
    //-----------------------------------------------------------------------------------------

    override fun onGeometryChanged() {

        wheelCenterX = controlCenterX

        // The centre moves down when the label is visible: with height 200 it sits at 112 instead
        // of 100. Only this position depends on height; the radii still use controlSmallestSide.
        wheelCenterY = (if (textIsVisible()) WHEEL_CENTER_PROPORTION_WITH_TEXT else WHEEL_CENTER_PROPORTION_WITHOUT_TEXT) * height

        // Square bounds for drawArc, centred on the wheel, with the stroke centred on the circle.
        // With side 200 the radius is 70.3, so the square is 140.6 across.
        valueArcRectF.left = wheelCenterX - (arcRadiusProportion * controlSmallestSide)
        valueArcRectF.top = wheelCenterY - (arcRadiusProportion * controlSmallestSide)
        valueArcRectF.right = wheelCenterX + (arcRadiusProportion * controlSmallestSide)
        valueArcRectF.bottom = wheelCenterY + (arcRadiusProportion * controlSmallestSide)

        // Stroke widths are fixed here rather than in onDraw. With side 200 they are: arc 3.8,
        // inner circle 11.4, tab 11.4.
        valueArcPaint.strokeWidth = arcWidthProportion * controlSmallestSide
        innerCirclePaint.strokeWidth = innerCircleWidthProportion * controlSmallestSide
        tabPaint.strokeWidth = tabWidthProportion * controlSmallestSide

        // The touch controller gets the same centre as the drawing, so drag angles are measured
        // around the drawn wheel.
        rotaryTouchController.setGeometry(wheelCenterX, wheelCenterY)
    }

    //-----------------------------------------------------------------------------------------
    // Companion object
    //-----------------------------------------------------------------------------------------

    companion object {

        const val LOG_TAG = "Dial"

        /**
         * The wheel centre takes into account extra space needed at the bottom for the text
         * label to be displayed.
         */

        /**
         * The wheel center when the proportion text label is not required.
         */
        const val WHEEL_CENTER_PROPORTION_WITHOUT_TEXT = 0.50f

        /**
         * The wheel center when the proportion text label is required.
         */
        const val WHEEL_CENTER_PROPORTION_WITH_TEXT = 0.56f


        /**
         * Radius of the outer background circle as a proportion of the shortest length side of the control. */
        const val DEFAULT_OUTER_BACKGROUND_RADIUS_PROPORTION = 0.38f

        /**
         * Radius of the value arc as a proportion of the shortest length side of the control. */
        const val DEFAULT_ARC_RADIUS_PROPORTION = 0.3515f

        /**
         * Width of the arc as a proportion of the shortest length side of the control. */
        const val DEFAULT_ARC_WIDTH_PROPORTION = 0.019f

        /**
         * Radius of the inner circle as a proportion of the shortest length side of the control. */
        const val DEFAULT_INNER_CIRCLE_RADIUS_PROPORTION = 0.247f

        /**
         * Width of the inner circle as a proportion of the shortest length side of the control. */
        const val DEFAULT_INNER_CIRCLE_WIDTH_PROPORTION = 0.057f

        /**
         * Inner radius of the tab as a proportion of the shortest length side of the control. */
        const val DEFAULT_TAB_START_RADIUS_PROPORTION = 0.152f

        /**
         * Outer radius of the tab as a proportion of the shortest length side of the control. */
        const val DEFAULT_TAB_END_RADIUS_PROPORTION = 0.266f

        /**
         * Background around the tab (which gives the appearance of it being on top) as a proportion
         * of the shortest length side of the control. */
        const val DEFAULT_TAB_BACKGROUND_WIDTH_PROPORTION = 0.076f

        /**
         * Width of the tab as a proportion of the shortest length side of the control. */
        const val DEFAULT_TAB_WIDTH_PROPORTION = 0.057f

        /**
         * A-RGB colour of the value arc. */
        const val DEFAULT_ARC_ARGB = Color.WHITE

        /**
         * A-RGB colour of the inner circle. */
        const val DEFAULT_INNER_CIRCLE_ARGB = Color.TRANSPARENT

        /**
         * A-RGB colour of the tab. */
        const val DEFAULT_TAB_ARGB = Color.WHITE
    }


}

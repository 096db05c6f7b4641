/*
 * A colour-picking control that draws a colour-circle drawable, a stroked border ring and a
 * draggable pointer, and turns the pointer's place into a hue and saturation at full value.
 * Touches go to the Pointer, which reports positions to onPointerMoved; that stores the new
 * colour, recolours the pointer, tells onColourChangedListener and redraws. setColour works the
 * other way, turning a colour into a pointer position. onGeometryChanged reads the wheel centre
 * that onSizeChanged sets, so it relies on that having run first.
 */
package com.gartaro.mobileappkit.remote.controls

import com.gartaro.mobileappkit.utils.MathsUtils
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.core.content.ContextCompat
import com.gartaro.mobileappkit.R
import com.gartaro.mobileappkit.extensions.fastSquared
import com.gartaro.mobileappkit.extensions.wrapToPositiveRange
import com.gartaro.mobileappkit.utils.ColourUtils
import com.gartaro.mobileappkit.widget.Pointer
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

class ColourWheel : Control
{
    companion object
    {
        const val LOG_TAG = "ColourWheel"

        // wheelCenterY is the height times this, so the centre sits a little below the middle; a
        // height of 1000 puts it at 540.
        const val DEFAULT_WHEEL_CENTER_PROPORTION = 0.54f
        // Radius proportions are of the smallest side. With 1000 the circle radius is 378 and the
        // border radius is 400, and a 50-wide stroke centred there spans 375 to 425, so it
        // overlaps the drawable's rim.
        const val DEFAULT_COLOUR_CIRCLE_RADIUS_PROPORTION = 0.378f
        const val DEFAULT_COLOUR_CIRCLE_BORDER_RADIUS_PROPORTION = 0.4f
        const val DEFAULT_COLOUR_CIRCLE_BORDER_WIDTH_PROPORTION = 0.05f
        const val DEFAULT_COLOUR_CIRCLE_BORDER_ARGB = Color.BLACK
        // Pointer sizes scale with the width, not the smallest side.
        const val DEFAULT_POINTER_RADIUS_PROPORTION = 0.05f
        const val DEFAULT_POINTER_BORDER_WIDTH_PROPORTION = 0.015f
        const val DEFAULT_POINTER_BORDER_ARGB = Color.WHITE
    }

    private var wheelCenterX = 0f
    private var wheelCenterY = 0f
    private var wheelCenterProportion = DEFAULT_WHEEL_CENTER_PROPORTION

    private var colourCircleDrawable: Drawable? = null
    private var colourCircleRadiusProportion = DEFAULT_COLOUR_CIRCLE_RADIUS_PROPORTION
    private var colourCircleRadius = 0f
    private var colourCircleBorderRadiusProportion = DEFAULT_COLOUR_CIRCLE_BORDER_RADIUS_PROPORTION
    private var colourCircleBorderRadius = 0f
    private var colourCircleBorderWidthProportion = DEFAULT_COLOUR_CIRCLE_BORDER_WIDTH_PROPORTION
    private val colourCircleBorderPaint: Paint = Paint().apply {
        color = DEFAULT_COLOUR_CIRCLE_BORDER_ARGB
        style = Paint.Style.STROKE
        isAntiAlias = true
    }

    private var pointerRadiusProportion = DEFAULT_POINTER_RADIUS_PROPORTION
    private var pointerBorderWidthProportion = DEFAULT_POINTER_BORDER_WIDTH_PROPORTION
    // Rebuilt on each onGeometryChanged and null before the first one, so the setColours calls are
    // skipped until then.
    private var pointerDrawer: Pointer.SimpleCircularPointerDrawer? = null
    private val pointer: Pointer = Pointer().apply {
        onPointerMovedListener = { x, y ->
            onPointerMoved(x, y)
        }
    }

    var onColourChangedListener : ((Int) -> Unit)? = null
    // Changed only by a pointer move or by setColour.
    var colourARGB: Int = Color.RED
        private set

    constructor(context: Context): super(context)
    {
        initialise(context)
    }

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs)
    {
        initialise(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr)
    {
        initialise(context, attrs)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Drawing order matters: the border ring is painted over the drawable's edge, and the
        // pointer goes on top of both.
        if (null != colourCircleDrawable) colourCircleDrawable!!.draw(canvas)

        canvas.drawCircle(wheelCenterX, wheelCenterY, colourCircleBorderRadius, colourCircleBorderPaint)

        pointer.onDraw(canvas)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean
    {
        if (null != event) pointer.onTouchEvent(event)

        // Returns true for every event so the view keeps getting the rest of the gesture.
        return true
    }

    private fun initialise(context: Context, attrs: AttributeSet? = null)
    {
        colourCircleDrawable = ContextCompat.getDrawable(context, R.drawable.rc_colour_circle2)
    }

    override fun onSizeChanged(width: Int, height: Int)
    {
        wheelCenterX = controlCenterX
        wheelCenterY = height * wheelCenterProportion
    }

    override fun onGeometryChanged()
    {
        colourCircleRadius = controlSmallestSide * colourCircleRadiusProportion
        colourCircleBorderRadius = controlSmallestSide * colourCircleBorderRadiusProportion
        colourCircleBorderPaint.strokeWidth = controlSmallestSide * colourCircleBorderWidthProportion

        // A square of side twice the circle radius around the wheel centre, truncated to whole
        // pixels.
        colourCircleDrawable?.setBounds((wheelCenterX - colourCircleRadius).toInt(),
                                        (wheelCenterY - colourCircleRadius).toInt(),
                                        (wheelCenterX + colourCircleRadius).toInt(),
                                        (wheelCenterY + colourCircleRadius).toInt())

        val pointerRadius = width * pointerRadiusProportion
        val pointerBorderWidth = width * pointerBorderWidthProportion
        pointerDrawer = Pointer.SimpleCircularPointerDrawer(pointerRadius,
                                                            pointerBorderWidth,
                                                            colourARGB,
                                                            DEFAULT_POINTER_BORDER_ARGB)
        pointer.apply {
            setCircleBounds(wheelCenterX, wheelCenterY, colourCircleRadius)
            this.pointerDrawer = this@ColourWheel.pointerDrawer
        }
        // The same colour lands at a new point once the centre or radius changes, so the pointer
        // is placed again from the current colour.
        onPointerPositionChanged()
    }

    // Fills hue (degrees, clockwise from up) and saturation (distance relative to the circle radius)
    private fun calculateHS(deltaRight: Float, deltaDown: Float, distanceSquared: Float = deltaRight.fastSquared() + deltaDown.fastSquared(), hsArray: FloatArray)
    {
        // Saturation is not clamped here, so a point beyond the circle gives a value above 1. For
        // example, with radius 378, delta (0, -189) gives saturation 0.5 and hue 0, and delta
        // (100, 0) gives hue 90.
        hsArray[1] = sqrt(distanceSquared.toDouble()).toFloat() / colourCircleRadius
        // 57.295776 converts radians to degrees
        hsArray[0] = (atan2(deltaRight, -deltaDown) * MathsUtils.RADIANS_TO_DEGREES_MULTIPLIER).wrapToPositiveRange(360f)
    }

    private fun onPointerMoved(x: Float, y: Float)
    {
        val deltaX = x - wheelCenterX
        val deltaY = y - wheelCenterY

        // Value stays at 1, so colours picked by touch are always at full brightness.
        val hsvArray = floatArrayOf(0f, 1f, 1f)
        calculateHS(deltaX, deltaY, hsArray = hsvArray)
        colourARGB = Color.HSVToColor(hsvArray)
        pointerDrawer?.setColours(solidARGB = colourARGB)

        onColourChangedListener?.invoke(colourARGB)

        invalidate()
    }

    // Inverse of calculateHS. With hue 90, saturation 0.5 and radius 378, the result is (189, 0).
    // Clamping saturation keeps the pointer inside the circle.
    private fun calculateDeltaRightDown(hue: Float, saturation: Float): PointF
    {
        val radius = saturation.coerceIn(0f, 1f) * colourCircleRadius

        // 0.017453292 converts degrees to radians
        val theta = hue * MathsUtils.DEGREES_TO_RADIANS_MULTIPLIER

        return PointF(radius * sin(theta), -radius * cos(theta))
    }

    private fun calculateDeltaRightDown(colourARGB: Int): PointF
    {
        val hsArray = FloatArray(3)
        // The value channel is dropped, so a dark colour maps to the same point as its bright
        // form.
        Color.colorToHSV(colourARGB, hsArray)
        return calculateDeltaRightDown(hsArray[0], hsArray[1])
    }

    private fun onPointerPositionChanged()
    {
        val pointerPosition = calculateDeltaRightDown(colourARGB)
        pointer.setPosition(wheelCenterX + pointerPosition.x, wheelCenterY + pointerPosition.y)
        pointerDrawer?.setColours(solidARGB = colourARGB)
    }

    fun setColour(requestedARGB: Int)
    {
        // Alpha is forced full, but the colour keeps its own brightness. Unlike a pointer move,
        // this does not call onColourChangedListener.
        colourARGB = ColourUtils.setFullAlpha(requestedARGB)
        onPointerPositionChanged()
        invalidate()
    }
}

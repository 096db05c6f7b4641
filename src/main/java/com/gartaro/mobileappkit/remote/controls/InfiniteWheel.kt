/*
 * Draws three concentric filled circles with a wheel image on top, and turns drags around the
 * wheel centre into an accumulating clockwise angle. onGeometryChanged places the centre and sizes
 * the image bounds from the control's smallest side, and onDraw spins the image about that centre
 * by the stored angle. Each ACTION_MOVE measures the touch angle about the centre, subtracts the
 * anticlockwise step from the stored angle, notifies both listeners and redraws. The stored angle
 * is never wrapped, so it can pass a full turn; only the values handed to listeners are wrapped.
 * setAngle, incrementAngle and setAngleProportion change the angle without calling either
 * listener.
 */
package com.gartaro.mobileappkit.remote.controls

import com.gartaro.mobileappkit.utils.MathsUtils
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.core.content.ContextCompat
import com.gartaro.mobileappkit.R
import com.gartaro.mobileappkit.extensions.radiansToPositiveFraction
import com.gartaro.mobileappkit.extensions.shortestRadiansTo
import com.gartaro.mobileappkit.extensions.wrapToPositiveRadians
import kotlin.math.PI
import kotlin.math.atan2

class InfiniteWheel : Control {

    companion object {
        const val LOG_TAG = "InfiniteWheel"
        const val DEFAULT_INNER_BACKGROUND_RADIUS_PROPORTION = 0.095f
        const val DEFAULT_OUTER_BACKGROUND_RADIUS_PROPORTION = 0.380f
        const val DEFAULT_MIDDLE_BACKGROUND_RADIUS_PROPORTION = 0.304f
        const val DEFAULT_WHEEL_RADIUS_PROPORTION = 0.323f
        const val DEFAULT_MIDDLE_BACKGROUND_ARGB = Color.BLACK
        const val DEFAULT_INNER_BACKGROUND_ARGB = Color.BLACK
        const val WHEEL_OFFSET_ROTATION_RADIANS = PI.toFloat() * 1.0f / 4.0f
        /**
         * Fractions of the view height, not the smallest side, used for the wheel centre's Y
         * position.
         */
        const val WHEEL_CENTER_PROPORTION_WITH_TEXT = 0.56f
        const val WHEEL_CENTER_PROPORTION_WITHOUT_TEXT = 0.5f
    }

    var onAngleRadiansChangedListener : ((clockwiseAngleRadians:Float, incrementClockwiseAngleRadians:Float) -> Unit)? = null
    var onAngleFractionChangedListener : ((clockwiseAngleFraction:Float, incrementClockwiseFraction:Float)->Unit)? = null
    /**
     * Touch angle of the last event in a drag, or null when no drag is in progress; a move only
     * changes the angle when this is set.
     */
    private var previousAnticlockwiseAngleRadians : Float? = null
    /**
     * Unwrapped running total, so two full clockwise drags leave it near 4π rather than 0.
     */
    private var clockwiseAngleRadians : Float = 0.0f
    private var wheelCenterX : Float = 0.0f
    private var wheelCenterY : Float = 0.0f
    private var wheelDrawable : Drawable? = null
    private var outerBackgroundRadiusProportion : Float = DEFAULT_OUTER_BACKGROUND_RADIUS_PROPORTION
    private var wheelRadiusProportion : Float = DEFAULT_WHEEL_RADIUS_PROPORTION
    private var middleBackgroundRadiusProportion : Float = DEFAULT_MIDDLE_BACKGROUND_RADIUS_PROPORTION
    private var innerBackgroundRadiusProportion : Float = DEFAULT_INNER_BACKGROUND_RADIUS_PROPORTION
    private val middleBackgroundPaint : Paint = Paint().apply {
        color = DEFAULT_MIDDLE_BACKGROUND_ARGB
        style = Paint.Style.FILL
        isAntiAlias = false
    }
    private val innerBackgroundPaint : Paint = Paint().apply {
        color = DEFAULT_INNER_BACKGROUND_ARGB
        style = Paint.Style.FILL
        isAntiAlias = false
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

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Drawn from the largest radius to the smallest so that each smaller circle paints over
        // the centre of the one before it.
        canvas.drawCircle(wheelCenterX, wheelCenterY, controlSmallestSide * outerBackgroundRadiusProportion, insetPaint)
        canvas.drawCircle(wheelCenterX, wheelCenterY, controlSmallestSide * middleBackgroundRadiusProportion, middleBackgroundPaint)
        canvas.drawCircle(wheelCenterX, wheelCenterY, controlSmallestSide * innerBackgroundRadiusProportion, innerBackgroundPaint)

        // The image drawn does not indicate the zero angle with 'north' (in dial terms) but'north-east'. Therefore,
        // if we rotate the canvas by pi/4 radians clockwise (using the positive viewport angle convention), we can
        // change the zero angle reference.
        canvas.save()
        // Radians to degrees
        canvas.rotate((clockwiseAngleRadians+ WHEEL_OFFSET_ROTATION_RADIANS) * MathsUtils.RADIANS_TO_DEGREES_MULTIPLIER, wheelCenterX, wheelCenterY)
        // The bounds were centred on the wheel centre in onGeometryChanged, so rotating the canvas
        // about that point spins the image in place; restore undoes the rotation.
        wheelDrawable?.draw(canvas)
        canvas.restore()
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event?.let {
            val x = (event.x - wheelCenterX)
            // Because of the vertical mirror, we negate y
            val y = -(event.y - wheelCenterY)
            // After the y flip, atan2 measures anticlockwise from the positive x axis, so a touch
            // straight above the centre gives π/2 and one straight to the right gives 0.
            val anticlockwiseAngleRadians = atan2(y,x).wrapToPositiveRadians()
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    previousAnticlockwiseAngleRadians = anticlockwiseAngleRadians
                }

                MotionEvent.ACTION_MOVE -> {
                    previousAnticlockwiseAngleRadians?.let {
                        // We want to determine the signed, anticlockwise angular increment between two points.
                        val anticlockwiseIncrementAngleRadians = it.shortestRadiansTo(anticlockwiseAngleRadians)
                        // The stored angle is clockwise, so the anticlockwise step is subtracted:
                        // dragging from π/2 to π/4 gives a step of -π/4 and adds π/4 to the angle.
                        clockwiseAngleRadians-= anticlockwiseIncrementAngleRadians

                        onAngleRadiansChangedListener?.invoke(clockwiseAngleRadians.wrapToPositiveRadians(),-anticlockwiseIncrementAngleRadians)
                        // The increment is divided by a full turn, so a quarter-turn clockwise
                        // step reports 0.25.
                        onAngleFractionChangedListener?.invoke(clockwiseAngleRadians.radiansToPositiveFraction(),-anticlockwiseIncrementAngleRadians / (2.0f * PI.toFloat()))

                        invalidate()
                    }
                    // Updated after every move, so each step is measured from the previous sample
                    // rather than from the down point.
                    previousAnticlockwiseAngleRadians = anticlockwiseAngleRadians
                }

                else -> {
                    // UP, CANCEL and every other action end the drag, so a later move needs a new
                    // DOWN before it changes the angle.
                    previousAnticlockwiseAngleRadians = null
                }
            }
        }
        // Returning true for ACTION_DOWN is what makes the view keep receiving the rest of the
        // gesture.
        return true
    }

    private fun initialise(context: Context, attrs: AttributeSet? = null) {
        wheelDrawable = ContextCompat.getDrawable(context,R.drawable.rc_infinite_wheel)
    }

    override fun onGeometryChanged() {
        wheelCenterX = controlCenterX
        // The wheel sits lower when the text is shown
        wheelCenterY = getHeight() * if (textIsVisible()) WHEEL_CENTER_PROPORTION_WITH_TEXT else WHEEL_CENTER_PROPORTION_WITHOUT_TEXT
        // For a smallest side of 400 the radius is 129.2, and the square bounds are truncated to
        // whole pixels around the centre.
        val wheelRadius = controlSmallestSide * wheelRadiusProportion
        wheelDrawable?.setBounds(
            (wheelCenterX - wheelRadius).toInt(),
            (wheelCenterY - wheelRadius).toInt(),
            (wheelCenterX + wheelRadius).toInt(),
            (wheelCenterY + wheelRadius).toInt()
        )
    }

    /**
     * The value is stored as given, with no wrapping and no listener call.
     */
    fun setAngle(clockwiseAngleRadians: Float){
        this.clockwiseAngleRadians = clockwiseAngleRadians
        invalidate()
    }

    fun incrementAngle(clockwiseIncrementRadians: Float) {
        setAngle(clockwiseAngleRadians + clockwiseIncrementRadians)
    }

    /**
     * A proportion of 1 is one full turn, so 0.25 sets π/2.
     */
    fun setAngleProportion(clockwiseAngleProportion: Float){
        this.setAngle(clockwiseAngleProportion * (2.0f * PI.toFloat()))
    }

}

package com.gartaro.mobileappkit.widget

import android.view.MotionEvent
import com.gartaro.mobileappkit.extensions.clampInUnitInterval
import com.gartaro.mobileappkit.extensions.fastSquared
import com.gartaro.mobileappkit.extensions.wrapToPositiveRange
import com.gartaro.mobileappkit.utils.MathsUtils
import kotlin.math.atan2

/**
 * Helps a view to handle touch events in a rotary way.
 *
 * The view must call [onTouchEvent] with polar values of [centerX] [centerY] in its own [onTouchEvent] function.
 * The view must call [setGeometry] from its onSizeChanged function.
 */
class RotaryTouchController (

    private val rotaryOffsetAngleDegrees: Float = DEFAULT_ROTARY_OFFSET_ANGLE_DEGREES,
    private val rotaryTransitionAngleDegrees: Float = DEFAULT_ROTARY_TRANSITION_ANGLE_DEGREES,
    private val rotaryEndStopAngleDegrees: Float = DEFAULT_ROTARY_END_STOP_ANGLE_DEGREES,
)
{
    /**
     * Optional. When entering IDLE, [onIdleListener] will be called.
     */
    var onIdleListener: (() -> Unit)? = null

    /**
     * Optional. When the rotary value changes, [onFractionChangedListener] will be called.
     */
    var onFractionChangedListener: ((fraction: Float) -> Unit)? = null

    /**
     * Fraction of the control that is currently set (between 0f and 1f).
     */
    var currentProportion = 0f

    /**
     * While in IDLE mode, touch events starting inside this circle will be ignored.
     * If set to [Float.MAX_VALUE], all touch events will be ignored.
     * Defaults to 0f.
     */
    var innerReturnToIdleRadius = 0f

    /**
     * Supply the horizontal screen center.
     */
    var centerX = 0f

    /**
     * Supply the vertical screen center.
     */
    var centerY = 0f

    /**
     * Omitting innerReturnToIdleRadius resets it to 0f, so every touch-down is then accepted.
     */
    fun setGeometry(centerX: Float, centerY: Float, innerReturnToIdleRadius: Float = 0f)
    {
        this.centerX = centerX
        this.centerY = centerY

        this.innerReturnToIdleRadius = innerReturnToIdleRadius
    }

    /**
     * Calculates the polar angle and radius for the given [event].
     */
    fun calculatePolarValues(event: MotionEvent): Pair<Float, Float>
    {
        val dx = event.x - centerX
        // Screen y grows downward, so it is flipped here to make dy positive above the center.
        val dy = centerY - event.y
        // Convert radians to degrees.
        val angle = -atan2(dy, dx) * MathsUtils.RADIANS_TO_DEGREES_MULTIPLIER
        // Calculate distance from the center.
        val distance = kotlin.math.sqrt(dx.fastSquared() + dy.fastSquared())

        // Angle is in (-180, 180]: 0 points right and 90 points straight down, so angles increase
        // clockwise on screen.
        return Pair(angle, distance)
    }

    /**
     * Call this from the [onTouchEvent] method of the calling view, specifying polar coordinates [angleDegrees] and [distance].
     */
    fun onTouchEvent(event: MotionEvent?, angleDegrees: Float, distance: Float)
    {
        // A null event changes nothing and fires no listener.
        event?.apply {
            val action = this.action
            // Ignore touch events very close to center.
            // Touch must start outside the small area.
            if ((touchState == TouchState.IDLE) && (action == MotionEvent.ACTION_DOWN)) {
                // This calls onIdleListener even though the state is already IDLE.
                if (distance < innerReturnToIdleRadius) {
                    enterIdleState()
                    return
                }
                // Only an accepted ACTION_DOWN leaves IDLE, so later moves are tracked only after
                // it.
                touchState = TouchState.ACTIVE
            }
            when (touchState) {
                TouchState.ACTIVE -> {
                    if ((action == MotionEvent.ACTION_DOWN) || (action == MotionEvent.ACTION_MOVE)) {
                        val controlEndAngle = MathsUtils.FULL_CIRCLE_DEGREES_FLOAT

                        // Define sections of the control on a 0 to 360 scale.
                        val controlRampStartNormalised = 0f
                        // With the default offset of 45 this is 270, leaving the bottom 90 degrees
                        // (two offsets) outside the ramp.
                        val controlRampEndNormalised = MathsUtils.FULL_CIRCLE_DEGREES_FLOAT - (2f * rotaryOffsetAngleDegrees)
                        val controlPlateauEndNormalised = controlRampEndNormalised + rotaryEndStopAngleDegrees
                        val controlTransitionEndNormalised = controlPlateauEndNormalised + rotaryTransitionAngleDegrees
                        val controlSpan = controlRampEndNormalised - controlRampStartNormalised
                        val controlPlateauStartNormalised = controlRampEndNormalised
                        val controlEndStopStartNormalised = controlEndAngle - rotaryEndStopAngleDegrees
                        val controlEndStopEndNormalised = controlEndAngle
                        // With defaults: ramp 0..270, plateau 270..290, transition 290..295,
                        // descent 315..340, end stop 340..360. 295..315 matches nothing, so the
                        // value is held there.
                        val controlTransitionStartNormalised = controlEndStopStartNormalised - rotaryEndStopAngleDegrees -
                                rotaryTransitionAngleDegrees

                        // Normalise the input angle.
                        val inputAngleNormalised = (angleDegrees - MathsUtils.QUARTER_CIRCLE_DEGREES_FLOAT - rotaryOffsetAngleDegrees).wrapToPositiveRange(MathsUtils.FULL_CIRCLE_DEGREES_FLOAT)

                        // The ranges are closed and share endpoints, so the first matching branch
                        // wins. For example, 270 gives 1f from the ramp branch.
                        val proportion = when {
                            // Ramping up region.
                            inputAngleNormalised in controlRampStartNormalised..controlRampEndNormalised -> {
                                (inputAngleNormalised - controlRampStartNormalised) / controlSpan
                            }
                            // Plateau region.
                            inputAngleNormalised in controlPlateauStartNormalised..controlPlateauEndNormalised -> {
                                1f
                            }
                            // Transitioning after the plateau.
                            inputAngleNormalised in controlPlateauEndNormalised..controlTransitionEndNormalised -> {
                                // Ramps from 1f at the plateau end down to 0f at the transition end.
                                val chosenProportion = (rotaryTransitionAngleDegrees - inputAngleNormalised +
                                        controlPlateauEndNormalised) / rotaryTransitionAngleDegrees
                                // Only allow transitioning UP - do not set a lower value.
                                if (currentProportion < chosenProportion) chosenProportion else null
                            }
                            // Transitioning into the end stop region - but do not ramp back up.
                            inputAngleNormalised in controlTransitionStartNormalised..controlEndStopStartNormalised -> {
                                // At 315 this gives 25/20 = 1.25, which is clamped to 1 below. At
                                // 330 it gives 0.5, and at 340 it gives 0.
                                val chosenProportion = (controlEndStopStartNormalised - inputAngleNormalised) /
                                        rotaryEndStopAngleDegrees
                                // Only allow transitioning DOWN - do not set a higher value.
                                // Imagine sliding your finger down a sloping plateau.
                                if (currentProportion > chosenProportion) chosenProportion else null
                            }
                            // Within end stop region.
                            inputAngleNormalised in controlEndStopStartNormalised..controlEndStopEndNormalised -> {
                                0f
                            }
                            else -> null
                        }

                        // A null result leaves currentProportion unchanged and skips the listener.
                        // Any value is notified on every DOWN or MOVE, even when it is unchanged.
                        proportion?.clampInUnitInterval()?.apply {
                            // The listener runs before currentProportion is updated, so during the
                            // call that field still holds the previous value.
                            onFractionChangedListener?.invoke(this)
                            currentProportion = this
                        }
                    }
                    else enterIdleState()
                }
                // MOVE or UP events that arrive without an accepted ACTION_DOWN are ignored.
                TouchState.IDLE -> {}
            }
        }
    }

    /**
     * Call this from the [onTouchEvent] method of the calling view; the polar values are calculated from [event].
     */
    fun onTouchEvent(event: MotionEvent?)
    {
        event?.apply {
            val (angle, distance) = calculatePolarValues(this)
            onTouchEvent(this, angle, distance)
        }
    }

    /**
     * Sets the current state to IDLE, and calls [onIdleListener] if implemented.
     */
    private fun enterIdleState()
    {
        touchState = TouchState.IDLE
        this.onIdleListener?.invoke()
    }

    // Prevent direct setting of the touch state.
    // Touch events should be processed using this class' event handling functions.
    private enum class TouchState {
        ACTIVE,
        IDLE
    }

    /**
     * Starts IDLE, so a touch-down outside innerReturnToIdleRadius is needed before any value is
     * reported.
     */
    private var touchState = TouchState.IDLE


    companion object
    {
        /**
         * Default value for [rotaryOffsetAngleDegrees].
         */
        const val DEFAULT_ROTARY_OFFSET_ANGLE_DEGREES = 45f

        /**
         * Default transition angle for ramping down to zero when touching the end stop region.
         */
        const val DEFAULT_ROTARY_TRANSITION_ANGLE_DEGREES = 5f

        /**
         * Default angle for the end stop region.
         */
        const val DEFAULT_ROTARY_END_STOP_ANGLE_DEGREES = 20f

        const val LOG_TAG = "RotaryTouchController"
    }

}

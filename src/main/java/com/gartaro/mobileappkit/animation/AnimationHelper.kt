package com.gartaro.mobileappkit.animation

import android.animation.ValueAnimator
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator

/**
 * Helper functions for starting and controlling Android animations
 */
object AnimationHelper {
    const val LOG_TAG = "AnimationHelper"

    /**
     * Default duration for animations and rotations
     */
    const val DEFAULT_PERIOD_MILLIS = 1000L
    const val DEFAULT_START_DELAY_MILLIS = 0L

    /**
     * Clockwise runs 0 to 360 and counter-clockwise runs 360 to 0. Both cover one full turn, so
     * with RESTART each repeat starts at the same angle the previous one ended on and there is no
     * visible jump.
     */
    fun getInitialFinalDegrees(rotateClockwise: Boolean): Pair<Float, Float> {
        return if (rotateClockwise) {
            0f to 360f
        } else {
            360f to 0f
        }
    }

    /**
     * Start an animation that smoothly animates between [initialValue] and [finalValue] every [durationMillis] ms,
     * applying [interpolator] to the animation (linear by default). The animation starts immediately and is repeated
     * indefinitely. The result of each animation step will be passed to [onUpdateListener] for handling by the caller.
     */
    fun startInfiniteAnimation(
            initialValue: Float = 0f,
            finalValue: Float = 1f,
            durationMillis: Long = DEFAULT_PERIOD_MILLIS,
            interpolator: Interpolator = LinearInterpolator(),
            onUpdateListener: (Float) -> Unit
    ): ValueAnimator =
        ValueAnimator.ofFloat(initialValue, finalValue).apply {
            // The animator never ends by itself. Callers must cancel the returned animator, or the
            // listener keeps firing.
            repeatCount = ValueAnimator.INFINITE
            //Each repetition restarts from initialValue
            repeatMode = ValueAnimator.RESTART
            startDelay = DEFAULT_START_DELAY_MILLIS //Start it immediately
            duration = durationMillis
            addUpdateListener {
                // The cast holds because the animator is built with ofFloat.
                onUpdateListener.invoke(it.animatedValue as Float)
            }
            this.interpolator = interpolator
            // The animator is already running when it is returned.
            start()
        }

    /**
     * Start an animation that smoothly rotates between 0 and 360 degrees every [rotationDurationMillis] ms, applying
     * [interpolator] to the rotation (linear by default). The animation is repeated indefinitely. The rotation will be
     * passed through [onUpdateListener] for handling by the caller (e.g. to set the rotation of a view).
     */
    fun startInfiniteRotationAnimation(
            rotateClockwise: Boolean = true,
            rotationDurationMillis: Long = DEFAULT_PERIOD_MILLIS,
            interpolator: Interpolator = LinearInterpolator(),
            onUpdateListener: (Float) -> Unit
    ): ValueAnimator {
        // Rotation direction comes only from the order of the start and end angles.
        val (initialDegrees, finalDegrees) = getInitialFinalDegrees(rotateClockwise)
        return startInfiniteAnimation(
                initialValue = initialDegrees,
                finalValue = finalDegrees,
                durationMillis = rotationDurationMillis,
                interpolator = interpolator,
                onUpdateListener = onUpdateListener
        )
    }
}

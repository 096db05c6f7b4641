package com.gartaro.mobileappkit.utils

import android.animation.ValueAnimator
import android.view.View
import android.view.animation.LinearInterpolator

/**
 * A helper object for generating animations using `ValueAnimator`.
 * This object provides convenient methods to start infinite animations,
 * with customizable rotation duration and update listeners.
 */
internal object AnimationHelper {

	/**
	 * Tag string for log calls; the code shown here does not use it.
	 */
	const val LOG_TAG = "AnimationHelper"

	const val DEFAULT_ROTATION_DURATION_MILLIS = 1000L
	const val DEFAULT_START_DELAY_MILLIS = 0L

	/**
	 * Starts an infinite rotation animation, moving a value from 0 to 360 degrees.
	 *
	 * This method sets up a `ValueAnimator` that continuously rotates a value with a specified duration.
	 * An onUpdate listener provides constant updates to calculate custom per frame logic.
	 *
	 * @param onUpdateListener A listener invoked on each animation frame to update the rotation value.
	 * @param rotationDurationMillis Optional. The duration of one full rotation in milliseconds.
	 * Defaults to `DEFAULT_ROTATION_DURATION_MILLIS`.
	 * @return A `ValueAnimator` instance managing the rotation animation.
	 */
	fun startInfiniteRotationAnimation(
		rotationDurationMillis: Long = DEFAULT_ROTATION_DURATION_MILLIS,
		onUpdateListener: (Float) -> Unit
	): ValueAnimator {
		// start() runs inside apply, so the animator is already running when returned.
		// ValueAnimator needs a Looper thread, normally the main thread.
		val rotationAnimator = ValueAnimator.ofFloat(0f, 360f).apply {
			// Set repeat mode and count to create an infinite loop
			repeatCount = ValueAnimator.INFINITE
			// RESTART jumps from 360 back to 0; for a rotation both angles look the same, so the
			// loop shows no seam.
			repeatMode = ValueAnimator.RESTART
			startDelay = DEFAULT_START_DELAY_MILLIS
			// This is the duration of one cycle. At 1000 ms with linear timing, the value advances
			// 0.36 degrees per millisecond.
			duration = rotationDurationMillis
			// Add an update listener that forwards each animated value to the listener
			addUpdateListener { animationValue ->
				onUpdateListener.invoke(animationValue.animatedValue as Float)
			}
			// Use a linear interpolator for consistent rotation speed
			interpolator = LinearInterpolator()
			// Start the animation
			start()
		}
		// With INFINITE repeats the animation never ends by itself; the caller must cancel this
		// animator.
		return rotationAnimator
	}

	/**
	 * Starts an infinite rotation animation for the receiver view.
	 *
	 * This overload applies the rotation directly to the view’s `rotation` property.
	 *
	 * @param rotationDurationMillis Optional. The duration of one full rotation in milliseconds.
	 * Defaults to `DEFAULT_ROTATION_DURATION_MILLIS`.
	 * @return A `ValueAnimator` instance managing the rotation animation.
	 */
	fun View.startInfiniteRotationAnimation(rotationDurationMillis: Long = DEFAULT_ROTATION_DURATION_MILLIS): ValueAnimator {
		// The listener captures the view, so the animator keeps the view referenced until it is
		// cancelled.
		val rotationAnimator = startInfiniteRotationAnimation(rotationDurationMillis) { rotationValue ->
			this.rotation = rotationValue
		}
		return rotationAnimator
	}

}

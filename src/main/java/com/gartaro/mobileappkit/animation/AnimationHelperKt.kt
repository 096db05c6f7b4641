/*
 * Starts and stops rotation on a nullable View. The start extension takes the same degree pair as
 * AnimationHelper, builds a RotateAnimation and hands it to the view, while stopAnimation detaches
 * it. Both do nothing for a null receiver.
 */
@file:JvmName("AnimationHelperKt")

package com.gartaro.mobileappkit.animation

import android.view.View
import android.view.animation.Animation
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation

/**
 * Starts an infinite rotation animation on the given view
 */
fun View?.startInfiniteRotationAnimation(
        rotateClockwise: Boolean = true,
        rotationPeriodMillis: Long = AnimationHelper.DEFAULT_PERIOD_MILLIS,
        interpolator: Interpolator = LinearInterpolator()
): View? {
    this?.let { view ->
        val (initialDegrees, finalDegrees) = AnimationHelper.getInitialFinalDegrees(rotateClockwise)
        // Pivot values of 0.5 relative to the view's own size put the rotation point at its
        // center.
        view.startAnimation(
                RotateAnimation(
                        initialDegrees, finalDegrees,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f
                ).apply {
                    // Repeats forever, each cycle restarting from the initial degrees, such as 0
                    // to 360 when clockwise.
                    repeatCount = Animation.INFINITE
                    repeatMode = Animation.RESTART
                    this.interpolator = interpolator
                    duration = rotationPeriodMillis
                })
    }
    // Returns the receiver unchanged, null included, so calls can be chained.
    return this
}

fun View?.stopAnimation() {
    this?.animation = null
}

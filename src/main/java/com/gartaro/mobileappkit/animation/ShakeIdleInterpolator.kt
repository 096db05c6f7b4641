package com.gartaro.mobileappkit.animation

import com.gartaro.mobileappkit.extensions.fastSquared
import com.gartaro.mobileappkit.utils.MathsUtils
import kotlin.math.sin

/**
 * An IdleInterpolator which creates a "shake" animation in the active part of the period:
 * a sine of [activeCycles] cycles around [centerFraction] with an amplitude of [amplitudeFraction]
 */
class ShakeIdleInterpolator(
        private val centerFraction: Float = DEFAULT_CENTER_FRACTION,
        private val amplitudeFraction: Float = DEFAULT_AMPLITUDE_FRACTION,
        private val activeCycles: Int = DEFAULT_ACTIVE_CYCLES,
        startIdleFraction: Float = IdleInterpolator.DEFAULT_IDLE_FRACTION,
        endIdleFraction: Float = IdleInterpolator.DEFAULT_IDLE_FRACTION
) : IdleInterpolator(startIdleFraction, endIdleFraction) {
    companion object {
        const val LOG_TAG = "ShakeIdleInterpolator"
        /**
         * With centre 0.5 and amplitude 0.5, the output stays in 0 to 1, because sine times
         * parabola lies in -1 to 1. At adjusted input 0.125 the result is 0.5 + 0.5 * 1 * 0.4375 =
         * 0.71875.
         */
        const val DEFAULT_CENTER_FRACTION = 0.5f
        const val DEFAULT_AMPLITUDE_FRACTION = 0.5f
        /**
         * A whole number of cycles makes the sine 0 at both ends of the active range. The output
         * then rests at centerFraction during the idle parts.
         */
        const val DEFAULT_ACTIVE_CYCLES = 2
    }

    /**
     * Applies a sine of [activeCycles] cycles over the [adjustedInputRatio] around [centerFraction]
     * with an amplitude of [amplitudeFraction]. The amplitude is damped by a parabola that is 1 in the
     * middle of the active range and 0 at its edges. Note that this interpolator can produce values
     * outside the 0 to 1 range.
     */
    override fun getAdjustedInterpolation(adjustedInputRatio: Float): Float =
            //6.2831855f is a full circle (2 * PI) in radians
            centerFraction + amplitudeFraction * (sin(MathsUtils.FULL_CIRCLE_RADIANS_FLOAT * adjustedInputRatio * activeCycles)) *
                    (1f - 4f * (adjustedInputRatio - 0.5f).fastSquared())
}

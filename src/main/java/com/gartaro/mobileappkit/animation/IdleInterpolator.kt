package com.gartaro.mobileappkit.animation

import android.view.animation.Interpolator
import com.gartaro.mobileappkit.extensions.clampInUnitInterval

/**
 * An Interpolator that treats the first [startIdleFraction] and last [endIdleFraction]
 * of the animation period as "idle". The input is rescaled to the active middle part of
 * the period and clamped to the 0 to 1 range before [getAdjustedInterpolation] is applied,
 * so the output stays constant during the idle parts. By default, the first and last 25%
 * of the animation are idle (i.e. only the middle 50% is actively interpolated).
 * To use this class, override the [getAdjustedInterpolation] function; by default it is linear.
 */
open class IdleInterpolator(
        startIdleFraction: Float = DEFAULT_IDLE_FRACTION,
        endIdleFraction: Float = DEFAULT_IDLE_FRACTION
) : Interpolator {
    protected val firstActiveFraction: Float
    protected val lastActiveFraction: Float
    protected val activeRange: Float

    /**
     * If startIdleFraction + endIdleFraction >= 1, the range falls back to 1, avoiding division by
     * zero or a negative value. The input is then only shifted by startIdleFraction.
     */
    init {
        //Initialize variables that depend on the per-instance fractions
        firstActiveFraction = startIdleFraction
        lastActiveFraction = 1f - endIdleFraction
        //Fall back to a full range if the idle fractions leave no active range
        activeRange = if (lastActiveFraction <= firstActiveFraction) 1f
        else lastActiveFraction - firstActiveFraction
    }

    /**
     * Return the input rescaled to the active part of the period, clamped to the 0 to 1 range
     */
    protected fun getAdjustedInput(inputRatio: Float): Float {
        val inputRange = activeRange
        // With the defaults, firstActiveFraction is 0.25 and the range is 0.5. Input 0.5 gives
        // 0.5, input 0.1 gives -0.3, clamped to 0, and input 0.9 gives 1.3, clamped to 1.
        return ((inputRatio - firstActiveFraction) / inputRange).clampInUnitInterval()
    }

    /**
     * During the idle parts the output is getAdjustedInterpolation(0) before the active range and
     * getAdjustedInterpolation(1) after it.
     */
    override fun getInterpolation(inputRatio: Float): Float =
        getAdjustedInterpolation(getAdjustedInput(inputRatio))

    /**
     * Calculate and return the interpolation value for the given [adjustedInputRatio], which has
     * already been rescaled to the active part of the period (i.e. it is between 0 and 1).
     * Meant to be overridden by sub-classes.
     */
    open fun getAdjustedInterpolation(adjustedInputRatio: Float): Float =
        adjustedInputRatio

    companion object {
        const val LOG_TAG = "IdleInterpolator"
        const val DEFAULT_IDLE_FRACTION = 0.25f
    }
}

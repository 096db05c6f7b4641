package com.gartaro.mobileappkit.extensions

import com.gartaro.mobileappkit.utils.MathsUtils
import kotlin.math.abs

/** Tag for logging within this file and the Kotlin classes it extends. */
const val FLOAT_EXTENSIONS_LOG_TAG = "FloatExtensions"

// -------------------------------------------------------------------------------------------------
//
// FLOAT METHODS
//
// -------------------------------------------------------------------------------------------------

fun Float.betweenBounds(lowerBound: Int, upperBound: Int): Boolean {
    val fUpperBound = upperBound.toFloat()
    val fLowerBound = lowerBound.toFloat()
    // Both bounds are inclusive.
    return this in fLowerBound..fUpperBound
}

/** Force this float to be between [minValue] and [maxValue]. */
fun Float.coerceIn(minValue: Float, maxValue: Float) = if (this < minValue) minValue else if (this > maxValue) maxValue else this

/** Force this float to be between 0 and 1 */
fun Float.clampInUnitInterval() = if (this < MathsUtils.ALMOST_ZERO_FLOAT) 0f else if (this > MathsUtils.ALMOST_ONE_FLOAT) 1f else this

/** Force this float to be between 0 and 1 */
fun Float.coerceInUnitInterval() = this.coerceIn(MathsUtils.ALMOST_ZERO_FLOAT, MathsUtils.ALMOST_ONE_FLOAT)

/** Force this float to be between 0 and 1 */
fun Float.wrapToPositiveFraction() = this.wrapToPositiveRange(1f)

/** Force this float to be between 0 and 360 */
fun Float.wrapToPositiveDegrees() = this.wrapToPositiveRange(MathsUtils.FULL_CIRCLE_DEGREES_FLOAT)

/** Force this float to be between 0 and 2*PI */
fun Float.wrapToPositiveRadians() = this.wrapToPositiveRange(MathsUtils.FULL_CIRCLE_RADIANS_FLOAT)

/** Force this float to be between 0 and end (exclusive) */
fun Float.wrapToPositiveRange(end: Float) = ((this % end) + end) % end

/** Convert this float in radians to degrees */
fun Float.radiansToDegrees() = this * MathsUtils.RADIANS_TO_DEGREES_MULTIPLIER

/** Convert this float in degrees to radians */
fun Float.degreesToRadians() = this * MathsUtils.DEGREES_TO_RADIANS_MULTIPLIER

/**
 * Convert this float expressed in radians to a proportion of a full rotation.
 *
 * @return a value between 0 and 1 giving the position of this rotation within a full circuit
 */
fun Float.radiansToPositiveFraction() = this.radiansToProportion().wrapToPositiveFraction()

/**
 * Convert this float expressed in radians to a proportion of a full rotation.
 *
 * @return a float comparing this number to 2*PI. If the value is &gt; 1, there will have been at least one spin around.
 */
fun Float.radiansToProportion() = this / MathsUtils.FULL_CIRCLE_RADIANS_FLOAT

/**
 * Get the shortest angle between this angle and a target angle. This is in the range -PI to PI.
 *
 * @param targetAngleRadians The angle to which we want to find the shortest rotation.
 * @return The signed shortest rotation from [this] to [targetAngleRadians]
 */
fun Float.shortestRadiansTo(targetAngleRadians: Float): Float {
    // Both angles are wrapped into [0, 2π), so angleDiff lies in (-2π, 2π).
    val a = this.wrapToPositiveRadians()
    val angleDiff = targetAngleRadians.wrapToPositiveRadians() - a

    // A difference of at most PI/2 is already the shortest
    if (abs(angleDiff) <= MathsUtils.PI_2_FLOAT) return angleDiff

    // Try rotating in either direction and see which is shortest
    val plusVersion = (angleDiff + MathsUtils.FULL_CIRCLE_RADIANS_FLOAT).wrapToPositiveRadians()
    // plusVersion is the diff taken mod 2π and minusVersion is its negation taken mod 2π. For this
    // = 0.1 and target = 6.0, the diff is 5.9, plusVersion is 5.9 and minusVersion is about 0.383,
    // so the result is about -0.383.
    val minusVersion = (MathsUtils.FULL_CIRCLE_RADIANS_FLOAT - angleDiff).wrapToPositiveRadians()

    // A tie, such as a difference of exactly π, returns the positive rotation.
    return if (plusVersion <= minusVersion) plusVersion else -minusVersion
}


/**
 * This overflows to Infinity once the magnitude exceeds about 1.8e19.
 */
fun Float.fastSquared() = this * this

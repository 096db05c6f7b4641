package com.gartaro.mobileappkit.extensions

import com.gartaro.mobileappkit.utils.ColourUtils
import com.gartaro.mobileappkit.utils.MathsUtils

/** Tag for logging within this file and the Kotlin classes it extends. */
const val INT_EXTENSIONS_LOG_TAG = "IntExtensions"

// -------------------------------------------------------------------------------------------------
//
// INT METHODS
//
// -------------------------------------------------------------------------------------------------

/** Interpret this int as a boolean, or null if it is negative. */
fun Int.asBooleanOrNull() = if (this < 0) null else this != 0

/**
 * Every non-zero value is true, negatives included. For example, -1 gives true here but null from
 * asBooleanOrNull.
 */
fun Int.asBoolean() = this != 0

/** Force this int to be between 0 and 360. */
fun Int.wrapToPositiveDegrees() = this.wrapToPositiveRange(MathsUtils.FULL_CIRCLE_DEGREES_INT)

/** Force this int to be between 0 and end (exclusive). */
fun Int.wrapToPositiveRange(end: Int) = ((this % end) + end) % end

/** Set this ARGB integer to have full alpha (255) */
fun Int.setFullAlpha() = ColourUtils.setFullAlpha(this)

/** Set this ARGB integer to have no alpha (0) */
fun Int.removeAlpha() = ColourUtils.removeAlpha(this)

/** Set this ARGB integer to have an alpha value from an alpha fraction/proportion (0=0 to 1=255) */
fun Int.setAlphaFraction(alphaFraction: Float) = ColourUtils.setAlphaFraction(this, alphaFraction)

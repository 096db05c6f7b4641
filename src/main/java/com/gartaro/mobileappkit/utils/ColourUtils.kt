/*
 * Packs colour channels into Android ARGB ints and works on them by bit masks and arithmetic.
 * argbFrom turns 0..1 channel fractions into bytes, rounding to nearest by adding 0.5 before
 * truncating, so 0.5 gives 128, and always sets full alpha. Alpha can be stripped, replaced or
 * forced to full, and overlayColour alpha-blends one colour over another into an opaque result.
 * argbRepresentationOf lifts base RGB by a white level, adds the fixed RGB fractions of cold
 * white, warm white, amber and UV, and packs the sum through argbFrom.
 */
package com.gartaro.mobileappkit.utils

import android.graphics.Color
import com.gartaro.mobileappkit.extensions.clampInUnitInterval
import kotlin.math.sqrt

object ColourUtils {
    // region - Constants
    const val LOG_TAG = "ColourUtils"

    /**
     * Alpha sits in the top byte and red, green and blue in the lower three; WHITE_AS_RGB keeps
     * only the three colour bytes.
     */
    const val BLACK_AS_RGB             = 0x00000000
    const val WHITE_AS_RGB             = 0x00FFFFFF
    const val WHITE_AS_ARGB            = 0xFFFFFFFF

    /**
     * Each *_FRACTION constant is the matching channel byte of the ARGB constant over 255, e.g.
     * 0xDC / 255 ≈ 0.8627 for warm white blue; argbRepresentationOf reads only the fractions, so
     * an edit to one must be mirrored in the other.
     */
    const val WARM_WHITE_AS_ARGB_RED_FRACTION   = 1F
    const val WARM_WHITE_AS_ARGB_GREEN_FRACTION = 1F
    const val WARM_WHITE_AS_ARGB_BLUE_FRACTION  = 0.8627451F
    const val WARM_WHITE_AS_ARGB                = 0XFFFFFFDC

    const val COLD_WHITE_AS_ARGB_RED_FRACTION   = 0.8862745F
    const val COLD_WHITE_AS_ARGB_GREEN_FRACTION = 0.9411765F
    const val COLD_WHITE_AS_ARGB_BLUE_FRACTION  = 1F
    const val COLD_WHITE_AS_ARGB                = 0XFFE2F0FF

    const val AMBER_AS_ARGB_RED_FRACTION   = 1F
    const val AMBER_AS_ARGB_GREEN_FRACTION = 0.6666667F
    const val AMBER_AS_ARGB_BLUE_FRACTION  = 0F
    const val AMBER_AS_ARGB                = 0XFFFFAA00

    const val UV_AS_ARGB_RED_FRACTION   = 0.43137255F
    const val UV_AS_ARGB_GREEN_FRACTION = 0.047058824F
    const val UV_AS_ARGB_BLUE_FRACTION  = 0.7647059F
    const val UV_AS_ARGB                = 0XFF6E0CC3
    // endregion

    // region - Conversions
    fun argbFrom(
        redFraction: Float,
        greenFraction: Float,
        blueFraction: Float) =
        Color.argb(
            255,
            (255 * redFraction   + 0.5F).toInt(),
            (255 * greenFraction + 0.5F).toInt(),
            (255 * blueFraction  + 0.5F).toInt())

    /**
     * Clears the alpha byte and keeps the colour bytes, e.g. 0x80FF0000 becomes 0x00FF0000.
     */
    fun removeAlpha(argb: Int) =
        argb and WHITE_AS_RGB

    fun removeAlphaOrNull(argb: Int?) =
        argb?.let { removeAlpha(it) }

    /**
     * The new alpha byte truncates 255 * alphaFraction, so 0.5 gives 127, not 128, and is shifted
     * into the top byte after the old alpha is cleared.
     */
    fun setAlphaFraction(
        argb: Int,
        alphaFraction: Float) =
        removeAlpha(argb) or ((255 * alphaFraction).toInt() shl 24)

    /**
     * ORing sets all eight alpha bits whatever alpha the input had and leaves the colour bytes
     * untouched.
     */
    fun setFullAlpha(argb: Int) =
        argb or -0x1000000 // 0XFF000000

    fun setFullAlphaOrNull(argb: Int?) =
        argb?.let { setFullAlpha(it) }

    /**
     * Square root of a weighted sum of squared channels whose weights add to 1, so output is in
     * the inputs' units: white (1, 1, 1) gives 1, pure red gives about 0.547.
     */
    fun perceivedBrightness(
        red: Float,
        green: Float,
        blue: Float) =
        sqrt(0.299 * red   * red   +
                 0.587 * green * green +
                 0.114 * blue  * blue).toFloat()
    // endregion

    // region - Merging
    fun overlayColour(
        originalARGB: Int,
        overlayARGB: Int): Int {
        val originalRed   = Color.red(originalARGB)
        val originalGreen = Color.green(originalARGB)
        val originalBlue  = Color.blue(originalARGB)

        val overlayAlpha = Color.alpha(overlayARGB)

        val overlayRed   = Color.red(overlayARGB)
        val overlayGreen = Color.green(overlayARGB)
        val overlayBlue  = Color.blue(overlayARGB)

        // The original's alpha is never read. At overlay alpha 255 the overlay colour is returned,
        // at 0 the original, and values between mix each channel linearly, truncated toward zero.
        val overlayFraction = overlayAlpha.toFloat() / 255F

        return Color.argb(
            255,
            (overlayFraction * overlayRed   + (1F - overlayFraction) * originalRed  ).toInt(),
            (overlayFraction * overlayGreen + (1F - overlayFraction) * originalGreen).toInt(),
            (overlayFraction * overlayBlue  + (1F - overlayFraction) * originalBlue ).toInt())
    }
    // endregion

    // region - Representations
    fun argbRepresentationOf(
        redFraction: Float = 0F,
        greenFraction: Float = 0F,
        blueFraction: Float = 0F,
        whiteFraction: Float = 0F,
        coldWhiteFraction :Float = 0F,
        warmWhiteFraction :Float = 0F,
        amberFraction :Float = 0F,
        uvFraction: Float = 0F): Int {

        // whiteFraction is the input proportion, with the channel's own fraction as start and 1 as
        // end of the output range; green and blue below do the same.
        val redLevel =
            MathsUtils.interpolateClamped(
                inputProportion  = whiteFraction,
                outputRangeStart = redFraction,
                outputRangeEnd   = 1F)

        val greenLevel =
            MathsUtils.interpolateClamped(
                inputProportion  = whiteFraction,
                outputRangeStart = greenFraction,
                outputRangeEnd   = 1F)

        val blueLevel =
            MathsUtils.interpolateClamped(
                inputProportion  = whiteFraction,
                outputRangeStart = blueFraction,
                outputRangeEnd   = 1F)

        // Each additional light is added in turn, clamping after every step.
        val redWithColdWhite   = (redLevel   + COLD_WHITE_AS_ARGB_RED_FRACTION   * coldWhiteFraction).clampInUnitInterval()
        val greenWithColdWhite = (greenLevel + COLD_WHITE_AS_ARGB_GREEN_FRACTION * coldWhiteFraction).clampInUnitInterval()
        val blueWithColdWhite  = (blueLevel  + COLD_WHITE_AS_ARGB_BLUE_FRACTION  * coldWhiteFraction).clampInUnitInterval()

        val redWithWarmWhite   = (redWithColdWhite   + WARM_WHITE_AS_ARGB_RED_FRACTION   * warmWhiteFraction).clampInUnitInterval()
        val greenWithWarmWhite = (greenWithColdWhite + WARM_WHITE_AS_ARGB_GREEN_FRACTION * warmWhiteFraction).clampInUnitInterval()
        val blueWithWarmWhite  = (blueWithColdWhite  + WARM_WHITE_AS_ARGB_BLUE_FRACTION  * warmWhiteFraction).clampInUnitInterval()

        // Amber adds nothing to blue; at amberFraction 0.5 it adds 0.5 to red and about 0.333 to
        // green.
        val redWithAmber   = (redWithWarmWhite   + AMBER_AS_ARGB_RED_FRACTION   * amberFraction).clampInUnitInterval()
        val greenWithAmber = (greenWithWarmWhite + AMBER_AS_ARGB_GREEN_FRACTION * amberFraction).clampInUnitInterval()
        val blueWithAmber  = (blueWithWarmWhite  + AMBER_AS_ARGB_BLUE_FRACTION  * amberFraction).clampInUnitInterval()

        // UV is added last, and argbFrom packs the clamped sums with full alpha.
        return argbFrom(
            (redWithAmber   + UV_AS_ARGB_RED_FRACTION   * uvFraction).clampInUnitInterval(),
            (greenWithAmber + UV_AS_ARGB_GREEN_FRACTION * uvFraction).clampInUnitInterval(),
            (blueWithAmber  + UV_AS_ARGB_BLUE_FRACTION  * uvFraction).clampInUnitInterval())
    }
    // endregion
}

package com.cysavex.graphicsremotesdk.utils

import android.content.Context
import android.util.TypedValue

import kotlin.math.roundToInt

/**
 * Unit conversions on the screen of the given context. Centimetres go through the physical
 * density (xdpi, pixels per inch, 2.54 cm to the inch); dp through the logical density.
 */
object Utils {

    private const val CM_PER_INCH = 2.54f

    fun convertDpToPX(dp: Float, context: Context): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics).roundToInt()
    }

    fun convertPxToCM(px: Int, context: Context): Float {
        return px / context.resources.displayMetrics.xdpi * CM_PER_INCH
    }

    fun convertCmToPixel(cm: Float, context: Context): Int {
        return (cm / CM_PER_INCH * context.resources.displayMetrics.xdpi).roundToInt()
    }
}

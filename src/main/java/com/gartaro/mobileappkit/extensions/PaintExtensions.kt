package com.gartaro.mobileappkit.extensions

import android.graphics.Paint

/** Tag for logging within this file and the Kotlin classes it extends. */
const val PAINT_EXTENSIONS_LOG_TAG = "PaintExtensions"

// -------------------------------------------------------------------------------------------------
//
// PAINT METHODS
//
// -------------------------------------------------------------------------------------------------

/** Vertical offset to apply to a text baseline so that the text is centred vertically on it. */
fun Paint.centerTextVerticallyAdjustment() = -((this.descent() + this.ascent()) * 0.5f)

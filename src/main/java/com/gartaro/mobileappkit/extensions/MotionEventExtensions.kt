package com.gartaro.mobileappkit.extensions

import android.view.MotionEvent
import android.view.View

import com.gartaro.mobileappkit.utils.GeometryUtils

/** Tag for logging within this file and the Kotlin classes it extends. */
const val MOTION_EVENT_EXTENSIONS_LOG_TAG = "MotionEventExtensions"

// -------------------------------------------------------------------------------------------------
//
// MOTION EVENT METHODS
//
// -------------------------------------------------------------------------------------------------

/**
 * Determine if this [MotionEvent] is inside a given [View].
 *
 * @param view The [View] that we want to know this event falls in a position inside of.
 */
fun MotionEvent.isInside(view: View) = GeometryUtils.pointIsInside(view, this.x, this.y)


/**
 * Determine if this [MotionEvent] is inside a view of a given size.
 *
 * @param width The view's width in pixels
 * @param height The view's height in pixels
 */
fun MotionEvent.isInside(width: Int, height: Int) = GeometryUtils.pointIsInside(width, height, this.x, this.y)

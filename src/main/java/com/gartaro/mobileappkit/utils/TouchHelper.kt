/*
 * Tracks a touch's starting point, its start time and the last position seen, so callers can tell
 * a click from a drag and can get per-move deltas. markTouchDown records the start, the click
 * checks then compare later positions and the clock against two adjustable thresholds, and the
 * move functions report the change since their previous call before storing the new point. The
 * last position is changed only by the move functions, so the first delta of a gesture is measured
 * from the previous gesture's last point, or from (0, 0).
 */
package com.gartaro.mobileappkit.utils

import android.content.Context
import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewConfiguration

/**
 * Convenience functionality to help with touch events
 */
class TouchHelper(context:Context) {
    var touchDownX:Float = 0f
        private set

    var touchDownY:Float = 0f
        private set

    var touchDownElapsedRealtime:Long = 0
        private set

    private val viewConfiguration:ViewConfiguration = ViewConfiguration.get(context)

    /**
     * Twice the platform touch slop in pixels, so a slop of 16 px gives 32 px.
     */
    var singleClickDistanceThresholdPixels:Float = viewConfiguration.scaledTouchSlop * DEFAULT_SINGLE_CLICK_DISTANCE_THRESHOLD_SCALE_FACTOR
    var singleClickTimeThresholdMillis:Long = DEFAULT_SINGLE_CLICK_TIME_THRESHOLD_MILLIS

    /**
     * The time must come from the elapsed-realtime clock, because timeSinceLastTouchDownMillis
     * subtracts it from that clock.
     */
    fun markTouchDown(touchDownX:Float, touchDownY:Float, touchDownElapsedRealtime:Long = SystemClock.elapsedRealtime()) {
        this.touchDownX = touchDownX
        this.touchDownY = touchDownY
        this.touchDownElapsedRealtime = touchDownElapsedRealtime
    }

    /**
     * Stamps the current clock time, not the event's own timestamp.
     */
    fun markTouchDown(motionEvent: MotionEvent) {
        markTouchDown(motionEvent.x, motionEvent.y)
    }

    /**
     * Records only the time and keeps the previous touch-down position for the distance checks.
     */
    fun markTouchDown(touchDownElapsedRealtime:Long = SystemClock.elapsedRealtime()) {
        this.touchDownElapsedRealtime = touchDownElapsedRealtime
    }

    fun distanceFromTouchDownPixels(touchX:Float, touchY:Float):Float {
        return MathsUtils.distanceBetween(touchDownX, touchDownY, touchX, touchY)
    }

    fun distanceWithinSingleClick(touchX:Float, touchY:Float):Boolean {
        // This is a strict comparison. With a touch-down at (0, 0) and a 32 px threshold, a point
        // at (30, 40) is 50 px away and so is not within a click.
        return distanceFromTouchDownPixels(touchX, touchY) < singleClickDistanceThresholdPixels
    }

    fun distanceWithinSingleClick(motionEvent: MotionEvent):Boolean {
        return distanceWithinSingleClick(motionEvent.x, motionEvent.y)
    }

    fun timeWithinSingleClick():Boolean {
        return timeSinceLastTouchDownMillis < singleClickTimeThresholdMillis
    }

    fun isWithinSingleClickDistanceOrTime(touchX:Float, touchY:Float):Boolean {
        // Either condition is enough, so a quick release far from the start still counts.
        return timeWithinSingleClick() || distanceWithinSingleClick(touchX, touchY)
    }

    fun isWithinSingleClickDistanceOrTime(motionEvent: MotionEvent):Boolean {
        return timeWithinSingleClick() || distanceWithinSingleClick(motionEvent.x, motionEvent.y)
    }

    fun isWithinSingleClickDistanceAndTime(touchX:Float, touchY:Float):Boolean {
        // Both conditions must hold, so a slow tap in place is not a click.
        return timeWithinSingleClick() && distanceWithinSingleClick(touchX, touchY)
    }

    fun isWithinSingleClickDistanceAndTime(motionEvent: MotionEvent):Boolean {
        return isWithinSingleClickDistanceAndTime(motionEvent.x, motionEvent.y)
    }

    val timeSinceLastTouchDownMillis:Long
        get() = SystemClock.elapsedRealtime() - touchDownElapsedRealtime

    var touchLastX:Float = 0f
        private set

    var touchLastY:Float = 0f
        private set

    fun withTouchMove(touchX:Float, touchY:Float, withTouchMoveBlock:(deltaX:Float, deltaY:Float) -> Unit) {
        // The delta is computed from the stored point before that point is replaced.
        withTouchMoveBlock(touchX - touchLastX, touchY - touchLastY)
        touchLastX = touchX
        touchLastY = touchY
    }

    fun withTouchMove(motionEvent: MotionEvent, withTouchMoveBlock:(deltaX:Float, deltaY:Float) -> Unit) {
        withTouchMove(motionEvent.x, motionEvent.y, withTouchMoveBlock)
    }

    fun ifLongTouchLargeMove(touchX:Float, touchY:Float, withTouchMoveBlock:(deltaX:Float, deltaY:Float) -> Unit) {
        // The block runs only once the gesture has left click range in time or in distance. For
        // example, 300 ms after touch-down with the default 250 ms threshold, any movement fires
        // it.
        if (!isWithinSingleClickDistanceAndTime(touchX, touchY))
            withTouchMoveBlock(touchX - touchLastX, touchY - touchLastY)
        // The last position is updated even when the block is skipped, so the first reported delta
        // covers only the most recent step.
        touchLastX = touchX
        touchLastY = touchY
    }

    fun ifLongTouchLargeMove(motionEvent: MotionEvent, withTouchMoveBlock:(deltaX:Float, deltaY:Float) -> Unit) {
        ifLongTouchLargeMove(motionEvent.x, motionEvent.y, withTouchMoveBlock)
    }

    companion object {
        const val LOG_TAG = "TouchHelper"
        const val DEFAULT_SINGLE_CLICK_TIME_THRESHOLD_MILLIS:Long = 250
        const val DEFAULT_SINGLE_CLICK_DISTANCE_THRESHOLD_SCALE_FACTOR = 2f
    }
}

/*
 * A SeekBar drawn and measured on its side, with progress running from 0 at the bottom to max at
 * the top, that responds to touch only when a press starts on the thumb. Width and height are
 * swapped before the base class sees them in measuring and sizing, and the canvas is rotated in
 * onDraw, so the base class lays out a horizontal bar as long as this view is tall. onTouchEvent
 * does its own hit test and maps the touch's y to a progress. setProgressInternally then clamps
 * it, applies it and reports it through onVerticalSeekBarChangeListener.
 */
package com.cysavex.graphicsremotesdk

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.SeekBar
import kotlin.math.abs

class VerticalSeekBar : SeekBar {
    private var thumbSelected: Boolean = false
    /**
     * Gets start, progress and stop events from this class; fromUser is true only for touch-driven
     * progress.
     */
    var onVerticalSeekBarChangeListener : OnSeekBarChangeListener? = null
    var value : Int = 0

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // The base class gets the sizes swapped, so its horizontal track length equals this view's
        // height.
        super.onSizeChanged(h, w, oldh, oldw)
    }

    @Synchronized
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Measures the horizontal bar against swapped specs, then swaps the result back (specs 40
        // wide and 300 tall measure the bar as 300 by 40, reported as 40 by 300).
        super.onMeasure(heightMeasureSpec, widthMeasureSpec)
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    override fun onDraw(c: Canvas) {
        // Translating by -height and then rotating by DEGRESS sends a horizontal point (x, y) to
        // (y, height - x), so x of 0 lands at the bottom edge and x equal to height lands at the
        // top.
        c.rotate(DEGRESS.toFloat())
        c.translate((-height).toFloat(),
                0f)
        super.onDraw(c)
    }



    override fun onTouchEvent(event: MotionEvent): Boolean {
        // A disabled bar consumes no events, so setting isEnabled false also blocks dragging.
        if (!isEnabled)
            return false

        val seekBarThumbRect = thumb.bounds
        val seekBarHeight = height
        when (event.action) {
            // Start is reported, and the gesture kept, only if the press hits the thumb.
            // Returning false drops the rest of the gesture.
            MotionEvent.ACTION_DOWN -> {
                thumbIsSelected(event, seekBarThumbRect, seekBarHeight)
                if(thumbSelected && onVerticalSeekBarChangeListener != null) onVerticalSeekBarChangeListener?.onStartTrackingTouch(this)
                return thumbSelected
            }

            // Moves and the release change progress only if the down event hit the thumb;
            // otherwise changeProgress returns false.
            MotionEvent.ACTION_MOVE -> return changeProgress(event)

            MotionEvent.ACTION_UP -> {
                val returnVal = changeProgress(event)
                if(onVerticalSeekBarChangeListener != null) onVerticalSeekBarChangeListener?.onStopTrackingTouch(this)
                return returnVal
            }

            // Cancel reports stop, then leaves the when and returns false.
            MotionEvent.ACTION_CANCEL -> {
                if(onVerticalSeekBarChangeListener != null) onVerticalSeekBarChangeListener?.onStopTrackingTouch(this)
            }

            else -> return false
        }
        return false
    }

    private fun thumbIsSelected(event: MotionEvent, seekBarThumbRect: Rect, seekBarHeight: Int) {
        // Thumb bounds are in the unrotated horizontal frame, where left and right are distances
        // along the track. height - y gives the touch's distance from the bottom in that same
        // frame. The hit zone is the thumb widened by half its width on each side: left 100 and
        // right 140 accept 80 to 160 pixels above the bottom.
        thumbSelected = seekBarThumbRect.left - (seekBarThumbRect.right - seekBarThumbRect.left) / 2 < abs(
                seekBarHeight - event.y
        ) && seekBarThumbRect.right + (seekBarThumbRect.right - seekBarThumbRect.left) / 2 > abs(
                seekBarHeight - event.y
        )
    }

    private fun changeProgress(event: MotionEvent): Boolean {
        if (!thumbSelected)
            return false

                // The top of the view maps to max and the bottom to 0. With max 100 and height
                // 400, y of 100 gives 100 - 25 = 75. Touches past either edge are clamped in
                // setProgressInternally.
                setProgressInternally(
                        max - (max * event.y / height).toInt(),
                true
            )
        return true

    }

    private fun setProgressInternally(progress: Int, fromUser: Boolean) {
                var progress = progress
                // Clamps to 0..max, so dragging past an end holds the bar at that end.
                if (progress < 0) {
                        progress = 0
                    } else if (progress > max) {
                        progress = max
                    }
            if (progress >= 0 && progress <= max + 1) {
                        // Calls super.setProgress so the override below is not entered again,
                        // which would report the change a second time with fromUser false.
                        super.setProgress(progress)
                        if (onVerticalSeekBarChangeListener != null) {
                        onVerticalSeekBarChangeListener?.onProgressChanged(
                                    this,
                                    progress,
                                    fromUser
                            )
                    }
                    }
    // Hands the swapped size to the base class again after every progress change, programmatic
    // ones included.
    onSizeChanged(width, height, 0, 0)
    }

    /**
     * Every outside call, such as RgbView's setValueElementView, is reported to the listener with
     * fromUser false.
     */
    override fun setProgress(progress: Int) {
                setProgressInternally(progress, false)
    }

    companion object {
                private val DEGRESS = 270
    }
    }

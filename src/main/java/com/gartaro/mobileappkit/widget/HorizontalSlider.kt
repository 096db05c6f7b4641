package com.gartaro.mobileappkit.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.view.MotionEvent
import com.gartaro.mobileappkit.extensions.clampInUnitInterval
import com.gartaro.mobileappkit.utils.MathsUtils

/**
 * Class that encapsulates drawing a horizontal slider consisting of a full background track, a
 * track to the left of the pointer and a track to the right of the pointer, with a draggable
 * pointer on top. The proportion of the slide is 0 to 1, left to right.
 */
class HorizontalSlider {

  /** track xs */
  private var xLeft:  Float = 0f
  private var xRight: Float = 0f

  /** track centre y */
  private var yPosition: Float = 0f

  /** backing tracks to the pointer */
  private val trackBackgroundPaint = Paint().apply {
    // With STROKE and round caps, each track extends half its stroke width past xLeft and xRight.
    style       = Paint.Style.STROKE
    strokeCap   = Paint.Cap.ROUND
    isAntiAlias = true
  }

  private val trackToLeftPaint = Paint().apply {
    style       = Paint.Style.STROKE
    strokeCap   = Paint.Cap.ROUND
    isAntiAlias = true
  }

  private val trackToRightPaint = Paint().apply {
    style       = Paint.Style.STROKE
    strokeCap   = Paint.Cap.ROUND
    isAntiAlias = true
  }

  /** pointer */
  private val pointer = Pointer().apply {
    // Drags come back through onPointerMoved, which calls setProportion with publishChanges left
    // true, so a user drag always reaches onFractionChangedListener.
    this.onPointerMovedListener = { x, y -> this@HorizontalSlider.onPointerMoved(x, y) }
  }

  /**
   * Receives the clamped value, always within 0 to 1.
   */
  var onFractionChangedListener: ((newValue: Float) -> Unit)? = null

  /**
   * Always within 0 to 1, since setProportion is the only writer and clamps first.
   */
  var proportion: Float = 0f
    private set

  /**
   * Call from your view parent's onDraw method to draw this slider
   *
   * @param canvas The Canvas view to draw us on
   */
  fun onDraw(canvas: Canvas) {
    /** back tracks */
    canvas.drawLine(xLeft, yPosition, xRight, yPosition, trackBackgroundPaint)
    // Background first, then the left and right tracks over it, pointer last. Both tracks split at
    // the same x, pointer.x + 1, so they meet with no gap. Changing that offset in one call but
    // not the other leaves a gap or an overlap.
    canvas.drawLine(xLeft, yPosition, pointer.x + 1, yPosition, trackToLeftPaint)
    canvas.drawLine(pointer.x + 1, yPosition, xRight, yPosition, trackToRightPaint)

    // draw my pointer on top
    pointer.onDraw(canvas)
  }

  /**
   * Call from the input events in your view's parent
   *
   * @param event The Touch event to forward on to your pointer.
   */
  fun onTouchEvent(event: MotionEvent) {
    // Touches go only to the pointer; proportion changes come back through the listener set on it.
    pointer.onTouchEvent(event)
  }

  /**
   * Adjusts the slider proportion and moves the pointer to match.
   * Input value must be between 0.0 and 1.0 else auto-clamped.
   *
   * @param proportion The new proportion to set.
   * @param publishChanges if true will run [onFractionChangedListener], if non-null, with the
   * clamped proportion.
   */
  fun setProportion(proportion: Float, publishChanges: Boolean = true) {

    // input clamp and set
    val newClampedFraction = proportion.clampInUnitInterval()

    // direct interpolate the position
    val newPosition = MathsUtils.interpolateUnclamped(0f, 1f, newClampedFraction, xLeft, xRight)

    // move the indicator
    pointer.setPosition(x = newPosition, y = yPosition)

    // store it
    this.proportion = newClampedFraction

    // call the listener if asked to
    if (publishChanges) onFractionChangedListener?.invoke(newClampedFraction)
  }

  /**
   * Handler for events from the pointer after it has been moved. Adjusts the proportion
   * accordingly and publishes the change.
   *
   * @param x The new pointer x
   * @param y The new pointer y
   */
  private fun onPointerMoved(x: Float, y: Float) {
    // only the x of the pointer matters for a horizontal slider
    val newProportion = MathsUtils.calculateProportionUnclamped(xLeft, xRight, x).clampInUnitInterval()

    // now amend our proportion
    setProportion(
      proportion = newProportion
    )
  }

  /**
   * Setter for the internal pointerDrawer. Forwards on to the internal pointer instance.
   *
   * @param pointerDrawer The new pointerDrawer to use, or null to remove.
   */
  fun setPointerDrawer(pointerDrawer: Pointer.IPointerDrawer?) {
    // forward onwards
    pointer.pointerDrawer = pointerDrawer
  }

  /**
   * Setter for all my paint colours. Any null value leaves that colour unchanged.
   *
   * @param trackBackgroundARGB The background track of the slider, full width.
   * @param trackToLeftARGB The track from the left edge to the pointer.
   * @param trackToRightARGB The track from the pointer to the right edge.
   */
  fun setColours(
    trackBackgroundARGB: Int? = null,
    trackToLeftARGB: Int? = null,
    trackToRightARGB: Int? = null) {

    // set them on if not null
    trackBackgroundARGB?.let { trackBackgroundPaint.color = it }
    trackToLeftARGB?.let { trackToLeftPaint.color = it }
    trackToRightARGB?.let { trackToRightPaint.color = it }
  }

  /**
   * Setter for all my positions and widths.
   *
   * @param xLeft The left edge of the track.
   * @param xRight The right edge of the track.
   * @param yPosition The y pos of the track centre.
   * @param trackBackgroundWidth The track background width.
   * @param trackBelowWidth The track x left to pointer width.
   * @param trackAboveWidth The pointer to x right width.
   */
  fun setGeometry(
    xLeft: Float,
    xRight: Float,
    yPosition: Float,
    trackBackgroundWidth: Float,
    trackBelowWidth: Float,
    trackAboveWidth: Float
  ) {
    // save the y centre
    this.yPosition = yPosition

    // save my new data geometry
    this.xLeft = xLeft

    // The pointer x is xLeft + (xRight - xLeft) * proportion. For example, xLeft 100, xRight 300
    // and proportion 0.25 put the pointer at 150.
    this.xRight = xRight

    // set my chosen thicknesses
    trackBackgroundPaint.strokeWidth = trackBackgroundWidth
    trackToLeftPaint.strokeWidth = trackBelowWidth
    // setGeometry keeps the current proportion, repositions the pointer and never calls the
    // listener.
    trackToRightPaint.strokeWidth = trackAboveWidth

    // always push out to the pointer rectangle, in case it has never been set
    pointer.setRectangleBounds(xLeft, yPosition, xRight, yPosition)

    // update the pointer position now we have the rectangle in sync
    pointer.setPosition(x = xLeft + (xRight - xLeft) * proportion, y = yPosition)
  }

  companion object {

    /** local tag for the log */
    const val LOG_TAG = "HorizontalSlider"
  }
}

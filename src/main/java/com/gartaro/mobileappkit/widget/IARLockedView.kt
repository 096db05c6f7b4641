package com.gartaro.mobileappkit.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.gartaro.mobileappkit.R

/**
 * Interface for an object (usually a view) that must retain an aspect ratio, and when it is reshaped,
 * will always in the end have the exact same aspect ratio, no matter how big or small, or correctly-
 * formed the initial layout was.
 */
interface IARLockedView {

  /** the aspect ratio, width / height */
  var aspectRatio: Float

  /** the default aspect ratio if unspecified */
  val defaultAspectRatio: Float

  /**
   * Call from your constructor and feed in your parameters
   */
  fun initialiseAspectRatio(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
    defStyleRes: Int
  ) {
    // adjust this NOW before we start just about anything...
    val attributes = context.obtainStyledAttributes(
      attrs,
      R.styleable.ARLockedView,
      defStyleAttr,
      defStyleRes)

    // read the adjusted aspect ratio
    aspectRatio = attributes.getFloat(R.styleable.ARLockedView_arlvAspectRatio, defaultAspectRatio)
        .coerceIn(MIN_ASPECT_RATIO, MAX_ASPECT_RATIO)

    // and close off. We are good now

    attributes.recycle()
  }

  /**
   * Call from your view's onMeasure; adjusts the specs to keep the aspect ratio and passes them
   * on to [parentOnMeasureFunction].
   */
  fun onMeasure(
    widthMeasureSpec: Int,
    heightMeasureSpec: Int,
    parentOnMeasureFunction: (Int, Int) -> Unit
  ) {
    // Measured value
    var widthMeasureSpec = widthMeasureSpec
    // The locals shadow the parameters so they can be reassigned. If both modes are UNSPECIFIED no
    // branch runs, and the original specs pass through unchanged.
    var heightMeasureSpec = heightMeasureSpec

    // local instances, once only for performance
    val widthMode = View.MeasureSpec.getMode(widthMeasureSpec)
    val widthSize = View.MeasureSpec.getSize(widthMeasureSpec)

    val heightMode = View.MeasureSpec.getMode(heightMeasureSpec)
    val heightSize = View.MeasureSpec.getSize(heightMeasureSpec)

    // Am I determining my width from height or y from x?
    if (heightMode == View.MeasureSpec.UNSPECIFIED && widthMode != View.MeasureSpec.UNSPECIFIED) {
      // Measure out my height from my width.
      widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(widthSize, View.MeasureSpec.EXACTLY)
      // For example, width 300 at aspect ratio 1.5 gives an exact height of 200. toInt truncates
      // any fraction.
      heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
        (widthSize / aspectRatio).toInt(),
        View.MeasureSpec.EXACTLY
      )
    } else if (widthMode == View.MeasureSpec.UNSPECIFIED && heightMode != View.MeasureSpec.UNSPECIFIED) {
      // Measure out my width from my height.
      widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
        (heightSize * aspectRatio).toInt(),
        View.MeasureSpec.EXACTLY
      )
      // For example, height 200 at aspect ratio 1.5 gives an exact width of 300.
      heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(heightSize, View.MeasureSpec.EXACTLY)
    } else if (!(widthMode == View.MeasureSpec.UNSPECIFIED || heightMode == View.MeasureSpec.UNSPECIFIED)) {
      // fit to exact size to obtain my measured width and height to match the aspect ratio
      val heightMatch = (widthSize / aspectRatio).toInt()
      val widthMatch = (heightSize * aspectRatio).toInt()

      // Keep whichever full dimension lets the other fit inside its bound. For a 400 x 400 spec,
      // aspect 2 gives 400 x 200. Aspect 0.5 gives a heightMatch of 800, which is over 400, so the
      // result is 200 x 400.
      if (heightMatch <= heightSize) {
        // use the width and height as exact
        widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(widthSize, View.MeasureSpec.EXACTLY)
        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(heightMatch, View.MeasureSpec.EXACTLY)
      } else {
        // use the width and height as exact
        widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(widthMatch, View.MeasureSpec.EXACTLY)
        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(heightSize, View.MeasureSpec.EXACTLY)
      }
    }

    // pass the adjusted specs on to the parent measure
    parentOnMeasureFunction(widthMeasureSpec, heightMeasureSpec)
  }

  companion object {

    /** allowed min and max aspect ratios, and the default */
    const val MIN_ASPECT_RATIO = 0.001f
    /**
     * initialiseAspectRatio clamps into this range, which keeps widthSize / aspectRatio finite. A
     * value assigned directly to aspectRatio is not clamped.
     */
    const val MAX_ASPECT_RATIO = 1000f
    const val DEFAULT_ASPECT_RATIO = 1f
  }


}

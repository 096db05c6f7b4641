package com.gartaro.mobileappkit.widget

import android.graphics.PointF
import android.graphics.RectF
import com.gartaro.mobileappkit.extensions.calculateBounds
import com.gartaro.mobileappkit.extensions.foldToOverallBounds
import com.gartaro.mobileappkit.extensions.halfHeight
import com.gartaro.mobileappkit.extensions.halfWidth
import com.gartaro.mobileappkit.extensions.rotateAround

/**
 * An "I2DDrawableFixture" represents a fixture made of beams that can be drawn in 2D, with an
 * arbitrary centre position and an anticlockwise rotation, and can calculate its bounds.
 */
interface I2DDrawableFixture {

  /**
   * A beam of the fixture
   */
  interface I2DDrawableBeam {
    /**
     * Set [targetPositionF] with the internal position of this beam relative to the fixture.
     * Not rotation accounted.
     *
     * @param targetPositionF to store into it, or if not supplied, the function will make one
     *
     * @return the result filled out
     */
    fun getInternalPositionF(targetPositionF: PointF = PointF()): PointF
  }

  /**
   * Identifier of this fixture
   */
  val identifier: Long

  /**
   * @return all the beams in the fixture
   */
  val beams: Collection<I2DDrawableBeam>

/**
 * Fills [targetPositionF] with the arbitrary position of our centre.
 *
 * @param targetPositionF the point written to, as opposed to a return value, to avoid allocation.
 */
fun getArbitraryCenterPositionF(targetPositionF: PointF)

/**
 * @param arbitraryCenterX set the arbitrary x of our centre
 * @param arbitraryCenterY, y, same as arbitraryCenterX
 */
fun setArbitraryCenterPositionF(arbitraryCenterX: Float, arbitraryCenterY: Float)

/**
 * @param arbitraryMoveX the amount to move the arbitrary x of our centre by
 * @param arbitraryMoveY, y, same as arbitraryMoveX
 * @param scratchPointF, optional point to re-use for the operation, to avoid an allocation.
 */
fun moveArbitraryCenterPositionF(arbitraryMoveX: Float, arbitraryMoveY: Float, scratchPointF: PointF = PointF()) {
  // The scratch point is overwritten. The default argument allocates a new PointF on every call
  // unless one is passed in.
  this.getArbitraryCenterPositionF(scratchPointF)
  this.setArbitraryCenterPositionF(scratchPointF.x + arbitraryMoveX, scratchPointF.y + arbitraryMoveY)
}

/**
 * Get [getArbitraryCenterPositionF] as a discrete object you can use!
 *
 * @return filled with the response
 */
fun getArbitraryCenterPositionF():PointF {
  // Allocates a new PointF per call. The out-parameter variant avoids that in draw loops.
  val toReturnF = PointF()
  this.getArbitraryCenterPositionF(toReturnF)
  return toReturnF
}

/**
 * Object variant of [setArbitraryCenterPositionF] taking the x and y from a point.
 *
 * @param arbitraryCenterPositionF point filled with the new position. See notes in the x,y variant.
 */
fun setArbitraryCenterPositionF(arbitraryCenterPositionF: PointF) {
  setArbitraryCenterPositionF(arbitraryCenterPositionF.x, arbitraryCenterPositionF.y)
}

/**
 * Calculates the unrotated bounds and then the rotated bounds.
 *
 * @param internalBeamsArbitraryBoundsRectF the internal bounds of all the beams, see [measureInternalGeometry]
 * @param arbitraryCenterPositionF the centre the geometry is placed and rotated about
 * @param arbitraryMargin the margin to extend the unrotated bounds by on every side
 * @param arbitraryUnrotatedBoundsRectF output, the bounds before rotation
 * @param arbitraryRotatedBoundsRectF output, the bounds after rotation about the centre
 */
fun calculateFullGeometry(
  internalBeamsArbitraryBoundsRectF: RectF,
  arbitraryCenterPositionF: PointF,
  arbitraryMargin: Float,
  arbitraryUnrotatedBoundsRectF: RectF,
  arbitraryRotatedBoundsRectF: RectF) {
   // Order matters: the rotated step reads the rectangle the unrotated step has just written.
   this.calculateUnrotatedGeometry(internalBeamsArbitraryBoundsRectF, arbitraryCenterPositionF, arbitraryMargin, arbitraryUnrotatedBoundsRectF)
  // At zero rotation the unrotated bounds are copied as they are. Otherwise the result is the
  // axis-aligned box around the four rotated corners, which can be larger. For example, a quarter
  // turn makes a 100 x 50 box 50 x 100.
  this.calculateRotatedGeometry(arbitraryUnrotatedBoundsRectF, arbitraryCenterPositionF, arbitraryRotatedBoundsRectF)
}

/**
 * Inner step 2, rotate the unrotated bounds about the centre
 * @param arbitraryUnrotatedBoundsRectF the unrotated bounds to rotate
 * @param arbitraryCenterPositionF the centre to rotate about
 * @param arbitraryRotatedBoundsRectF the output rect of our rotated bounds
 */
fun calculateRotatedGeometry(
  arbitraryUnrotatedBoundsRectF: RectF,
  arbitraryCenterPositionF: PointF,
  arbitraryRotatedBoundsRectF: RectF) {
  // this is the rotation in degrees
  val rotationRadiansUpToFull:Int = getAnticlockwiseRotationDegrees()

  // no need to rotate the corners on zero rotation
  if (rotationRadiansUpToFull != 0) {
    // rotate the four corners about the centre and fold them into the overall bounds
    listOf(
      PointF(arbitraryUnrotatedBoundsRectF.left, arbitraryUnrotatedBoundsRectF.top)
        .rotateAround(arbitraryCenterPositionF, rotationRadiansUpToFull),
      PointF(arbitraryUnrotatedBoundsRectF.right, arbitraryUnrotatedBoundsRectF.top)
        .rotateAround(arbitraryCenterPositionF, rotationRadiansUpToFull),
      PointF(arbitraryUnrotatedBoundsRectF.left, arbitraryUnrotatedBoundsRectF.bottom)
        .rotateAround(arbitraryCenterPositionF, rotationRadiansUpToFull),
      PointF(arbitraryUnrotatedBoundsRectF.right, arbitraryUnrotatedBoundsRectF.bottom)
        .rotateAround(arbitraryCenterPositionF, rotationRadiansUpToFull)
    ).foldToOverallBounds(arbitraryRotatedBoundsRectF)
  } else {
    // much easier
    arbitraryRotatedBoundsRectF
      .set(arbitraryUnrotatedBoundsRectF)
  }
}

/**
 * Inner step 1, place the internal beam bounds about the centre and add the margin
 *
 * @param internalBeamsArbitraryBoundsRectF the internal bounds of the beams
 * @param arbitraryCenterPositionF the centre to place the bounds about
 * @param arbitraryMargin a margin to add to the bounds on every side
 * @param arbitraryUnrotatedBoundsRectF output, the unrotated bounds
 */
fun calculateUnrotatedGeometry(
  internalBeamsArbitraryBoundsRectF: RectF,
  arbitraryCenterPositionF: PointF,
  arbitraryMargin: Float,
  arbitraryUnrotatedBoundsRectF: RectF
) {
  // half sizes of the internal bounds
  val halfWidth  = internalBeamsArbitraryBoundsRectF.halfWidth()
  // Only the half sizes are used, so any offset of the internal bounds is dropped and the result
  // is centred on the given centre.
  val halfHeight = internalBeamsArbitraryBoundsRectF.halfHeight()

  // centred on the position, extended by the margin
  arbitraryUnrotatedBoundsRectF.left = arbitraryCenterPositionF.x - halfWidth  - arbitraryMargin
  // For example, internal bounds 40 wide and 20 high, centre (100, 50) and margin 5 give left 75,
  // top 35, right 125 and bottom 65.
  arbitraryUnrotatedBoundsRectF.top = arbitraryCenterPositionF.y - halfHeight   - arbitraryMargin
  arbitraryUnrotatedBoundsRectF.right = arbitraryCenterPositionF.x + halfWidth  + arbitraryMargin
  arbitraryUnrotatedBoundsRectF.bottom = arbitraryCenterPositionF.y + halfHeight  + arbitraryMargin
}

// ============ Required getters for use by our implementers ===================================

/**
 * override to tell us how many degrees to rotate us counter clockwise
 *
 * @return rotation in degrees
 */
fun getAnticlockwiseRotationDegrees(): Int

/**
 * override to set how many degrees to rotate us counter clockwise, 0 = upright
 *
 * @param anticlockwiseRotationDegrees - new anticlockwise rotation degrees
 */
fun setAnticlockwiseRotationDegrees(anticlockwiseRotationDegrees: Int)

/**
 * Measures the bounds of the internal positions of all the beams, extended on every side by the
 * half size, into the supplied rectangle to avoid allocation.
 *
 * @param singleBeamArbitraryHalfSize the half size used when there is at most one beam
 * @param multiBeamArbitraryHalfSize the half size used when there are multiple beams
 * @param targetBeamsBoundsRectF which we will update, or if not provided this will create it
 * @return the result filled out
 */
fun measureInternalGeometry(
  singleBeamArbitraryHalfSize: Float,
  multiBeamArbitraryHalfSize: Float,
  targetBeamsBoundsRectF: RectF = RectF()):RectF {
  // Read once, so the size check and the bounds use the same collection.
  val beams = beams
  // Zero or one beam uses the single-beam half size; two or more use the multi-beam size.
  val vertexSize = if (beams.size <= 1)
    singleBeamArbitraryHalfSize
  else
    multiBeamArbitraryHalfSize

  // scratch point re-used for every beam's internal position
  val internalPositionF = PointF()

  // bounds of all the beam positions
  val beamsBounds = beams.calculateBounds({ _, syncPort, fold ->
      // pull the beam internal position into the scratch point
      syncPort.getInternalPositionF(internalPositionF)

      // set the rectangle to the single point
      fold.left = internalPositionF.x
      // Each beam gives a zero-size rectangle at its internal position, and calculateBounds folds
      // these together. The one scratch point is reused, so no allocation happens per beam.
      fold.top = internalPositionF.y
      fold.right = internalPositionF.x
      fold.bottom = internalPositionF.y
      fold
    })

  // extend the bounds by the half size into the target
  targetBeamsBoundsRectF.set(
    beamsBounds.left - vertexSize,
    beamsBounds.top - vertexSize,
    beamsBounds.right + vertexSize,
    beamsBounds.bottom + vertexSize)

  // The same instance that was passed in, so a caller can reuse its own RectF.
  return targetBeamsBoundsRectF
}
}

/*
 * Prepares each fixture for an animated anticlockwise rotation by the whole number of degrees
 * given.
 */
package com.gartaro.mobileappkit.widget

internal class PrepareRotationAnimation(private val anticlockwiseRotationDegrees: Int) :
    (Fixtures2DView.Fixture2D) -> Unit {
    override fun invoke(fixture: Fixtures2DView.Fixture2D) {
        fixture.prepareRotationByAnimation(anticlockwiseRotationDegrees)
    }
}

/*
 * Advances each fixture's rotation animation to the single fraction captured at construction.
 */
package com.gartaro.mobileappkit.widget

internal class RotationAnimationStep(private val fraction: Float) : (Fixtures2DView.Fixture2D) -> Unit {
    override fun invoke(fixture: Fixtures2DView.Fixture2D) {
        fixture.onRotationAnimation(fraction)
    }
}

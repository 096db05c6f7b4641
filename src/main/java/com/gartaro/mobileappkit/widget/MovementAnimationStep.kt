/*
 * Advances each fixture's movement animation to the single fraction given at construction.
 */
package com.gartaro.mobileappkit.widget

internal class MovementAnimationStep(private val fraction: Float) : (Fixtures2DView.Fixture2D) -> Unit {
    override fun invoke(fixture: Fixtures2DView.Fixture2D) {
        fixture.onMovementAnimation(fraction)
    }
}

/*
 * Calls onMoveEnd on each fixture that this callback is applied to.
 */
package com.gartaro.mobileappkit.widget

internal object MoveEndCallback : (Fixtures2DView.Fixture2D) -> Unit {
    override fun invoke(fixture: Fixtures2DView.Fixture2D) {
        fixture.onMoveEnd()
    }
}

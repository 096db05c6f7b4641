/*
 * Prepares each fixture's movement animation toward the position at its index in fixturePositions,
 * shifted by fixed x and y offsets.
 */
package com.gartaro.mobileappkit.widget

import android.graphics.PointF

internal class MoveToPositionAnimation(
    private val fixturePositions: Collection<PointF>,
    private val xOffset: Float,
    private val yOffset: Float
) : (Int, Fixtures2DView.Fixture2D) -> Unit {
    override fun invoke(index: Int, fixture: Fixtures2DView.Fixture2D) {
        // The index must be below the collection size; for example, position (10, 20) with offsets
        // 5 and -5 targets (15, 15).
        val fixturePosition = fixturePositions.elementAt(index)
        fixture.prepareMovementAnimation(
            fixturePosition.x.plus(xOffset),
            fixturePosition.y.plus(yOffset)
        )
    }
}

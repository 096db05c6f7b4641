/*
 * Appends each candidate fixture whose rotated view bounds overlap viewRectF to matchingFixtures,
 * reusing one scratch RectF for every candidate.
 */
package com.gartaro.mobileappkit.widget

import android.graphics.RectF

internal class FixtureIntersectionCollector(
    private val candidateFixtureViewRectF: RectF,
    private val viewRectF: RectF,
    private val matchingFixtures: MutableList<Fixtures2DView.Fixture2D>
) : (Fixtures2DView.Fixture2D) -> Unit {
    override fun invoke(candidateFixture: Fixtures2DView.Fixture2D) {
        candidateFixture.getRotatedViewBounds(candidateFixtureViewRectF)
        // RectF.intersect also shrinks the scratch rect to the overlap, which does no harm because
        // it is refilled before each test.
        if (candidateFixtureViewRectF.intersect(viewRectF)) {
            matchingFixtures += candidateFixture
        }
    }
}

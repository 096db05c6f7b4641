/*
 * Ignores the index and receiver and yields the fixture's stableRotatedArbitraryBoundsRectF as its
 * bounds.
 */
package com.gartaro.mobileappkit.widget

import android.graphics.RectF

internal object StableBoundsForVerticalDistribution : (Int, Fixtures2DView.Fixture2D, RectF) -> RectF {
    override fun invoke(fixtureIndex: Int, fixture: Fixtures2DView.Fixture2D, boundsRectFReceiver: RectF): RectF =
        fixture.stableRotatedArbitraryBoundsRectF
}

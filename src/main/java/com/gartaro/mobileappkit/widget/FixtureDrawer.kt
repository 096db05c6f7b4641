/*
 * Draws one fixture on the held canvas, telling it whether the view's selectedFixture2DSet
 * currently contains it.
 */
package com.gartaro.mobileappkit.widget

import android.graphics.Canvas

internal class FixtureDrawer(private val canvas: Canvas, private val view: Fixtures2DView) :
    (Fixtures2DView.Fixture2D) -> Unit {
    override fun invoke(fixture: Fixtures2DView.Fixture2D) {
        fixture.onDraw(canvas, view.selectedFixture2DSet.contains(fixture))
    }
}

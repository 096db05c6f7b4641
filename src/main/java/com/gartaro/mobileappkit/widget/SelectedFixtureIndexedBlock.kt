/*
 * Discards the index and runs the wrapped single-fixture block on the fixture it is given.
 */
package com.gartaro.mobileappkit.widget

internal class SelectedFixtureIndexedBlock(private val fixtureBlock: (Fixtures2DView.Fixture2D) -> Unit) :
    (Int, Fixtures2DView.Fixture2D) -> Unit {
    override fun invoke(fixtureIndex: Int, fixtureToExecuteOn: Fixtures2DView.Fixture2D) {
        fixtureBlock(fixtureToExecuteOn)
    }
}

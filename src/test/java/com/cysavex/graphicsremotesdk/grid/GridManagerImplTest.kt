package com.cysavex.graphicsremotesdk.grid

import com.cysavex.graphicsremotesdk.grid.GridManagerImpl.SquareType
import com.cysavex.graphicsremotesdk.utils.Utils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Screen: 800 x 1600 px at 320 dpi = 6.35 x 12.7 cm; the navigation bar is 96 px (0.76 cm).
 * A square takes its size plus 0.1 cm.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class, qualifiers = "w400dp-h800dp-xhdpi")
class GridManagerImplTest {

    private val application = RuntimeEnvironment.getApplication()

    private fun grid(squareType: SquareType, topBarHeight: Int, navBar: Boolean = true): GridManager {
        val gridManager: GridManager = GridManagerImpl(application)
        gridManager.setNavBarPresent(navBar)
        gridManager.squareType = squareType
        gridManager.calculateNbSquares(squareType, topBarHeight)
        return gridManager
    }

    @Test
    fun countsOnlyWholeSquaresThatFit() {
        // 6.35 / 1.6 = 3.97 and 11.94 / 1.6 = 7.46: 3 x 7, the 4th column would not fit
        val medium = grid(SquareType.MEDIUM, 0)
        assertEquals(21, medium.nbSquares)
        assertEquals(3, medium.nbColumns)
        assertEquals(7, medium.nbRows)
        // 11.94 - 7 x 1.6 = 0.74 cm left, half of it (46 px) on top
        assertEquals(46, medium.padding)

        // 6.35 / 2.1 = 3.02 and 11.94 / 2.1 = 5.68: 3 x 5
        val large = grid(SquareType.LARGE, 0)
        assertEquals(15, large.nbSquares)
        assertEquals(5, large.nbRows)
        // 2 cm at 320 dpi
        assertEquals(252, large.currentSquareSize)
    }

    @Test
    fun barsTakeHeightOffTheGrid() {
        // without the navigation bar: 12.7 / 2.1 = 6.05, a 6th row fits
        assertEquals(18, grid(SquareType.LARGE, 0, navBar = false).nbSquares)
        // a 200 px top bar leaves 1304 px = 10.35 cm: 6 rows of 1.6 cm
        assertEquals(18, grid(SquareType.MEDIUM, 200).nbSquares)
    }

    @Test
    fun cmAndDpFollowTheScreenDensity() {
        assertEquals(320, Utils.convertCmToPixel(2.54f, application))
        assertEquals(2.54f, Utils.convertPxToCM(320, application), 0.001f)
        assertEquals(30, Utils.convertDpToPX(15f, application))
    }
}

package com.gartaro.mobileappkit.utils

import android.graphics.PointF
import android.graphics.RectF
import com.gartaro.mobileappkit.extensions.calculateBounds
import com.gartaro.mobileappkit.widget.I2DDrawableFixture

object FixtureUtils {
    const val LOG_TAG = "FixtureUtils"

    /**
     * Each fixture is measured at its own arbitrary center with an angle of 0. The three working
     * objects are allocated once and refilled for every fixture, so the lambda returns the same
     * RectF instance each time, and its contents change on the next call.
     */
    fun calculateBounds(
        appFixture2Ds: Collection<I2DDrawableFixture>,
        singleBeamArbitraryHalfSize: Float,
        multiBeamArbitraryHalfSize: Float
    ): RectF {
        val workingArbitraryCenterPositionF = PointF()
        val workingUnrotatedBoundsRectF = RectF()
        val workingRotatedBoundsRectF = RectF()

        val bounds = calculateBounds(appFixture2Ds) { _, appFixture2D, _ ->
            // Get the size of the fixture
            val measuredSize =
                appFixture2D.measureInternalGeometry(singleBeamArbitraryHalfSize, multiBeamArbitraryHalfSize)

            // Get the fixture internal position
            appFixture2D.getArbitraryCenterPositionF(workingArbitraryCenterPositionF)

            // Get the bounds
            appFixture2D.calculateFullGeometry(
                size = measuredSize,
                roundPosition = workingArbitraryCenterPositionF,
                roundAngle = 0.0f,
                offsetBoundsRectF = workingUnrotatedBoundsRectF,
                rotatedBoundsRectF = workingRotatedBoundsRectF
            )

            // Return the bounds
            workingRotatedBoundsRectF
        }

        return bounds
    }

    /**
     * Computes centers left to right in iteration order without moving any fixture. Each center
     * after the first adds half the previous width, singleBeamArbitraryHalfSize and half its own
     * width, so neighbouring edges end up singleBeamArbitraryHalfSize apart. Example: half size 2,
     * boundary 100, widths 10 and 20 give centers 107 and 107 + 5 + 2 + 10 = 124. The input is
     * iterated twice (count, then forEach), so it must be re-iterable; empty input gives an empty
     * list.
     */
    fun getHorizontalLinePositions(
        appFixture2Ds: Iterable<I2DDrawableFixture>,
        arbitraryXStart: Float? = null,
        arbitraryXBoundary: Float? = null,
        arbitraryY: Float? = null,
        singleBeamArbitraryHalfSize: Float,
        multiBeamArbitraryHalfSize: Float
    ): ArrayList<PointF> {
        // Define which size the resulting list can take at the maximum
        val resultList =
            ArrayList<PointF>(appFixture2Ds.count())

        // Create a working variable to get the arbitrary center position of a fixture
        val fixtureArbitraryCenterPositionF = PointF()

        // Value differentiated upon null value:
        //  Not null: x position based on the last calculated X position
        //  Null: x position based on leftmost parameter
        var x: Float? = null

        // Zero before the first fixture; it is only read once x is set, when it holds the previous
        // fixture's width.
        var lastFixtureWidth = 0.0f

        appFixture2Ds.forEach {
            // Get the size of the fixture
            val measuredSize =
                it.measureInternalGeometry(singleBeamArbitraryHalfSize, multiBeamArbitraryHalfSize)

            // Compute X according to X start or previous X position
            // TODO: consider Y start or bottom parameter too (depending on the arbitrary unit)
            x =
                x?.let { currentX ->
                    // The pointer has been initialized, use its value and add the standard fixture
                    // X raster between fixtures
                    currentX +
                            (lastFixtureWidth * 0.5f) +
                            singleBeamArbitraryHalfSize +
                            (measuredSize.width() * 0.5f)
                } ?: let { // Not used yet, create the pointer based on the most relevant caller value
                    // arbitraryXStart becomes the first center as is, while arbitraryXBoundary
                    // gets the gap and half the first width added. The chain ends in 0.0f, so x is
                    // never null after this assignment.
                    arbitraryXStart
                        ?: arbitraryXBoundary?.let { xBoundary ->
                            xBoundary + singleBeamArbitraryHalfSize + (measuredSize.width() * 0.5f)
                        } ?: 0.0f // Default to 0.0f, extreme left
                }

            // Keep track of the last fixture width
            lastFixtureWidth = measuredSize.width().toFloat()

            // Get the fixture internal position
            it.getArbitraryCenterPositionF(fixtureArbitraryCenterPositionF)

            // If Y is not specified, keep the fixture's current one,
            // which is useful for alignment purposes
            val y =
                arbitraryY ?: fixtureArbitraryCenterPositionF.y

            // Add the new position to the result
            resultList.add(PointF(x!!, y))
        }

        return resultList
    }

    /**
     * Applies the computed positions by index. This relies on the collection iterating in the same
     * order both times, and on a non-List collection elementAt walks from the start for every
     * fixture. All positions are computed before any fixture moves.
     */
    fun arrangeHorizontalLine(
        appFixture2Ds: Collection<I2DDrawableFixture>,
        arbitraryXStart: Float? = null,
        arbitraryXBoundary: Float? = null,
        arbitraryY: Float? = null,
        singleBeamArbitraryHalfSize: Float,
        multiBeamArbitraryHalfSize: Float
    ) {
        getHorizontalLinePositions(appFixture2Ds, arbitraryXStart, arbitraryXBoundary, arbitraryY, singleBeamArbitraryHalfSize, multiBeamArbitraryHalfSize).forEachIndexed { index, pointF ->
            val appFixture2D = appFixture2Ds.elementAt(index)

            appFixture2D.setArbitraryCenterPositionF(pointF.x, pointF.y)
        }
    }

    /**
     * Vertical counterpart with heights and Y: the first center is arbitraryYStart, else
     * arbitraryYBoundary plus the gap plus half the first height, else 0. X defaults to each
     * fixture's current x.
     */
    fun getVerticalLinePositions(
        appFixture2Ds: Iterable<I2DDrawableFixture>,
        arbitraryX: Float? = null,
        arbitraryYStart: Float? = null,
        arbitraryYBoundary: Float? = null,
        singleBeamArbitraryHalfSize: Float,
        multiBeamArbitraryHalfSize: Float
    ): ArrayList<PointF> {
        // Define which size the resulting list can take at the maximum
        val resultList =
            ArrayList<PointF>(appFixture2Ds.count())

        // Create a working variable to get the arbitrary center position of a fixture
        val fixtureArbitraryCenterPositionF = PointF()

        // Value differentiated upon null value:
        //  Not null: y position based on the last calculated Y position
        //  Null: y position based on upper parameter
        var y: Float? = null

        // Zero before the first fixture; it is read only once y is set.
        var lastFixtureHeight = 0.0f

        appFixture2Ds.forEach {
            // Get the size of the fixture
            val measuredSize =
                it.measureInternalGeometry(singleBeamArbitraryHalfSize, multiBeamArbitraryHalfSize)

            // Compute Y according to Y start or previous Y position
            // TODO: consider X start parameter too (depending on the arbitrary unit)
            y =
                y?.let { previousY ->
                    // The pointer has been initialized, use its value and add the standard fixture
                    // Y raster between fixtures
                    previousY +
                            (lastFixtureHeight * 0.5f) +
                            singleBeamArbitraryHalfSize +
                            (measuredSize.height() * 0.5f)
                } ?: let { // Not used yet, create the pointer based on the most relevant caller value
                    arbitraryYStart
                        ?: arbitraryYBoundary?.let { yBoundary ->
                            yBoundary + singleBeamArbitraryHalfSize + (measuredSize.height() * 0.5f)
                        } ?: 0.0f // Default to 0.0f, extreme upper
                }

            // Keep track of the last fixture height
            lastFixtureHeight = measuredSize.height().toFloat()

            // Get the fixture internal position
            it.getArbitraryCenterPositionF(fixtureArbitraryCenterPositionF)

            // If X is not specified, keep the fixture's current one,
            // which is useful for alignment purposes
            val x =
                arbitraryX ?: fixtureArbitraryCenterPositionF.x

            // Add the new position to the result
            resultList.add(PointF(x, y!!))
        }

        return resultList
    }

    /**
     * Same index-based application as arrangeHorizontalLine, with the same ordering requirement.
     */
    fun arrangeVerticalLine(
        appFixture2Ds: Collection<I2DDrawableFixture>,
        arbitraryX: Float? = null,
        arbitraryYStart: Float? = null,
        arbitraryYBoundary: Float? = null,
        singleBeamArbitraryHalfSize: Float,
        multiBeamArbitraryHalfSize: Float
    ) {
        getVerticalLinePositions(appFixture2Ds, arbitraryX, arbitraryYStart, arbitraryYBoundary, singleBeamArbitraryHalfSize, multiBeamArbitraryHalfSize).forEachIndexed { index, pointF ->
            val appFixture2D = appFixture2Ds.elementAt(index)

            appFixture2D.setArbitraryCenterPositionF(pointF.x, pointF.y)
        }
    }
}

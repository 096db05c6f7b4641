/*
 * Works out how many square cells of a chosen physical size fit on the device screen, and the top
 * padding that centres them vertically. Screen size comes from the display's real pixel size,
 * minus the top bar and, when hasNavBar is set, the system navigation bar height, converted to
 * centimetres through Utils. calculateNbSquares stores the column and row counts, the total and
 * the padding. getNbSquares, getPadding and getNbRows only read what the last call stored, so
 * calculateNbSquares must run first. setSquareType keeps the prior type for getPreviousSquareType.
 */
package com.cysavex.graphicsremotesdk.grid

import android.app.Application
import android.content.Context
import android.graphics.Point
import android.view.Display
import android.view.WindowManager

import com.cysavex.graphicsremotesdk.utils.Utils

import kotlin.math.roundToInt

class GridManagerImpl(private val application: Application) : GridManager {

    private var nbMaxSquareHeight = 0
    private var nbMaxSquareWidth = 0
    private var nbSquare = 0
    private var paddingTop = 0
    private var hasNavBar = true

    private var currentSquareType = SquareType.MEDIUM
    private var previousSquareType = SquareType.MEDIUM

    private fun getScreenSizeInCm(topBarHeight: Int, navBarPresent: Boolean): Pair<Float, Float> {
        val wm = application.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay

        val realScreenSize = Point()
        display.getRealSize(realScreenSize)

        val resources = application.applicationContext.resources
        // The navigation bar height comes from the platform dimen resource; if the resource is not
        // found the id is 0 and the height stays 0.
        val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        var navBarSize = 0
        if (resourceId > 0) {
            navBarSize = resources.getDimensionPixelSize(resourceId)
        }

        // Width is the full real width; topBarHeight and the nav bar reduce only the height.
        val screenWidthCm = Utils.convertPxToCM(realScreenSize.x, application)

        val screenHeightCm = if (navBarPresent) {
            Utils.convertPxToCM(realScreenSize.y - topBarHeight - navBarSize, application)
        } else {
            Utils.convertPxToCM(realScreenSize.y - topBarHeight, application)
        }

        return Pair(screenWidthCm, screenHeightCm)
    }

    private fun getNavigationBarSize(realScreenSize: Point, appUsableSize: Point, display: Display) : Point {
        display.getSize(appUsableSize)
        // Returns the usable width and the height gap when the usable area is shorter than the
        // real screen, and a zero point otherwise.
        if (appUsableSize.y < realScreenSize.y) {
            return Point(appUsableSize.x, realScreenSize.y - appUsableSize.y)
        }
        return Point()
    }

    override fun calculateNbSquares(squareType: SquareType, topBarHeight: Int): Int {
        val screenSizeCm = getScreenSizeInCm(topBarHeight, hasNavBar)

        // Each cell takes an extra 0.1 cm, so MEDIUM takes 1.6 cm.
        val squareCm = squareType.sizeCm + 0.1f

        val screenWidthNbSquares = screenSizeCm.first / squareCm
        val screenHeightNbSquares = screenSizeCm.second / squareCm

        // Example: a width of 6.9 cm with MEDIUM gives 4.31; rounded to 4, 4 times 1.6 = 6.4 <
        // 6.9, so 4. A width of 7.9 cm gives 4.94; rounded to 5, 5 times 1.6 = 8.0 is not below
        // 7.9, so the truncated 4 is used.
        nbMaxSquareWidth =
            if (screenWidthNbSquares.roundToInt() * squareCm < screenSizeCm.first) screenWidthNbSquares.roundToInt() else screenWidthNbSquares.toInt()
        nbMaxSquareHeight =
            if (screenHeightNbSquares.roundToInt() * squareCm < screenSizeCm.second) screenHeightNbSquares.roundToInt() else screenHeightNbSquares.toInt()

        val totalHeight = nbMaxSquareHeight * squareCm
        val heightDelta = screenSizeCm.second - totalHeight
        // Half the leftover height goes on top. Example: 10 cm with MEDIUM fits 6 rows (9.6 cm),
        // leaving 0.4 cm, so the padding is the pixel size of 0.4 cm divided by 2.
        paddingTop = Utils.convertCmToPixel(heightDelta, application) / 2

        nbSquare = nbMaxSquareWidth * nbMaxSquareHeight

        return nbMaxSquareWidth * nbMaxSquareHeight
    }

    override fun getSquareType(): SquareType {
        return currentSquareType
    }

    override fun getPreviousSquareType(): SquareType {
        return previousSquareType
    }

    override fun getNbSquares(): Int {
        return nbSquare
    }

    override fun setSquareType(squareType: SquareType) {
        previousSquareType = currentSquareType
        currentSquareType = squareType
    }

    override fun setNavBarPresent(navBarPresent: Boolean) {
        hasNavBar = navBarPresent
    }

    override fun getPadding(): Int {
        return paddingTop
    }

    override fun getCurrentSquareSize(): Int {
        return Utils.convertCmToPixel(currentSquareType.sizeCm, application)
    }

    override fun getNbColumns(): Int {
        // Passes 0 for the top bar since only the width is used, and truncates the count with the
        // same 0.1 cm gap as calculateNbSquares.
        return (getScreenSizeInCm(0, hasNavBar).first / (currentSquareType.sizeCm + 0.1F)).toInt()
    }

    override fun getNbRows(): Int {
        // Divides the stored total by a freshly computed column count, so the result is 0 until
        // calculateNbSquares has run.
        return nbSquare / getNbColumns()
    }

    /**
     * Sizes are cell edges in centimetres, converted to pixels by getCurrentSquareSize.
     */
    enum class SquareType (val sizeCm: Float) {
        SMALL(1f), MEDIUM(1.5f), LARGE(2f)
    }
}

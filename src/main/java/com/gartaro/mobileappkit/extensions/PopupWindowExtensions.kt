/*
 * Shows this PopupWindow at a position worked out from an anchor view. The anchor's location in
 * its window plus a point from the internal placement gives an anchor point. When the screen size
 * can be read, ViewPlacementHelper turns that point, the popup size and the external placement
 * into a top-left inside a container that covers the whole screen. Otherwise the anchor's own
 * top-left is used, and the result goes to showAtLocation.
 */
package com.gartaro.mobileappkit.extensions

import android.content.Context
import android.graphics.Point
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import com.gartaro.mobileappkit.widget.Placement
import com.gartaro.mobileappkit.widget.ViewPlacementHelper

const val POPUP_WINDOW_EXTENSIONS_LOG_TAG = "PopupWindowExtensions"

/**
 * With ability to use screen size to calculate best fit within screen
 * Show popup relative to a parent view
 */
fun PopupWindow.showRelativeToView(
    context: Context,
    popupWidth: Int,
    popupHeight: Int,
    anchorView: View,
    windowTokenView: View = anchorView,
    anchorInternalPlacement: Placement,
    anchorExternalPlacement: Placement
) {
    // This point is added to the anchor's window location below, so it acts as an offset inside
    // the anchor view.
    val anchorInternalPoint = anchorInternalPlacement.getInternalPosition(anchorView)
    val anchorExternalTopLeft = intArrayOf(0, 0).also {
        anchorView.getLocationInWindow(it)
    }
    // This is null when the service is not a WindowManager or has no default display, which
    // selects the fallback branch.
    val screenSize: Point? = (context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager)
        ?.defaultDisplay?.let {
            Point().also { screenPoint ->
                it.getSize(screenPoint)
            }
        }

    val topLeftPoint = when (screenSize) {
        // The fallback ignores both placements and the popup size.
        null -> Point(anchorExternalTopLeft[0], anchorExternalTopLeft[1])
        else -> {
            ViewPlacementHelper.getContainerInternalLeftTop(
                placedViewWidth = popupWidth,
                placedViewHeight = popupHeight,
                screenAnchorPointLeft = anchorExternalTopLeft[0] + anchorInternalPoint.x,
                screenAnchorPointTop = anchorExternalTopLeft[1] + anchorInternalPoint.y,
                placement = anchorExternalPlacement,
                screenContainerLeft = 0,
                screenContainerTop = 0,
                containerWidth = screenSize.x,
                containerHeight = screenSize.y
            )
        }
    }

    // With TOP or LEFT gravity, x and y are read as offsets from the top-left.
    showAtLocation(
        windowTokenView,
        Gravity.TOP or Gravity.LEFT,
        topLeftPoint.x,
        topLeftPoint.y
    )
}

/*
 * Screen helpers that classify the device as a phone or tablet from a string resource, lock the
 * orientation to match, convert pixels to dp, and measure the top bar and navigation bar. They
 * read the activity's resources, its theme attributes and its window insets.
 */
package com.cysavex.easyremotepro.utils

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Resources
import android.os.Build
import android.view.View
import com.cysavex.easyremotepro.R

object ScreenUtils {

    enum class ScreenType {
        PHONE,
        TABLET
    }

    fun getScreenType(context: Context?): ScreenType {
        // Any value other than "phone" counts as a tablet, and so does a null context.
        val isTablet = context?.getString(R.string.screen_type) != "phone"
        return if (isTablet) ScreenType.TABLET else ScreenType.PHONE
    }

    fun lockOrientation(activity: Activity) {
        // Phones are held in portrait and tablets in landscape, and either one can still flip with
        // the sensor.
        val currentOrientation = if (getScreenType(activity) == ScreenType.PHONE) {
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        } else {
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        }
        activity.requestedOrientation = currentOrientation
    }

    /**
     * Returns dp for a phisical pixels ( px)
     * @param px
     * @return dp
     */
    fun pxToDp(px: Float, resources: Resources): Float {
        // Divides by the screen density, so 300 px at a density of 2.0 gives 150 dp.
        return px / resources.displayMetrics.density
    }

    /**
     * @param activity
     * @return status bar height in pixels
     */
    private fun getStatusBarHeight(activity: Activity?): Int {
        var result = 0
        // Looks up the platform dimen by name. An id of 0 or a null activity leaves the result at
        // 0.
        val resourceId = activity?.resources?.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId != null && resourceId > 0)
            result = activity?.resources?.getDimensionPixelSize(resourceId) ?: 0
        return result
    }

    /**
     * Returns top bar height (actionbar + statusbar)
     * @param activity
     * @return top bar height in pixels
     */
    fun getTopBarHeight(activity: Activity?): Int {
        val statusBarHeight = getStatusBarHeight(activity)
        val actionBarHeight =
            activity?.theme?.obtainStyledAttributes(intArrayOf(android.R.attr.actionBarSize))
        val topBarHeight = actionBarHeight?.getDimension(0, 0f)?.toInt()
        // The TypedArray is recycled right after it is read, and a missing action bar size counts
        // as 0.
        actionBarHeight?.recycle()
        return (topBarHeight ?: 0) + statusBarHeight
    }

    /**
     * @param activity
     * @return true if phone has software/hardware navbar, false otherwise.
     */
    fun hasNavBar(activity: Activity?): Boolean {
        // The result stays true for a null activity, below API 23, or when no insets have been
        // attached yet.
        var hasNavBar = true
        if (activity != null) {

            // check if the navigation bar is hidden
            @Suppress("DEPRECATION")
            if (activity.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION != 0) {
                hasNavBar = false
            } else {
                val decorView = activity.window.decorView
                if (Build.VERSION.SDK_INT >= 23) {
                    val insets = decorView.rootWindowInsets
                    if (insets != null) {
                        // A stable bottom inset of 0 means no navigation bar takes up space.
                        hasNavBar = insets.stableInsetBottom != 0
                    }
                }
            }
        }

        return hasNavBar
    }
}

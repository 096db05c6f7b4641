/*
 * Turns off swiping in a ViewPager while it is disabled: touch events are neither handled nor
 * intercepted, and scrollTo calls are dropped. The init block disables it, so paging stays off
 * until something sets isEnabled to true.
 */
package com.cysavex.graphicsremotesdk.faderCollection

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class CustomViewPager(context: Context, attrs: AttributeSet) :
    ViewPager(
        context, attrs
    ) {
    init {
        isEnabled = false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (isEnabled) {
            super.onTouchEvent(event)
        } else false
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return if (isEnabled) {
            super.onInterceptTouchEvent(event)
        } else false
    }

    override fun scrollTo(x: Int, y: Int) {
        if (isEnabled) {
            super.scrollTo(x, y)
        }
    }
}

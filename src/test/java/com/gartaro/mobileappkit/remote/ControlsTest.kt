package com.gartaro.mobileappkit.remote

import android.view.MotionEvent
import android.view.View
import com.gartaro.mobileappkit.remote.controls.VerticalFader
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ControlsTest {

    @Test
    fun verticalFaderReportsADragToItsListener() {
        val fader = VerticalFader(RuntimeEnvironment.getApplication())
        val reported = mutableListOf<Float>()
        fader.onFractionChangedListener = { reported.add(it) }
        fader.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
        fader.layout(0, 0, 100, 200)

        // the track runs from y = 50 (fraction 1) to y = 176 (fraction 0)
        fader.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50f, 113f, 0))
        assertEquals(1, reported.size)
        assertEquals(0.5f, reported[0], 0.01f)

        // a position set by code is not reported
        fader.setProportion(0.2f)
        assertEquals(1, reported.size)
    }
}

/*
 * Drives the remote controls with synthetic touches after a fixed measure and layout, since hit
 * positions depend on the laid-out size. VerticalFader reports user drags as fractions, a toggle
 * Button keeps its state through a recolour, and InfiniteWheel reports turns as angle increments.
 */
package com.gartaro.mobileappkit.remote

import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import com.gartaro.mobileappkit.remote.controls.Button
import com.gartaro.mobileappkit.remote.controls.InfiniteWheel
import com.gartaro.mobileappkit.remote.controls.VerticalFader
import com.gartaro.mobileappkit.widget.ButtonTouchController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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
        // Measures at exactly 100 by 200 and lays out at the origin, so touch coordinates match
        // the track positions given below.
        fader.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
        fader.layout(0, 0, 100, 200)

        // the track runs from y = 50 (fraction 1) to y = 176 (fraction 0)
        fader.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50f, 113f, 0))
        assertEquals(1, reported.size)
        // y = 113 is halfway: (176 - 113) / (176 - 50) = 63 / 126 = 0.5. A touch down alone
        // already reports.
        assertEquals(0.5f, reported[0], 0.01f)

        // a position set by code is not reported
        fader.setProportion(0.2f)
        assertEquals(1, reported.size)
    }

    @Test
    fun toggleButtonStaysOnWhenRecoloured() {
        val button = Button(RuntimeEnvironment.getApplication())
        button.mode = ButtonTouchController.Mode.TOGGLE
        button.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
        button.layout(0, 0, 100, 100)
        // A full press and release inside the button turns the toggle on.
        button.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50f, 50f, 0))
        button.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50f, 50f, 0))
        assertTrue(button.isOn)

        // Only textOnARGB is passed, so the other parameters take their defaults.
        button.setColours(textOnARGB = Color.RED)
        assertTrue(button.isOn)
    }

    @Test
    fun infiniteWheelReportsASmallClockwiseDrag() {
        val wheel = InfiniteWheel(RuntimeEnvironment.getApplication())
        val increments = mutableListOf<Float>()
        wheel.onAngleFractionChangedListener = { _, increment -> increments.add(increment) }
        wheel.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
        wheel.layout(0, 0, 200, 200)

        // from straight above the centre, a little to the right: a short clockwise turn
        wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100f, 20f, 0))
        wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 110f, 20f, 0))
        // The down reports nothing; only the move gives an increment.
        assertEquals(1, increments.size)
        assertTrue("increment ${increments[0]}", increments[0] > 0f && increments[0] < 0.05f)
    }
}

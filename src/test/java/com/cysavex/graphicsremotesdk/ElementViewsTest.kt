/*
 * Checks single graphic element views under Robolectric. Each test builds a view, attaching it to
 * a blank Activity when it needs a window or layout. It then sets values with setValueElementView
 * or drives it with clicks and touches, and reads back the widget state. A shared listener appends
 * every value a view sends to `sent`, in order, from both the single and the fader-collection
 * callbacks, and several tests assert on that list.
 */
package com.cysavex.graphicsremotesdk

import android.app.Activity
import android.graphics.Color
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.cysavex.graphicsremotesdk.colorSwatch.ColorSwatchView
import com.cysavex.graphicsremotesdk.colorWheel.ColorWheelElement
import com.cysavex.graphicsremotesdk.faderCollection.FaderCollectionView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ElementViewsTest {

    private val context = RuntimeEnvironment.getApplication()
    /**
     * Starts empty in each test because JUnit builds a new instance per test method.
     */
    private val sent = mutableListOf<Int>()
    private val listener = object : ElementViewListener {
        override fun onValueUpdated(newValue: Int, element: ElementView) {
            sent.add(newValue)
        }

        // The fader index is dropped; only the value is recorded.
        override fun onValueUpdatedFaderCollection(newValue: Int, indexFader: Int, element: ElementView) {
            sent.add(newValue)
        }
    }

    @Test
    fun numberSelectorShowsAndSendsTheSameValue() {
        val selector = NumberSelectorView(context)
        selector.setListener(listener)
        selector.setLiveMode(true)
        // With min 3 and max 10 the spinner holds "3" to "10", so value 10 sits at position 7.
        selector.setMinNumber(3)
        selector.setMaxNumber(10)
        val spinner = selector.findViewById<Spinner>(R.id.custom_number_selector_sp_scene)
        val send = selector.findViewById<View>(R.id.custom_number_selector_iv_send)

        // both ends of the range are shown, at their offset from min
        selector.setValueElementView(10)
        assertEquals("10", spinner.selectedItem)
        send.performClick()
        selector.setValueElementView(3)
        assertEquals("3", spinner.selectedItem)
        send.performClick()
        // out of range: the selection stays
        selector.setValueElementView(11)
        // 11 is above max 10, so the spinner keeps its last selection.
        assertEquals("3", spinner.selectedItem)

        // letters: zone 2 is "C"
        selector.setShowLetter(true)
        selector.setMinNumber(0)
        selector.setMaxNumber(25)
        selector.setValueElementView(2)
        assertEquals("C", spinner.selectedItem)
        send.performClick()
        // Only the three send clicks produce entries; setting a value alone sends nothing.
        assertEquals(listOf(10, 3, 2), sent)
    }

    @Test
    fun faderCollectionValueReachesTheShownFaderAfterARebuild() {
        // the pager builds its pages only when attached to a window
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val collection = FaderCollectionView(activity)
        activity.setContentView(collection)
        // Two banks of four faders make eight faders; the global index is bank * 4 + position, so
        // bank 1, first fader is 4.
        collection.setNbBanks(2)
        collection.setNbFaderPerBank(4)
        shadowOf(Looper.getMainLooper()).idle()
        // each setting rebuilds the pages
        collection.setColorBar(Color.RED)
        collection.isPercentage(true)
        shadowOf(Looper.getMainLooper()).idle()

        // With percentage display on, 255 is shown as 100%.
        collection.setValueFaderCollection(0, 255)
        val pager = collection.findViewById<ViewPager>(R.id.custom_fader_collection_vp)
        // The pager can hold pages that are not on screen; the shown one is the child whose left
        // edge equals the pager's scrollX.
        fun shownFirstFader() = (0 until pager.childCount).map { pager.getChildAt(it) as ViewGroup }
            .first { it.left == pager.scrollX }.getChildAt(0)
        val firstFader = shownFirstFader()
        assertEquals(255, firstFader.findViewById<VerticalSeekBar>(R.id.cell_fader_view_seek_bar).progress)
        assertEquals("100%", firstFader.findViewById<TextView>(R.id.cell_fader_view_seek_bar_value).text)

        // shown the second bank, the rebuild starts with it: its first fader is global index 4
        pager.currentItem = 1
        shadowOf(Looper.getMainLooper()).idle()
        collection.setColorBar(Color.BLUE)
        shadowOf(Looper.getMainLooper()).idle()
        // 51 of 255 is 20%, asserted on the first fader of the shown second bank.
        collection.setValueFaderCollection(4, 51)
        assertEquals("20%", shownFirstFader().findViewById<TextView>(R.id.cell_fader_view_seek_bar_value).text)
    }

    @Test
    fun verticalFaderTakesValuesAfterAPressAwayFromTheThumb() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val fader = FaderView(activity)
        fader.setVerticalFader(true)
        fader.setLiveMode(true)
        activity.setContentView(fader)
        shadowOf(Looper.getMainLooper()).idle()
        val bar = fader.findViewById<VerticalSeekBar>(R.id.custom_fader_view_vertical_seek_bar)

        // the thumb sits at the bottom (0); the finger goes down and up at the top of the bar
        val at = IntArray(2).also { bar.getLocationInWindow(it) }
        val x = at[0] + bar.width / 2f
        // One pixel below the top of the bar, far from the thumb at the bottom.
        val y = at[1] + 1f
        val root = activity.window.decorView
        // Sent through the decor view so normal touch dispatch carries the event down to the bar.
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
        // The finger lifts ten milliseconds later at the same point, with no move in between.
        root.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0))

        fader.setValueElementView(200)
        assertEquals(200, bar.progress)
    }

    @Test
    fun toggleButtonIsSelectedByItsFirstClick() {
        // the grid's order (live mode, then the mode), and the mode first with a theme that swaps no resources
        for ((theme, flashModeFirst) in listOf(ElementView.ThemeElement.WHITE to false, ElementView.ThemeElement.DARK to true)) {
            val button = ButtonView(context)
            button.setListener(listener)
            button.setThemeElement(theme)
            if (flashModeFirst) button.isFlashMode(false)
            button.setLiveMode(true)
            if (!flashModeFirst) button.isFlashMode(false)
            val container = button.findViewById<View>(R.id.custom_btn_view_cl_container)
            container.performClick()
            // The theme name is the failure message, telling which order failed.
            assertEquals(theme.name, true, container.isSelected)
            container.performClick()
            assertEquals(theme.name, false, container.isSelected)
        }
        // a selected toggle button does not notify again
        assertEquals(listOf(0, 0), sent)
    }

    @Test
    fun swatchSendsTheClickedColourOnlyInLiveMode() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val swatch = ColorSwatchView(activity)
        swatch.setListener(listener)
        activity.setContentView(swatch)
        shadowOf(Looper.getMainLooper()).idle()
        val colors = swatch.findViewById<RecyclerView>(R.id.custom_color_swatch_rv_colors)

        // Clicked before live mode, so nothing is sent.
        colors.getChildAt(2).performClick()
        swatch.setLiveMode(true)
        colors.getChildAt(2).performClick()
        // One entry: the third colour, sent only by the click made in live mode.
        assertEquals(listOf(Color.parseColor("#FFD800")), sent)
    }

    @Test
    fun colourWheelKeepsTheColourSetOnItsSelector() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val wheel = ColorWheelElement(activity)
        activity.setContentView(wheel)
        shadowOf(Looper.getMainLooper()).idle()

        wheel.setValueElementView(Color.CYAN)
        assertEquals(Color.CYAN, wheel.getColorSelectors()[0])
    }

    @Test
    fun colorFaderShowsTheHueOfTheColour() {
        val fader = FaderView(context)
        fader.setColorFader(true)
        val bar = fader.findViewById<ProtectedSeekBar>(R.id.custom_fader_view_seek_bar)
        // the bar runs from hue 360 down to 0: blue (240) sits at 120
        fader.setValueElementView(Color.BLUE)
        // Hue 240 on a bar reversed from 360 gives 360 - 240 = 120.
        assertEquals(120, bar.progress)
        fader.setValueElementView(Color.WHITE)
        assertEquals(0, bar.progress)
    }
}

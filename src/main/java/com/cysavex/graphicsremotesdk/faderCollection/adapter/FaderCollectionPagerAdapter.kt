/*
 * Builds the pages of a ViewPager of vertical faders, nbBanks pages of nbFaders bars each, and
 * keeps two parallel lists of every live bar and its value label so that values can be pushed in
 * from outside. instantiateItem inflates a page and fills it through addSeekBars; when a tint is
 * set it also recolours every bar held so far. destroyItem prunes that page's entries from both
 * lists. Drags on a bar update its label and call listener with the page-relative index.
 * setValueSeekBar writes a value back by global index, unless a drag is in progress, since
 * isSliding is shared by all bars.
 */
package com.cysavex.graphicsremotesdk.faderCollection.adapter

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.LayerDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.annotation.NonNull
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.cysavex.graphicsremotesdk.R
import com.cysavex.graphicsremotesdk.VerticalSeekBar
import com.cysavex.graphicsremotesdk.faderCollection.FaderCollectionListener

/**
 * Each instantiated page appends nbFaders bars to faders and fadersTextValue, each bar tagged with
 * its global index (page position times nbFaders plus its 0-based place on the page), which
 * setValueSeekBar looks up; destroyItem takes a page's bars out again.
 */
class FaderCollectionPagerAdapter(val context: Context) : PagerAdapter() {

    /**
     * maxValue 255 is only read by convertToFadersTextValue, as the top of the scale when turning
     * a raw value into a percentage.
     */
    companion object {
        const val percentageSign = "%"
        const val defaultTextValue = "0"
        const val maxValue = 255
    }

    var isPercent = false
    var listener: FaderCollectionListener? = null
    var nbBanks = 8
    /**
     * -1 means no tint; any other value is applied as a colour filter to the background layer of
     * each bar.
     */
    var colorBackgroundFader = -1
    var nbFaders = 8

    /**
     * Shared by every bar: it is true from the start to the end of any drag, and while it is true
     * setValueSeekBar drops incoming values.
     */
    private var isSliding = false

    /**
     * faders and fadersTextValue are parallel, so entry n of one is the bar and entry n of the
     * other is its label, because addSeekBars appends both together and destroyItem removes both
     * by the same page.
     */
    var faders = mutableListOf<VerticalSeekBar>()
    var fadersTextValue = mutableListOf<TextView>()

    override fun getCount(): Int {
        return nbBanks
    }

    override fun isViewFromObject(@NonNull view: View, @NonNull o: Any): Boolean {
        return view == o
    }

    @NonNull
    override fun instantiateItem(@NonNull container: ViewGroup, position: Int): Any {
        val layoutInflater = LayoutInflater.from(context)
        val view = layoutInflater.inflate(R.layout.fragment_fader_collection, container, false)
        val pageView = view as ViewGroup
        // addSeekBars reads this tag to compute each bar's global index, so it must be set before
        // that call.
        pageView.tag = position
        addSeekBars(layoutInflater, pageView)
        // setColorFader walks the whole faders list, so bars of pages built earlier are tinted
        // again along with the new ones.
        if (colorBackgroundFader != -1) {
            setColorFader()
        }
        container.addView(pageView)
        // Asks the container and its ancestors not to intercept touches, so vertical drags on the
        // bars are not taken by the pager.
        container.requestDisallowInterceptTouchEvent(true)
        return pageView
    }

    override fun destroyItem(@NonNull container: View, position: Int, @NonNull o: Any) {
        (container as ViewPager).removeView(o as View)
        // The page's bars leave the lists with it, so a rebuild does not leave stale bars in front.
        faders.removeAll { it.parent?.parent === o }
        fadersTextValue.removeAll { it.parent?.parent === o }
    }

    override fun getItemPosition(@NonNull `object`: Any): Int {
        // POSITION_NONE makes the pager destroy and rebuild every page on notifyDataSetChanged, so
        // changes to nbBanks, nbFaders, isPercent or the tint reach existing pages.
        return POSITION_NONE
    }

    private fun setColorFader() {
        faders.forEach { seekbar ->
            setColorBar(seekbar)
        }
    }

    private fun setColorBar(seekbar: VerticalSeekBar) {
        val seekBarDrawable = seekbar.progressDrawable
        // The progress drawable is handled as a LayerDrawable so that its background layer can be
        // found by android.R.id.background and swapped back in after tinting.
        val layerDrawable = seekBarDrawable as LayerDrawable
        val backgroundSeekBar = layerDrawable.findDrawableByLayerId(android.R.id.background)
        // SRC_ATOP paints the colour only over the layer's opaque pixels, which keeps its shape;
        // the progress layer is left as it is.
        backgroundSeekBar.setColorFilter(colorBackgroundFader, PorterDuff.Mode.SRC_ATOP)
        layerDrawable.setDrawableByLayerId(android.R.id.background, backgroundSeekBar)
        seekbar.progressDrawable = layerDrawable
    }

    private fun addSeekBars(layoutInflater: LayoutInflater, pageView: ViewGroup) {
        (1..nbFaders).forEach { faderID ->
            val seekBarView = layoutInflater.inflate(R.layout.cell_fader_collection_view, pageView, false) as LinearLayout
            val seekBarTextValue = seekBarView.findViewById<TextView>(R.id.cell_fader_view_seek_bar_value)
            seekBarTextValue.text = if (isPercent) "$defaultTextValue$percentageSign" else defaultTextValue
            val verticalSeekBar = seekBarView.findViewById<VerticalSeekBar>(R.id.cell_fader_view_seek_bar)
            // faderID starts at 1, so the listener gets a 1-based index within the page, while
            // setValueSeekBar takes the 0-based global index kept in the bar's tag.
            val index = faderID
            // Example: with nbFaders 8, page 2 and faderID 3, the tag is 2*8+3-1 = 18.
            verticalSeekBar.tag = (pageView.tag as Int) * nbFaders + faderID - 1
            setSeekBarListener(index, verticalSeekBar, seekBarTextValue)
            pageView.addView(seekBarView)
            faders.add(verticalSeekBar)
            fadersTextValue.add(seekBarTextValue)
        }
    }

    private fun setSeekBarListener(index: Int, verticalSeekbar: VerticalSeekBar, seekBarTextValue: TextView) {
        verticalSeekbar.onVerticalSeekBarChangeListener = object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, i: Int, b: Boolean) {
                // Only changes made by the user are reported here. Progress set by setValueSeekBar
                // arrives with fromUser false, so it neither goes back to listener nor rewrites
                // the label in this callback.
                if (b) {
                    val text = convertToFadersTextValue(i)
                    seekBarTextValue.text = text
                    listener?.onValueChange(index, i)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                isSliding = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                isSliding = false
            }
        }
    }

    fun setValueSeekBar(indexFader: Int, newValue: Int) {
        // The lookup goes by tag rather than list position, because the lists hold only the bars
        // of live pages, in build order. A fader whose page is not built gives -1 and is ignored.
        val position = faders.indexOfFirst { it.tag == indexFader }
        if (position >= 0) {
            if (isSliding) return
            faders[position].progress = newValue
            // The same position in fadersTextValue is this bar's label, since the two lists are
            // filled and pruned together.
            fadersTextValue[position].text = convertToFadersTextValue(newValue)
        }
    }

    private fun convertToFadersTextValue(newValue: Int): String {
        val textValue = newValue.toString()
        return if (isPercent) {
            // Example with isPercent set: 128 gives 128*100/255 = 50.19, truncated to "50%", and
            // 255 gives "100%".
            val faderPercentValue = ((newValue * 100f) / maxValue).toInt()
            "$faderPercentValue$percentageSign"
        } else {
            textValue
        }
    }
}

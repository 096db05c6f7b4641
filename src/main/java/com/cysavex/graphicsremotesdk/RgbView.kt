/*
 * Edits a color with three vertical seek bars for red, green and blue, and reports the combined
 * color to the listener while the user drags. Each constructor inflates the layout, tints one
 * thumb per channel, enables the bars according to isLiveMode() and attaches one shared change
 * listener to all three. setValueElementView pushes a color from outside into the bars. The
 * isSliding flag, kept by that listener, stops such updates from moving the bars during a drag.
 * Programmatic progress changes reach the listener with fromUser false, so they are not sent back
 * out.
 */
package com.cysavex.graphicsremotesdk

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat

class RgbView : ElementView {
    constructor(context: Context) : super(context) {
        initView(context);
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context);
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr : Int) : super(context, attrs, defStyleAttr) {
        initView(context);
    }

    private fun initView(context: Context){

        LayoutInflater.from(context).inflate(R.layout.custom_rgb_view, this, true)


        val thumbR:Drawable? = ContextCompat.getDrawable(context, R.drawable.thumb_seekbar_white_theme)
        val thumbG:Drawable? = ContextCompat.getDrawable(context, R.drawable.thumb_seekbar_white_theme)
        val thumbB:Drawable? = ContextCompat.getDrawable(context, R.drawable.thumb_seekbar_white_theme)

        // MULTIPLY scales the white thumb by the channel color, so each thumb shows its own
        // channel's color.
        thumbR?.setColorFilter(ContextCompat.getColor(context, R.color.rgb_view_red), PorterDuff.Mode.MULTIPLY)
        findViewById<VerticalSeekBar>(R.id.custom_rgb_view_r).thumb = thumbR

        thumbG?.setColorFilter(ContextCompat.getColor(context, R.color.rgb_view_green), PorterDuff.Mode.MULTIPLY)
        findViewById<VerticalSeekBar>(R.id.custom_rgb_view_g).thumb = thumbG

        thumbB?.setColorFilter(ContextCompat.getColor(context, R.color.rgb_view_blue), PorterDuff.Mode.MULTIPLY)
        findViewById<VerticalSeekBar>(R.id.custom_rgb_view_b).thumb = thumbB

        findViewById<VerticalSeekBar>(R.id.custom_rgb_view_r).isEnabled = isLiveMode()
        findViewById<VerticalSeekBar>(R.id.custom_rgb_view_g).isEnabled = isLiveMode()
        findViewById<VerticalSeekBar>(R.id.custom_rgb_view_b).isEnabled = isLiveMode()

        findViewById<TextView>(R.id.custom_rgb_view_title).text = label

        // VerticalSeekBar reports through this property, not through the standard SeekBar
        // listener, so setting it is what connects the bars to seekBarChangeListener.
        findViewById<VerticalSeekBar>(R.id.custom_rgb_view_r).onVerticalSeekBarChangeListener = seekBarChangeListener
        findViewById<VerticalSeekBar>(R.id.custom_rgb_view_g).onVerticalSeekBarChangeListener = seekBarChangeListener
        findViewById<VerticalSeekBar>(R.id.custom_rgb_view_b).onVerticalSeekBarChangeListener = seekBarChangeListener

    }

    override fun setLabelText(label: String) {
        findViewById<TextView>(R.id.custom_rgb_view_title).text = label
    }

    override fun setLongClickListener(onLongClickListener: View.OnLongClickListener) {
        findViewById<RelativeLayout>(R.id.custom_rgb_cl_container).setOnLongClickListener(onLongClickListener)
    }

    override fun setTouchListener(onTouchListener: View.OnTouchListener) {
        findViewById<RelativeLayout>(R.id.custom_rgb_cl_container).setOnTouchListener(onTouchListener)
    }

    override fun setColorBar(color: Int) {
    }

    override fun setBackgroundColorOverlapping(color: Int) {
        findViewById<RelativeLayout>(R.id.custom_rgb_cl_container).background.setColorFilter(color,  PorterDuff.Mode.SRC_ATOP);
    }

    override fun setResourcesElement(isLiveMode: Boolean) {
        findViewById<VerticalSeekBar>(R.id.custom_rgb_view_r).isEnabled = isLiveMode
        findViewById<VerticalSeekBar>(R.id.custom_rgb_view_g).isEnabled = isLiveMode
        findViewById<VerticalSeekBar>(R.id.custom_rgb_view_b).isEnabled = isLiveMode
    }

    /**
     * Splits an ARGB int into channel progress values and drops the alpha (0xFF336699 gives 51,
     * 102, 153). It is skipped while isSliding is true. Each setProgress call reaches the listener
     * with fromUser false, which clears isSliding and sends nothing.
     */
    override fun setValueElementView(newValue: Int) {
        if(!isSliding) {
            findViewById<VerticalSeekBar>(R.id.custom_rgb_view_r).setProgress(Color.red(newValue))
            findViewById<VerticalSeekBar>(R.id.custom_rgb_view_g).setProgress(Color.green(newValue))
            findViewById<VerticalSeekBar>(R.id.custom_rgb_view_b).setProgress(Color.blue(newValue))
        }
    }

    /**
     * Set by a touch start on a thumb or by any user-driven change. Cleared by touch stop, cancel
     * or a programmatic change. Only setValueElementView reads it.
     */
    private var isSliding = false
    private val seekBarChangeListener = object : SeekBar.OnSeekBarChangeListener {

        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            // only user-driven changes are reported to the listener
            isSliding = fromUser
            if(isSliding) {
                // The color is read back from all three bars, not just the one that moved. Moving
                // green from 102 to 200 at 51, 102, 153 reports Color.rgb(51, 200, 153), with
                // alpha 255.
                listener?.onValueUpdated(
                        Color.rgb(
                                findViewById<VerticalSeekBar>(R.id.custom_rgb_view_r).progress,
                                findViewById<VerticalSeekBar>(R.id.custom_rgb_view_g).progress,
                                findViewById<VerticalSeekBar>(R.id.custom_rgb_view_b).progress
                        ),
                        viewElement
                )
            }
        }

        // VerticalSeekBar calls this only when a press lands on its thumb, so a drag is marked
        // before any progress change.
        override fun onStartTrackingTouch(seekBar: SeekBar?) {
            isSliding = true
        }

        // VerticalSeekBar calls this on release and on cancel, after which incoming values are
        // applied to the bars again.
        override fun onStopTrackingTouch(seekBar: SeekBar?) {
            isSliding = false

        }
    }
}

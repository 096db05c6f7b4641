/*
 * A slider element that forwards the user's slider values to the shared listener and shows values
 * pushed in from outside. It has three modes: the plain horizontal bar inflated at construction, a
 * vertical bar that replaces it when verticalFader becomes true, or the horizontal bar repainted
 * as a hue strip (colorFader) or a custom gradient (gradientFader). Each mode installs its own
 * SeekBar listener, and each one toggles isSliding so that setValueElementView leaves the bar
 * alone while it is being dragged. Colour and gradient modes report colour ints rather than raw
 * progress.
 */
package com.cysavex.graphicsremotesdk

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat

class FaderView: ElementView {
    constructor(context: Context):super(context){
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet):super(context, attrs){
        initView(context)
        getAttrs(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int):super(context, attrs, defStyle){
        initView(context)
        getAttrs(attrs)
    }

    /**
     * Assigning true discards the horizontal layout and inflates the vertical one, then re-applies
     * the live-mode enabled state and the normal listener. Assigning false only stores the flag
     * and inflates nothing. Once the vertical layout is in place, the horizontal bar is no longer
     * found by id, so the colour and gradient builders return early.
     */
    var verticalFader: Boolean = false
    set(value) {
        field = value
        Log.i("verticalFader", value.toString())
        if(verticalFader) {
            this.removeAllViews()
            LayoutInflater.from(context).inflate(R.layout.custom_vertical_seekbar_view, this, true)
            findViewById<VerticalSeekBar>(R.id.custom_fader_view_vertical_seek_bar).setEnabled(isLiveMode())
            findViewById<VerticalSeekBar>(R.id.custom_fader_view_vertical_seek_bar).onVerticalSeekBarChangeListener = onNormalBarChangeListener
        }
    }
    /**
     * True turns the horizontal bar into a hue strip; false stores the flag but keeps whatever
     * drawable and listener the bar already has.
     */
    var colorFader: Boolean = false
        set(value){
            field = value
           if(colorFader){
               setSeekBarToColorBar()
        }
    }
    /**
     * True repaints the horizontal bar with colorGradient; false only stores the flag.
     */
    var gradientFader: Boolean = false
        set(value) {
            field = value
            if (gradientFader){
                setSeekBarToGradiantBar()
            }
        }
    /**
     * Stops of the hue strip, drawn left to right. Both ends are red because progress 0 and
     * progress 360 map to hues 360 and 0, which are both red.
     */
    private val colorSeeds = intArrayOf(Color.RED, Color.MAGENTA, 0xFF800080.toInt(),
        Color.BLUE, Color.CYAN, Color.GREEN,
        Color.YELLOW, 0xFFFFA900.toInt(), Color.RED)
    /**
     * Stops of the gradient bar, left to right. calculateColorGradiant blends neighbouring
     * entries, so values strictly between the ends need at least two entries.
     */
    var colorGradient: IntArray = intArrayOf(
            Color.parseColor("#FFC134"),
            Color.parseColor("#FFFFFF"),
            Color.parseColor("#ACE9FF")
    )
        set(value) {
            // The gradient bar is rebuilt on assignment only while gradientFader is true.
            field = value
            if (gradientFader) setSeekBarToGradiantBar()
        }

    // The app calls these setters by name; their JVM names differ from the properties' setters.
    @JvmName("applyVerticalFader")
    fun setVerticalFader(verticalFader: Boolean) {
        this.verticalFader = verticalFader
    }

    @JvmName("applyColorFader")
    fun setColorFader(colorFader: Boolean) {
        this.colorFader = colorFader
    }

    @JvmName("applyGradientFader")
    fun setGradientFader(gradientFader: Boolean) {
        this.gradientFader = gradientFader
    }

    @JvmName("applyColorGradient")
    fun setColorGradient(colorGradient: IntArray) {
        this.colorGradient = colorGradient
    }

    // MARK: - Internal use
    internal var isSliding = false

    /**
     * Listener for the plain horizontal and vertical bars. Only user-driven changes are forwarded,
     * with the raw progress as the value. isSliding tracks an ongoing drag so that
     * setValueElementView does not overwrite the bar under the user's finger.
     */
    private val onNormalBarChangeListener: SeekBar.OnSeekBarChangeListener = object : SeekBar.OnSeekBarChangeListener{

        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            isSliding = fromUser
            if(fromUser) listener?.onValueUpdated(progress, viewElement)
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) {
            isSliding = true
        }

        override fun onStopTrackingTouch(seekBar: SeekBar?) {
            isSliding = false
        }
    }

    /**
     * Inflates and wires the horizontal layout. This runs before getAttrs, so an XML vertical
     * attribute then replaces the layout through the verticalFader setter. The listener field is
     * already set here because property initialisers run before secondary constructor bodies.
     */
    private fun initView(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.custom_seekbar_view, this, true)
        findViewById<ProtectedSeekBar>(R.id.custom_fader_view_seek_bar).isEnabled = isLiveMode()
        findViewById<TextView>(R.id.custom_fader_view_title).text = label
        findViewById<ProtectedSeekBar>(R.id.custom_fader_view_seek_bar).setOnSeekBarChangeListener(onNormalBarChangeListener)
    }

    private fun getAttrs(attrs: AttributeSet) {
        // The typed array is recycled in finally, even if reading throws. The flag is assigned
        // only when the attribute is present, so an absent attribute never runs the setter.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.FaderView)
        try {
            if(typedArray.hasValue(R.styleable.FaderView_vertical)){
                verticalFader = typedArray.getBoolean(R.styleable.FaderView_vertical, false)
                Log.i("vertical", verticalFader.toString())
            }
        } finally {
            typedArray.recycle()
        }
    }

    /**
     * Tints only the background layer of the active bar's progress drawable with SRC_ATOP. When
     * that drawable is not a LayerDrawable, as after the colour or gradient mode installs a
     * GradientDrawable, nothing changes.
     */
    override fun setColorBar(@ColorInt color: Int) {
        val horizontal = findViewById<ProtectedSeekBar>(R.id.custom_fader_view_seek_bar)
        val vertical = findViewById<VerticalSeekBar>(R.id.custom_fader_view_vertical_seek_bar)
        var layerDrawable = if (horizontal?.progressDrawable != null && horizontal.progressDrawable is LayerDrawable) {
            horizontal.progressDrawable as LayerDrawable
        } else {
            null
        }

        // In vertical mode the vertical bar's drawable replaces the horizontal choice.
        if(verticalFader){
            layerDrawable = if(vertical?.progressDrawable != null && vertical.progressDrawable is LayerDrawable) {
                vertical.progressDrawable as LayerDrawable
            } else {
                null
            }
        }

        if(layerDrawable != null) {
            val backgroundDrawable = layerDrawable.findDrawableByLayerId(android.R.id.background)
            backgroundDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
            layerDrawable.setDrawableByLayerId(android.R.id.background, backgroundDrawable)
            if(verticalFader){
                vertical?.progressDrawable = layerDrawable
            } else {
                horizontal?.progressDrawable = layerDrawable
            }
        }
    }

    override fun setLabelText(label: String) {
        if(verticalFader) {
            findViewById<TextView>(R.id.custom_fader_view_vertical_title).text = label
        } else {
            findViewById<TextView>(R.id.custom_fader_view_title).text = label
        }
    }

    override fun setLongClickListener(onLongClickListener: OnLongClickListener) {
        findViewById<View>(R.id.custom_fader_view_ll_container).setOnLongClickListener(onLongClickListener)
    }

    override fun setTouchListener(onTouchListener: OnTouchListener) {
        findViewById<View>(R.id.custom_fader_view_ll_container).setOnTouchListener(onTouchListener)
    }

    override fun setBackgroundColorOverlapping(@ColorInt color: Int) {
        findViewById<View>(R.id.custom_fader_view_ll_container).background.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
    }

    override fun setResourcesElement(isLiveMode: Boolean) {
        if(verticalFader){
            findViewById<VerticalSeekBar>(R.id.custom_fader_view_vertical_seek_bar).isEnabled = isLiveMode
        } else {
            findViewById<ProtectedSeekBar>(R.id.custom_fader_view_seek_bar).isEnabled = isLiveMode
        }
    }

    /**
     * Ignored while the user is dragging. Vertical and plain bars take newValue as progress,
     * colour mode reads newValue as a colour, and gradient mode does not apply it.
     */
    override fun setValueElementView(newValue: Int) {
        if(!isSliding) {
            if(verticalFader) {
                findViewById<VerticalSeekBar>(R.id.custom_fader_view_vertical_seek_bar).progress = newValue
            } else {
                if (colorFader) {
                    val icon = ContextCompat.getDrawable(context, R.drawable.thumb_seekbar_white_theme)
                    val hsv = FloatArray(3)
                    // Progress is 360 minus the hue, mirroring the strip's listener: Color.BLUE
                    // has hue 240 and lands at progress 120. A hue of 0 is placed at progress 0,
                    // the left red end, with a red thumb.
                    Color.RGBToHSV(Color.red(newValue), Color.green(newValue), Color.blue(newValue), hsv)
                    if (hsv[0] == 0f) {
                        icon?.setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY)
                        findViewById<ProtectedSeekBar>(R.id.custom_fader_view_seek_bar).progress = 0
                    } else {
                        icon?.setColorFilter(newValue, PorterDuff.Mode.MULTIPLY)
                        findViewById<ProtectedSeekBar>(R.id.custom_fader_view_seek_bar).progress = (360 - hsv[0]).toInt()
                    }
                    findViewById<ProtectedSeekBar>(R.id.custom_fader_view_seek_bar).thumb = icon
                } else if (!gradientFader) {
                    findViewById<ProtectedSeekBar>(R.id.custom_fader_view_seek_bar).progress = newValue
                }
            }
        }
    }

    /**
     * Replaces the bar's drawable, range and listener with a 0..360 hue strip whose listener
     * reports colours. It returns without changes when the horizontal bar is not in the layout.
     */
    private fun setSeekBarToColorBar() {
        val seekBar = findViewById<ProtectedSeekBar>(R.id.custom_fader_view_seek_bar) ?: return
        val gradientDrawable = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colorSeeds)
        val icon = ContextCompat.getDrawable(context, R.drawable.thumb_seekbar_white_theme)
        icon?.setColorFilter(Color.HSVToColor(floatArrayOf(360f, 1f, 1f)), PorterDuff.Mode.MULTIPLY)
        gradientDrawable.shape = GradientDrawable.RECTANGLE
        gradientDrawable.setStroke(3, ContextCompat.getColor(context, R.color.fader_gray))
        gradientDrawable.cornerRadius = 8f
        seekBar.progressDrawable = gradientDrawable
        seekBar.max = 360

        seekBar.thumb = icon
        seekBar.setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar,
                                           progress: Int,
                                           fromUser: Boolean){
                // Hue runs backwards across the bar: progress 120 gives hue 240, which is blue at
                // full saturation and value. That colour both tints the thumb and is sent to the
                // listener.
                icon?.setColorFilter(Color.HSVToColor(floatArrayOf((360 - progress).toFloat(), 1f, 1f)), PorterDuff.Mode.MULTIPLY)
                findViewById<ProtectedSeekBar>(R.id.custom_fader_view_seek_bar).thumb = icon
                isSliding = fromUser
                if(fromUser) listener?.onValueUpdated(Color.HSVToColor(floatArrayOf((360 - progress).toFloat(), 1f, 1f)), viewElement)
            }

            override fun onStartTrackingTouch(bar: SeekBar) {
                isSliding = true
            }

            override fun onStopTrackingTouch(bar: SeekBar) {
                isSliding = false
            }

        })
    }

    /**
     * Builds the same kind of bar as the hue strip, but over 0..1000 with colorGradient as stops.
     * The thumb starts tinted with the first stop.
     */
    private fun setSeekBarToGradiantBar() {
        val seekBar = findViewById<ProtectedSeekBar>(R.id.custom_fader_view_seek_bar) ?: return
        val gradientDrawable = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colorGradient)
        val icon = ContextCompat.getDrawable(context, R.drawable.thumb_seekbar_white_theme)
        icon?.setColorFilter(colorGradient[0], PorterDuff.Mode.MULTIPLY)
        gradientDrawable.shape = GradientDrawable.RECTANGLE
        gradientDrawable.setStroke(3, ContextCompat.getColor(context, R.color.fader_gray))
        gradientDrawable.cornerRadius = 8f
        seekBar.progressDrawable = gradientDrawable
        seekBar.max = 1000
        seekBar.thumb = icon
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                bar: SeekBar,
                progress: Int,
                fromUser: Boolean
            ) {
                // Here isSliding is changed only by the touch start and stop callbacks, not by
                // progress changes.
                val color = calculateColorGradiant(progress)
                if (fromUser) listener?.onValueUpdated(color, viewElement)
                icon?.setColorFilter(color, PorterDuff.Mode.MULTIPLY)
                findViewById<ProtectedSeekBar>(R.id.custom_fader_view_seek_bar).thumb = icon
            }

            override fun onStartTrackingTouch(bar: SeekBar) {
                isSliding = true
            }

            override fun onStopTrackingTouch(bar: SeekBar) {
                isSliding = false
            }

        })
    }

    /**
     * Maps progress 0..1000 to a colour. The exact endpoint returns keep idx0 + 1 inside the array
     * at 1000. With three stops, 750 gives r 0.75, scaled 1.5, idx0 1 and r1 0.5, which is the
     * halfway blend of entries 1 and 2.
     */
    private fun calculateColorGradiant(value: Int): Int{
        var r = value/1000f
        if(r.compareTo(0.0f) == 0){
            return colorGradient[0]
        } else if(r.compareTo(1.0f) == 0){
            return colorGradient[colorGradient.size-1]
        }
        // scale r onto the gradient's segments and blend the two neighbouring colors
        var scaledInterestingR = r * (colorGradient.size - 1)
        var idx0 = scaledInterestingR.toInt()
        val color0 = colorGradient[idx0]
        val color1 = colorGradient[idx0 + 1]
        // position inside the current segment
        val r1 = scaledInterestingR - idx0
        return Color.argb(
                avg(Color.alpha(color0), Color.alpha(color1), r1).toInt(),
                avg(Color.red(color0), Color.red(color1), r1).toInt(),
                avg(Color.green(color0), Color.green(color1), r1).toInt(),
                avg(Color.blue(color0), Color.blue(color1), r1).toInt()
        )
    }

    /**
     * Linear interpolation of one channel, rounded to the nearest integer with ties to even: 100
     * to 200 at 0.25 gives 125.
     */
    private fun avg(start: Int,
                    end: Int,
                    fraction: Float): Float{
        return start + kotlin.math.round(fraction * (end - start))
    }

}

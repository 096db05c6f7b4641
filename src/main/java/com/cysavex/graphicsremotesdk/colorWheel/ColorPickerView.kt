/*
 * Hosts a circular color picker: a border ring, a palette image and any number of selector thumbs,
 * stacked as children of a FrameLayout. A touch turns its position into a hue from its angle
 * around the view center and a saturation from its distance, always at full brightness, and moves
 * the current selector there. The result goes to the ColorPickerListener as a ColorEnvelope along
 * with that selector's index in selectorList. mainSelector is the shared state: touches move it,
 * color reads from it, and addSelector or selectByHsv reassign it. Touch handling is attached only
 * after the first layout pass, so positions rely on measured sizes.
 */
package com.cysavex.graphicsremotesdk.colorWheel

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import com.cysavex.graphicsremotesdk.R
import com.cysavex.graphicsremotesdk.utils.Utils
import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

class ColorPickerView : FrameLayout {
    private var colorListener: ColorPickerListener? = null
    private var paletteDrawable: Drawable? = null
    private var selectorDrawable: Drawable? = null
    /**
     * Order in this list gives the index reported to the listener.
     */
    private var selectorList: MutableList<Selector> = ArrayList()
    /**
     * The selector that touches move and whose color the color, colorHtml and colorRGB getters
     * read.
     */
    private var mainSelector: Selector? = null
    private lateinit var borderWheel: ImageView
    internal lateinit var colorWheel: ImageView
    private var palette: ImageView? = null

    /**
     * Without attributes no palette drawable is read, so colorWheel shows no image.
     */
    constructor(context: Context) : super(context) {
        init()
        onCreate()
    }

    @SuppressLint("CustomViewStyleable", "Recycle")
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        // getAttrs must run before onCreate so paletteDrawable is already set when colorWheel is
        // built.
        init()
        getAttrs(attrs)
        onCreate()
    }

    @SuppressLint("CustomViewStyleable", "Recycle")
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        init()
        getAttrs(attrs)
        onCreate()
    }

    @SuppressLint("CustomViewStyleable", "Recycle")
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(
        context, attrs, defStyleAttr, defStyleRes
    ) {
        init()
        getAttrs(attrs)
        onCreate()
    }

    @get:ColorInt
    private val color: Int
        /**
         * Reads 0 while no selector has been added.
         */
        private get() = mainSelector?.color ?: 0
    private val colorHtml: String
        private get() {
            // Drops alpha and gives six uppercase hex digits with no leading '#'.
            return String.format("%06X", 0xFFFFFF and color)
        }

    private val colorRGB: IntArray
        private get() {
            val rgb = IntArray(3)
            // Example: 0xFF336699 is masked to 0x336699, formatted as "336699" and split into 51,
            // 102 and 153.
            val hex = String.format("%06X", 0xFFFFFF and color)
            val hexInt = hex.toLong(16).toInt()
            rgb[0] = hexInt shr 16 and 0xFF
            rgb[1] = hexInt shr 8 and 0xFF
            rgb[2] = hexInt shr 0 and 0xFF
            return rgb
        }

    fun getSelectorsSize(): Int {
        return selectorList.size
    }

    /**
     * Builds a new envelope on each read from the current mainSelector color.
     */
    val colorEnvelope: ColorEnvelope
        get() = ColorEnvelope(
            color, colorHtml, colorRGB
        )

    private fun init() {
        // The listener removes itself on the first layout, so the touch listener is attached only
        // once, after the view has a measured size.
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                loadListeners()
            }
        })
    }

    private fun getAttrs(attributeSet: AttributeSet) {
        val typedArray =
            context.obtainStyledAttributes(attributeSet, R.styleable.ColorPickerView)
        try {
            if (typedArray.hasValue(R.styleable.ColorPickerView_palette)) {
                val d = typedArray.getDrawable(R.styleable.ColorPickerView_palette)
                paletteDrawable = d
            }
            if (typedArray.hasValue(R.styleable.ColorPickerView_selector)) {
                val d = typedArray.getDrawable(R.styleable.ColorPickerView_selector)
                selectorDrawable = d
            }
        } finally {
            typedArray.recycle()
        }
    }

    private fun onCreate() {
        var params: LayoutParams
        params = LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // The border sits 20dp inside this view and the palette 22dp, so a 2dp band of the border
        // shows around the palette.
        setPadding(0, 0, 0, 0)
        params.setMargins(
            Utils.convertDpToPX(20f, context),
            Utils.convertDpToPX(20f, context),
            Utils.convertDpToPX(20f, context),
            Utils.convertDpToPX(20f, context)
        )
        params.gravity = Gravity.CENTER
        borderWheel = ImageView(context)
        borderWheel.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.custom_bg_color_wheel_white_theme))
        addView(borderWheel, params)
        colorWheel = ImageView(context)
        if (paletteDrawable != null) {
            colorWheel.setImageDrawable(paletteDrawable)
        }
        params = LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        params.setMargins(
            Utils.convertDpToPX(22f, context),
            Utils.convertDpToPX(22f, context),
            Utils.convertDpToPX(22f, context),
            Utils.convertDpToPX(22f, context)
        )
        params.gravity = Gravity.CENTER
        addView(colorWheel, params)
    }

    private fun loadListeners() {
        setOnTouchListener(object : OnTouchListener {
            override fun onTouch(
                v: View,
                event: MotionEvent
            ): Boolean {
                val currentSelector = mainSelector
                when (event.action) {
                    // DOWN only presses the thumb and returns true so the view keeps getting the
                    // rest of the gesture. The selector does not move until MOVE or UP.
                    MotionEvent.ACTION_DOWN -> {
                        if (currentSelector != null) {
                            currentSelector.selector.isPressed = true
                        }
                        // Stops a scrolling parent from taking over the drag.
                        parent.requestDisallowInterceptTouchEvent(true)
                        return true
                    }
                    MotionEvent.ACTION_MOVE -> {
                        if (currentSelector != null) {
                            currentSelector.selector.isPressed = true
                        }
                        parent.requestDisallowInterceptTouchEvent(true)
                        return onTouchReceived(event)
                    }
                    MotionEvent.ACTION_UP -> {
                        if (currentSelector != null) {
                            currentSelector.selector.isPressed = false
                        }
                        return onTouchReceived(event)
                    }
                    else -> {
                        if (currentSelector != null) {
                            currentSelector.selector.isPressed = false
                        }
                    }
                }
                return false
            }
        })
    }

    private fun onTouchReceived(event: MotionEvent): Boolean {
        if (mainSelector == null) return true
        // Top-left position that puts the selector's center under the finger.
        var selectorPoint = getCenterPoint(event.x.toInt(), event.y.toInt())
        val radius = colorWheel.width / 2 - Utils.convertDpToPX(2f, context)
        val centerX = (measuredWidth / 2).toDouble()
        val centerY = (measuredHeight / 2).toDouble()
        val hypotenuse =
            sqrt((event.x - centerX) * (event.x - centerX) + (event.y - centerY) * (event.y - centerY))
                .toInt()
        // Outside the wheel the thumb is projected onto the circle at the same angle. Example:
        // with radius 200 and a touch 300px to the right of center, the thumb center lands 200px
        // to the right.
        if (hypotenuse >= radius) {
            val aplha = atan2(event.y - centerY, event.x - centerX)
            selectorPoint = Point(
                (centerX + radius * cos(aplha)).toInt() - mainSelector!!.selector.measuredWidth / 2,
                (centerY + radius * sin(aplha)).toInt() - mainSelector!!.selector.measuredHeight / 2
            )
        }
        if (mainSelector!=null){
            // Color comes from the raw touch point, not the projected one. getColorFromPoint
            // clamps saturation itself.
            mainSelector!!.color=getColorFromPoint(event.x,event.y)
        }

        mainSelector?.selector?.x = selectorPoint.x.toFloat()
        mainSelector?.selector?.y = selectorPoint.y.toFloat()
        mainSelector?.setPoint(selectorPoint.x, selectorPoint.y)
        fireColorListener()
        setColorThumb()
        return true
    }

    private fun setColorThumb(){
        // mutate() lets this fill color change without touching the same drawable loaded
        // elsewhere.
        val cursor= ContextCompat.getDrawable(context ,R.drawable.cursor_color_wheel_white_theme)?.mutate()
        val layerDrawable = (cursor as LayerDrawable)
        val gradientDrawable=layerDrawable.findDrawableByLayerId(R.id.cursor_color) as GradientDrawable
        // Black and 0, which includes the no-selector case, fall back to a white fill.
        if (color!=Color.BLACK && color!=0){
            gradientDrawable.setColor(Color.rgb(colorEnvelope.colorRGB[0],colorEnvelope.colorRGB[1],colorEnvelope.colorRGB[2]))
        }else{
            gradientDrawable.setColor(Color.WHITE)
        }
        layerDrawable.setDrawableByLayerId(R.id.cursor_color,gradientDrawable)
        mainSelector?.selector?.setImageDrawable(layerDrawable)
    }


    @ColorInt fun getColorFromPoint(axisXAux:Float , axisYAux:Float): Int{
        val radius = colorWheel.width / 2 - Utils.convertDpToPX(2f, context)
        val centerX = (measuredWidth / 2).toDouble()
        val centerY = (measuredHeight / 2).toDouble()
        // atan2 plus PI, in degrees, maps a touch straight left of center to 360 and straight
        // right to 180. After the 25.21014 shift and wrap, these become about 334.79 and 154.79.
        var rotation = 180 * (atan2(axisYAux-centerY,axisXAux-centerX) + PI) / PI
        val distance = sqrt((axisXAux-centerX) * (axisXAux - centerX) + (axisYAux - centerY) * (axisYAux - centerY))
        rotation-=25.21014
        if (rotation<0){
            rotation+=360
        }
        // Saturation is clamped to the wheel's edge
        val saturation = (if (distance > radius) radius.toDouble() else distance) / radius
        // Example: with radius 200, a touch 100px from center gives saturation 0.5 and one 250px
        // away gives 1. Value is always 1.
        return Color.HSVToColor(floatArrayOf(rotation.toFloat(),saturation.toFloat(),1f))
    }

    private fun fireColorListener() {
        if (colorListener != null) colorListener!!.onColorSelected(
            colorEnvelope, selectorList.indexOf(mainSelector)
        )
    }

    /**
     * A null drawable is ignored. Each added selector is centered and becomes mainSelector right
     * away.
     */
    fun addSelector(drawable: Drawable?) {
        if (drawable == null) {
            return
        }
        val imageView = ImageView(context)
        imageView.setImageDrawable(drawable)
        val selector = Selector(imageView)
        val params = LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        params.gravity = Gravity.CENTER
        imageView.setOnTouchListener{
                // Pressing a thumb makes it the main selector and resends a DOWN to this view at
                // the event's coordinates. Returning false lets the press continue.
                v, event ->  if(event.action==MotionEvent.ACTION_DOWN){
                mainSelector=selector
            mainSelector!!.selector.isPressed=true
                val matrix = Matrix()
                        palette?.imageMatrix?.invert(matrix)
                matrix.mapPoints(floatArrayOf(event.x, event.y))
                        dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, event.x, event.y, 0))
        }
            false
        }
        addView(selector.selector,params)
        selector.setSelectorListener(selectorListener)
        selectorList.add(selector)
        mainSelector = selector
        setColorThumb()
    }


    /**
     * Offsets the thumb by 2dp, stores the given color as is without recomputing it from the
     * point, and refreshes the thumb fill of mainSelector.
     */
    private fun setSelectorPoint(
        selector: Selector?,
        x: Int,
        y: Int,
        color: Int,
        fireColorListener: Boolean = true
    ) {
        selector?.selector?.x = x.toFloat() + Utils.convertDpToPX(2f, context)
        selector?.selector?.y = y.toFloat() + Utils.convertDpToPX(2f, context)
        selector?.setPoint(x, y)
        selector?.color=color
        if (fireColorListener){
            fireColorListener()
        }
        setColorThumb()
    }

    private val selectorListener: SelectorListener = object : SelectorListener {
        override fun onSelect(selector: Selector) {
            // Color is recomputed from the selector's stored x and y before notifying.
            selector.color = getColorFromPoint(selector.x.toFloat(),selector.y.toFloat())
            if (colorListener != null) colorListener!!.onColorSelected(
                ColorEnvelope(selector.color, colorHtml, colorRGB), selectorList.indexOf(selector)
            )
        }

        override fun onSelect(selector: Selector, x: Int, y: Int) {
            selector.selector.x = x.toFloat()
            selector.selector.y = y.toFloat()
            selector.setPoint(x, y)
            selector.color=getColorFromPoint(selector.x.toFloat(),selector.y.toFloat())
            if (colorListener != null) colorListener!!.onColorSelected(
                ColorEnvelope(selector.color, colorHtml, colorRGB), selectorList.indexOf(
                    selector
                )
            )
        }

        // Moves only. Color and listener are left unchanged.
        override fun onMove(selector: Selector, x: Int, y: Int) {
            selector.selector.x = x.toFloat()
            selector.selector.y = y.toFloat()
            selector.setPoint(x, y)
        }

        // Centers the thumb using this view's measured size and the thumb's width and height.
        override fun onMoveCenter(selector: Selector) {
            val x = measuredWidth / 2 - selector.selector.width / 2
            val y = measuredHeight / 2 - selector.selector.height / 2
            selector.selector.x = x.toFloat()
            selector.selector.y = y.toFloat()
            selector.setPoint(x, y)
        }
    }

    /**
     * Reverses getColorFromPoint. The 0.44 radian term is about 25.21 degrees, and the negated
     * radius undoes the added PI, so hue and saturation land on the matching point. The HSV value
     * part is ignored. An index outside selectorList throws.
     */
    fun selectByHsv(indexSelector: Int, colorAux: Int){
        val colorSelectorHSV=FloatArray(3)
        val  radius =(colorWheel.measuredWidth/2)-Utils.convertDpToPX(2f,context)
        mainSelector=selectorList[indexSelector]
        Color.colorToHSV(colorAux,colorSelectorHSV)
        val rotation= colorSelectorHSV[0]*PI/180.0f+0.44
        val axisXAux= colorSelectorHSV[1]*(-radius)*cos(rotation)+colorWheel.measuredWidth/2
        val axisYAux=colorSelectorHSV[1]*(-radius)*sin(rotation)+colorWheel.measuredHeight/2
        // A pressed thumb is left where it is, so a color set from code does not jump it away from
        // the user's drag. The listener is not notified.
        if(mainSelector?.selector!=null && !mainSelector!!.selector.isPressed) {
            val colorPoint = PointMapper.getColorPoint(this, Point(axisXAux.toInt(), axisYAux.toInt()))
            setSelectorPoint(selectorList[indexSelector], colorPoint.x, colorPoint.y, colorAux,false)
            }
    }

    /**
     * Needs a non-null mainSelector. onTouchReceived checks this before calling.
     */
    private fun getCenterPoint(x: Int, y: Int): Point {
        return Point(
            x - mainSelector!!.selector.measuredWidth / 2,
            y - mainSelector!!.selector.measuredHeight / 2
        )
    }

    /**
     * Returns the live list, so caller changes alter the indices the listener sees.
     */
    fun getSelectorList(): MutableList<Selector> {
        return selectorList
    }

    fun setColorListener(colorPickerListener: ColorPickerListener?) {
        colorListener = colorPickerListener
    }

    /**
     * Only swaps the list. No child views are added or removed.
     */
    fun setSelectorList(selectorList: MutableList<Selector>) {
        this.selectorList = selectorList
    }
}

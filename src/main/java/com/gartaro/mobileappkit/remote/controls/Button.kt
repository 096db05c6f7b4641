/*
 * Draws a Control whose border, label text, image and optional indicator dot switch between an off
 * colour set and an on colour set. Touch events go to a ButtonTouchController, which holds the
 * on/off state and the mode. Its state callback reapplies the colours before calling the public
 * listener. The colour setters store per-state values and then call applyColours, which pushes the
 * current state's colours to the Control base and the dot paint, then invalidates. The border
 * colour is reserved for state: the public setBorderProperties refuses a colour, while internal
 * calls go straight to super.
 */
package com.gartaro.mobileappkit.remote.controls

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.Toast
import com.gartaro.mobileappkit.extensions.getColourOrNull
import com.gartaro.mobileappkit.widget.ButtonTouchController

/**
 * A custom button that can be coloured for either state
 *
 * This button can have its colours set by calling [setColourResources] or [setColours]
 */
open class Button : Control {

    companion object {
        const val LOG_TAG = "Button"

        /* Visual details */
        const val DEFAULT_BACKGROUND_ARGB = 0xFF211E1C.toInt()
        const val DEFAULT_BORDER_OFF_ARGB = 0xFF5F5852.toInt()
        const val DEFAULT_BORDER_ON_ARGB = 0xFFFFFFFF.toInt()
        const val DEFAULT_LABEL_TEXT_ON_ARGB = 0xFFFFFFFF.toInt()
        const val DEFAULT_LABEL_TEXT_OFF_ARGB = 0xFF5F5852.toInt()
        const val DEFAULT_IMAGE_OFF_ARGB = 0xFF5F5852.toInt()
        const val DEFAULT_IMAGE_ON_ARGB = 0xFFFFFFFF.toInt()

        /* Dimensions */
        const val DEFAULT_BORDER_WIDTH_PROPORTION: Float = 0.06f
        const val DEFAULT_INDICATOR_DOT_INSET_PROPORTION: Float = 0.14f  // 14% of the smallest side
        /**
         * Worked example: with controlSmallestSide at 200, the dot's centre sits 28 px in from the
         * right and bottom edges, with a radius of 8 px.
         */
        const val DEFAULT_INDICATOR_DOT_RADIUS_PROPORTION: Float = 0.04f
        /**
         * The dot's defaults reuse the border's off and on colours, so by default the dot matches
         * the border in both states.
         */
        const val DEFAULT_INDICATOR_DOT_OFF_ARGB = DEFAULT_BORDER_OFF_ARGB
        const val DEFAULT_INDICATOR_DOT_ON_ARGB = DEFAULT_BORDER_ON_ARGB

    }

    /** The callback of when the button is on or off */
    var onStateChangedListener: ((Boolean) -> Unit)? = null

    private var borderOffARGB: Int = DEFAULT_BORDER_OFF_ARGB
    private var borderOnARGB: Int = DEFAULT_BORDER_ON_ARGB
    private var labelTextOffARGB: Int = DEFAULT_LABEL_TEXT_OFF_ARGB
    private var labelTextOnARGB: Int = DEFAULT_LABEL_TEXT_ON_ARGB
    /**
     * Null until set. setColours keeps the old value when given null, so only setImageColours can
     * set these back to null.
     */
    private var imageOffARGB: Int? = null
    private var imageOnARGB: Int? = null
    private var indicatorDotInsetProportion: Float = DEFAULT_INDICATOR_DOT_INSET_PROPORTION
    private var indicatorDotRadiusProportion: Float = DEFAULT_INDICATOR_DOT_RADIUS_PROPORTION
    private var indicatorDotOffARGB: Int = DEFAULT_INDICATOR_DOT_OFF_ARGB
    private var indicatorDotOnARGB: Int = DEFAULT_INDICATOR_DOT_ON_ARGB

    /** The mode of the button, momentary by default */
    var mode: ButtonTouchController.Mode
        get() = buttonTouchController.mode
        set(value) {
            // No backing field: the controller is the only store of the mode, so reads and writes
            // always reflect it.
            buttonTouchController.mode = value
        }

    /**
     * Enables toggling of colours
     *
     * When the state is set to on, it will apply colours differently than to when it is off
     */
    var isOn: Boolean
        get() = buttonTouchController.isOn()
        set(isOn) {
            // Colours are reapplied here as well as in the controller's state callback, so setting
            // the state in code also updates the look.
            buttonTouchController.setOn(isOn)
            applyColours()
        }

    /** Enables or disables showing an indicator dot on the button */
    var indicatorDotEnabled: Boolean = false
        set(value) {
            field = value
            // Redraws so onDraw adds or removes the dot straight away.
            invalidate()
        }

    /**
     * The state callback applies the colours before calling the user's listener, so the listener
     * sees the button already recoloured. Clicks are routed through callOnClick, so a standard
     * View click listener still fires.
     */
    private val buttonTouchController = ButtonTouchController(
            parentView = this,
            mode = ButtonTouchController.Mode.MOMENTARY,
            onStateChangedListener = { isOn ->
                applyColours()
                onStateChangedListener?.invoke(isOn)
            },
            onClickListener = { callOnClick() }
    )

    /**
     * Nullable because each constructor assigns it after super. onDraw and applyColours skip all
     * dot work while it is null.
     */
    private var indicatorDotPaint: Paint? =null

    constructor(context: Context) : super(context) {
        // The same fill, anti-aliased paint is built in all three constructors; keep them in step
        // if the paint changes.
        indicatorDotPaint = Paint().apply {
            style = Paint.Style.FILL
            isAntiAlias = true
        }
        initialise(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        indicatorDotPaint = Paint().apply {
            style = Paint.Style.FILL
            isAntiAlias = true
        }
        initialise(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context,
            attrs, defStyleAttr) {
        indicatorDotPaint = Paint().apply {
            style = Paint.Style.FILL
            isAntiAlias = true
        }
        // defStyleAttr reaches only the Control constructor; initialise does not use it.
        initialise(context, attrs)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (indicatorDotEnabled) {
            indicatorDotPaint?.let { indicatorDotPaint ->
                val insetPx = (indicatorDotInsetProportion * controlSmallestSide)
                val radiusPx = (indicatorDotRadiusProportion * controlSmallestSide)
                // Positioned from the canvas width and height, so the dot sits near the
                // bottom-right corner.
                canvas.drawCircle(
                        canvas.width - insetPx,
                        canvas.height - insetPx, radiusPx, indicatorDotPaint
                )
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // All touch handling, including the consumed or not result, is left to the controller.
        return buttonTouchController.onTouchEvent(event)
    }

    /** Initialise the view */
    private fun initialise(
            context: Context,
            attrs:
            AttributeSet? = null
    ) {
        val type: Control.BorderMode = BorderMode.FULL
        // Calls super directly because the override below would reject the non-null colour 0 and
        // show a toast instead.
        super.setBorderProperties(0, DEFAULT_BORDER_WIDTH_PROPORTION, type)
        setBackgroundColour(DEFAULT_BACKGROUND_ARGB)
    }

    override fun setBorderProperties(
            argb: Int?,
            widthProportion: Float?,
            borderMode: BorderMode?
    ) {
        // A non-null colour drops the whole call, width and mode included, and only shows a toast.
        // A null colour lets width and mode through unchanged.
        if (argb != null) {
            Toast.makeText(context, "Do not set the border colour of a button",
                    Toast.LENGTH_LONG
            ).show()
        } else {
            super.setBorderProperties(argb, widthProportion, borderMode)
        }
    }

    /** Applies the colours of the current state to the button */
    internal fun applyColours() {
        // State is read through the controller, the same source the touch handling updates.
        if (isOn) {
            // Bypasses the guarded override and passes only the colour, with null width and mode.
            super.setBorderProperties(borderOnARGB, null, null)
            setImageColour(imageOnARGB)
            setTextColour(labelTextOnARGB)
            indicatorDotPaint?.let { indicatorDotPaint ->
                indicatorDotPaint.color = indicatorDotOnARGB
            }
        } else {
            super.setBorderProperties(borderOffARGB, null, null)
            setImageColour(imageOffARGB)
            setTextColour(labelTextOffARGB)
            indicatorDotPaint?.let { indicatorDotPaint ->
                indicatorDotPaint.color = indicatorDotOffARGB
            }
        }
        // Needed because the dot paint colour is changed here but is only used in onDraw.
        invalidate()
    }

    /** Sets all the colours for all the components of the button */
    open fun setColours(
            imageOffARGB: Int? = null,
            imageOnARGB: Int? = null,
            textOffARGB: Int? = null,
            textOnARGB: Int? = null,
            borderOffARGB: Int? = null,
            borderOnARGB: Int? = null,
            indicatorDotOffARGB: Int? = null,
            indicatorDotOnARGB: Int? = null
    ) {
        // Each argument falls back to the current value, so null means "leave unchanged" for every
        // colour here.
        this.imageOffARGB = imageOffARGB ?: this.imageOffARGB
        this.imageOnARGB = imageOnARGB ?: this.imageOnARGB
        labelTextOffARGB = textOffARGB ?: labelTextOffARGB
        labelTextOnARGB = textOnARGB ?: labelTextOnARGB
        this.borderOffARGB = borderOffARGB ?: this.borderOffARGB
        this.borderOnARGB = borderOnARGB ?: this.borderOnARGB
        this.indicatorDotOffARGB = indicatorDotOffARGB ?: this.indicatorDotOffARGB
        this.indicatorDotOnARGB = indicatorDotOnARGB ?: this.indicatorDotOnARGB
        // Reapplies the new colours for the current state without changing isOn.
        applyColours()
    }

    /**
     * Sets the colours of the button from a colour resource ID
     *
     * This allows the developer to call the function using `R.color.<colour resource name>`
     * and the colour int of that resource is then looked up from the context
     */
    open fun setColourResources(
            context: Context,
            offColourResourceId: Int? = null,
            onColourResourceId: Int? = null,
            imageOffColourResourceId: Int? = offColourResourceId,
            imageOnColourResourceId: Int? = onColourResourceId,
            labelTextOffColourResourceId: Int? = offColourResourceId,
            labelTextOnColourResourceId: Int? = onColourResourceId,
            borderOffColourResourceId: Int? = offColourResourceId,
            borderOnColourResourceId: Int? = onColourResourceId,
            indicatorDotOffColourResourceId: Int? = offColourResourceId,
            indicatorDotOnColourResourceId: Int? = onColourResourceId
    ) {
        // The image, label, border and dot ids default to the off and on ids, so a call with only
        // those two ids colours every part. Each id is resolved by getColourOrNull, and any null
        // result leaves that colour as it was in setColours.
        setColours(
                context.getColourOrNull(imageOffColourResourceId),
                context.getColourOrNull(imageOnColourResourceId),
                context.getColourOrNull(labelTextOffColourResourceId),
                context.getColourOrNull(labelTextOnColourResourceId),
                context.getColourOrNull(borderOffColourResourceId),
                context.getColourOrNull(borderOnColourResourceId),
                context.getColourOrNull(indicatorDotOffColourResourceId),
                context.getColourOrNull(indicatorDotOnColourResourceId)
        )
    }

    /** Set the image colour of the button */
    open fun setImageColours(imageOffARGB: Int?, imageOnARGB: Int?) {
        // Unlike setColours, null is stored as given here, so this can clear the image colours.
        this.imageOffARGB = imageOffARGB
        this.imageOnARGB = imageOnARGB
        applyColours()
    }

}

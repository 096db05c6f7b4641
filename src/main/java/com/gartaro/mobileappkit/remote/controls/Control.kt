package com.gartaro.mobileappkit.remote.controls

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.gartaro.mobileappkit.R
import com.gartaro.mobileappkit.extensions.toTargetFillCropBitmap
import com.gartaro.mobileappkit.extensions.toTargetFitInsideBitmap

import kotlin.math.min

/**
 * A base class that serves as the foundation for custom, user-interactive
 * controls. This class handles sizing, background/border drawing, manages
 * image/text display with configurable scaling and inset padding, supports
 * custom corner radius fractions, and exposes numerous styling methods.
 *
 * @property backgroundCornerRadius The radius, in pixels, of the main
 *   background's rounded corners. 0 is square.
 * @property borderWidth The width, in pixels, of the border stroke. 0 is no
 *   border.
 * @property borderCornerRadius The radius, in pixels, of the border's rounded
 *   corners if `borderMode` is [BorderMode.FULL]; otherwise
 *   `backgroundCornerRadius` adjusted for inset.
 * @property controlCenterX The horizontal center point of the control in pixels.
 * @property controlCenterY The vertical center point of the control in pixels.
 * @property controlSmallestSide The length, in pixels, of the smallest of the
 *   control's horizontal and vertical dimensions.
 */
open class Control: FrameLayout {

    constructor(context: Context): super(context) {
        initialise(context)
    }
    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
        initialise(context, attrs)
    }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        initialise(context, attrs)
    }

    /**
     * Geometry values are written only by the size and geometry recalculation, never by
     * subclasses.
     */
    protected var backgroundCornerRadius = 0f
        private set
    private var cornerRadiusProportion = DEFAULT_CORNER_RADIUS_PROPORTION
    /**
     * An empty string is the default until a caller assigns one.
     */
    var uid = ""
    private var backgroundARGB = DEFAULT_BACKGROUND_ARGB
    private var backgroundBitmap: Bitmap? = null
    private var backgroundImageScaleMode = ImageScaleMode.FILL_CROP
    protected var borderWidth = 0f
        private set
    private var borderWidthProportion = DEFAULT_BORDER_WIDTH_PROPORTION
    protected var borderCornerRadius = 0f
        private set
    private var borderMode = BorderMode.FULL
    private var borderARGB = DEFAULT_BORDER_ARGB
    protected var controlCenterX = 0f
        private set
    protected var controlCenterY = 0f
        private set
    protected var controlSmallestSide = 0f
        private set
    private var imageSizeProportion = DEFAULT_IMAGE_SIZE_PROPORTION
    private var textHorizontalPaddingProportion = DEFAULT_TEXT_HORIZONTAL_PADDING_PROPORTION
    private var textVerticalPaddingProportion = DEFAULT_TEXT_VERTICAL_PADDING_PROPORTION
    private var textSizeProportion = DEFAULT_TEXT_SIZE_PROPORTION

    private val backgroundRectF = RectF()
    private val borderRectF = RectF()
    private var backgroundPaint = Paint().apply { isAntiAlias = true }
    private var borderPaint = Paint().apply {
        style = Paint.Style.STROKE
        isAntiAlias = true
    }

    protected val insetPaint = Paint().apply {
        color = DEFAULT_INSET_ARGB
        style = Paint.Style.FILL
        strokeCap = Paint.Cap.ROUND
        isAntiAlias = true
    }

    private var imageView: ImageView? = null
    private var textView: TextView? = null
    
    /**
     * Called when the view's dimensions (width/height) have changed.
     *
     * This is the primary internal handler for updating state (like center
     * coordinates and the smallest side length) and initiating geometry
     * recalculations.
     *
     * @param newWidth The new width in pixels.
     * @param newHeight The new height in pixels.
     * @param oldWidth The old width in pixels.
     * @param oldHeight The old height in pixels.
     */
    final override fun onSizeChanged(newWidth: Int, newHeight: Int, oldWidth: Int, oldHeight: Int) {
        // Order matters: the centre and smallest side must be set before onParentGeometryChanged,
        // and the image and text padding helpers derive every radius, border width and padding
        // from them. The view's width and height already hold the new size here.
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight)

        controlCenterX = newWidth * 0.5f
        controlCenterY = newHeight * 0.5f
        // Every proportion is applied to this value, so a non-square control scales to its
        // narrower side.
        controlSmallestSide = min(newWidth.toFloat(), newHeight.toFloat())
        onParentGeometryChanged()
        applyImageViewProperties()
        applyTextViewProperties()
        // This calls the protected two-argument overload, not this method again. Subclass hooks
        // run only after the base geometry and child views are updated.
        onSizeChanged(newWidth, newHeight)
        onGeometryChanged()
    }

    /**
     * The primary drawing method, responsible for rendering the background fill
     * and border.
     *
     * @param canvas The `Canvas` object to draw on.
     */
    override fun onDraw(canvas: Canvas) {
        canvas.drawRoundRect(backgroundRectF, backgroundCornerRadius, backgroundCornerRadius, backgroundPaint)

        // A zero-width stroke would still draw a hairline, so the border is skipped when its width
        // is 0.
        if (borderWidth > 0f)
            canvas.drawRoundRect(borderRectF, borderCornerRadius, borderCornerRadius, borderPaint)
    }

    /**
     * Initializes the control, setting basic properties, inflating the layout,
     * and finding child views. This is called by the secondary constructors.
     *
     * @param context The context used to inflate the layout and access resources.
     * @param attrs An optional set of XML attributes (currently ignored).
     */
    private fun initialise(context: Context, attrs: AttributeSet? = null) {
        // A FrameLayout skips onDraw by default, so without this the background and border would
        // never be painted.
        setWillNotDraw(false)

        // Inflating with this as root attaches the layout's children to the control, and the
        // receiver of apply is the control itself. findViewById returns null if the layout lacks
        // an id, which is why the child views are nullable.
        LayoutInflater.from(context).inflate(R.layout.rc_base_control, this).apply {
            imageView = findViewById(R.id.image_view)
            textView = findViewById(R.id.text_view)
        }

        // A new Paint draws opaque black, so the transparent default border colour must be applied
        // explicitly.
        applyColours()
    }

    /**
     * Generates and applies the correct `BitmapShader` based on the current
     * `backgroundBitmap` and `backgroundImageScaleMode`.
     *
     * If `backgroundBitmap` is `null` or the view's dimensions are non-positive,
     * the shader is cleared.
     *
     * @param backgroundBitmap The source bitmap to fit and shade.
     */
    private fun generateBackgroundFittedBitmap(backgroundBitmap: Bitmap? = this.backgroundBitmap) {
        // Before the first layout, width and height are 0 and no target bitmap can be built. In
        // that case, or with no bitmap, the shader is cleared and the plain colour shows.
        if (backgroundBitmap != null && width > 0 && height > 0) {
            // CLAMP repeats the edge pixels wherever the fitted bitmap is smaller than the drawn
            // rect.
            backgroundPaint.shader = BitmapShader(
                when (backgroundImageScaleMode) {
                    ImageScaleMode.FILL_CROP -> backgroundBitmap.toTargetFillCropBitmap(width, height)
                    ImageScaleMode.FIT_INSIDE -> backgroundBitmap.toTargetFitInsideBitmap(width, height)
                },
                Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP
            )
        } else
            backgroundPaint.shader = null
    }

    /**
     * Recalculates geometry values (radii, border width) and updates the 
     * background/border rectangles after a parent geometry change (size, 
     * corner radius, or border width change).
     */
    private fun onParentGeometryChanged() {
        // Both values scale with the smaller side. Example: side 200, radius proportion 0.1 and
        // border proportion 0.05 give a radius of 20 and a border of 10.
        backgroundCornerRadius = cornerRadiusProportion * controlSmallestSide
        borderWidth = borderWidthProportion * controlSmallestSide

        when (borderMode) {
            BorderMode.FULL -> {
                val halfBorderWidth = borderWidth * 0.5f

                // A stroke is centred on its path, so both rects are inset by half the border
                // width to keep the stroke inside the view. Example: width 200, border 10 gives
                // 5..195, and the stroke covers 0..10 and 190..200.
                backgroundRectF.apply {
                    left = halfBorderWidth
                    top = halfBorderWidth
                    right = width - halfBorderWidth
                    bottom = height - halfBorderWidth
                }

                borderRectF.apply {
                    left = halfBorderWidth
                    top = halfBorderWidth
                    right = width - halfBorderWidth
                    bottom = height - halfBorderWidth
                }

                // Both rects are identical in this mode, so the border follows the background
                // corners exactly.
                borderCornerRadius = backgroundCornerRadius
            }
            BorderMode.INSET -> {
                backgroundRectF.apply {
                    left = 0f
                    top = 0f
                    right = width.toFloat()
                    bottom = height.toFloat()
                }

                // The stroke is centred on this rect, so an inset of the full border width puts
                // the stroke from half a width to one and a half widths inside the edge.
                borderRectF.apply {
                    left = borderWidth
                    top = borderWidth
                    right = width - borderWidth
                    bottom = height - borderWidth
                }

                // The radius shrinks in proportion to the border rectangle, so the inner corners
                // follow the outer ones. Example: width 200, radius 20, border 10 gives a border
                // rect 180 wide and 20 * (180 - 20) / 200 = 16.
                borderCornerRadius = backgroundCornerRadius *
                    (borderRectF.width() - 2f * borderWidth) / backgroundRectF.width()
            }
        }

        borderPaint.strokeWidth = borderWidth

        // The shader bitmap is sized to the view's width and height, so it is rebuilt whenever the
        // geometry may have changed.
        generateBackgroundFittedBitmap()
    }

    /** Applies the current background and border colours to their respective [Paint] objects. */
    private fun applyColours() {
        backgroundPaint.color = backgroundARGB
        borderPaint.color = borderARGB
    }

    /**
     * Computes and applies the padding to the internal `ImageView` based on
     * `imageSizeProportion` and the control's smallest side.
     */
    private fun applyImageViewProperties() {
        imageView?.let { imageView ->
            val padding =
                ((controlSmallestSide - imageSizeProportion * controlSmallestSide) * 0.5f).toInt()

            imageView.setPadding(padding, padding, padding, padding)
        }
    }

    /**
     * Computes and applies padding and font size to the internal `TextView` based
     * on the current proportion settings and the control's smallest side.
     */
    private fun applyTextViewProperties() {
        textView?.let { textView ->
            val paddingHorizontal = (textHorizontalPaddingProportion * controlSmallestSide).toInt()
            val paddingVertical = (textVerticalPaddingProportion * controlSmallestSide).toInt()

            textView.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical)
            // Pixel units make the text track the control's size rather than the display density
            // or font scale. Example: side 200 gives padding of 28 px horizontal and 20 px
            // vertical, and text of 24 px.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeProportion * controlSmallestSide)
        }
    }

    /**
     * Sets the background corner rounding strength.
     *
     * @param radiusProportion The corner radius as a fraction (0..1) of the control's smallest side.
     */
    fun setCornerRadius(radiusProportion: Float) {
        cornerRadiusProportion = radiusProportion

        onParentGeometryChanged()

        invalidate()
    }

    /**
     * Sets the solid background colour of the control.
     *
     * @param argb The background colour as an ARGB integer.
     */
    fun setBackgroundColour(argb: Int) {
        backgroundARGB = argb

        applyColours()

        invalidate()
    }

    /**
     * Sets a bitmap used to fill the background rectangle.
     *
     * @param bitmap The bitmap to set, or `null` to clear the background image.
     * @param imageScaleMode The scaling mode to apply to the bitmap.
     */
    fun setBackgroundImage(bitmap: Bitmap?, imageScaleMode: ImageScaleMode = backgroundImageScaleMode) {
        backgroundBitmap = bitmap
        backgroundImageScaleMode = imageScaleMode

        // The field was just set, so passing the bitmap matches the default argument.
        generateBackgroundFittedBitmap(bitmap)

        invalidate()
    }

    /**
     * Configures the border colour, width, and mode.
     *
     * @param argb The border colour as an ARGB integer, or `null` to retain the current colour.
     * @param widthProportion The border width as a fraction (0..1) of the control's smallest side, or `null` to retain the current width.
     * @param borderMode The mode defining how the border overlaps the content, or `null` to retain the current mode.
     */
    open fun setBorderProperties(argb: Int? = null, widthProportion: Float? = null, borderMode: BorderMode? = null) {
        argb?.let {
            borderARGB = argb

            applyColours()
        }

        // This flag makes geometry recompute at most once, even when width and mode change
        // together.
        var geometryChanged = false

        widthProportion?.let {
            borderWidthProportion = widthProportion
            geometryChanged = true
        }

        // A new mode always recomputes, since it moves both rects.
        borderMode?.let {
            this.borderMode = borderMode

            onParentGeometryChanged()
        } ?: run {
            if (geometryChanged)
                onParentGeometryChanged()
        }

        // This invalidates even when every argument is null.
        invalidate()
    }

    /**
     * Sets the colour of the inset paint.
     *
     * @param argb The inset colour as an ARGB integer.
     */
    fun setInsetColour(argb: Int) {
        // onDraw here does not use insetPaint, so the redraw lets subclass drawing pick up the new
        // colour.
        insetPaint.color = argb

        invalidate()
    }

    /**
     * Sets the image displayed in the control from a drawable resource ID.
     *
     * @param imageResourceId The drawable resource ID.
     */
    fun setImage(imageResourceId: Int) {
        imageView?.setImageResource(imageResourceId)
    }

    /**
     * Sets the image displayed in the control from a Drawable object.
     *
     * @param imageDrawable The drawable to display.
     */
    fun setImage(imageDrawable: Drawable) {
        imageView?.setImageDrawable(imageDrawable)
    }

    /**
     * Sets the image displayed in the control from a Bitmap object.
     *
     * @param imageBitmap The bitmap to display.
     */
    fun setImage(imageBitmap: Bitmap) {
        imageView?.setImageBitmap(imageBitmap)
    }

    /**
     * Applies a colour tint filter to the image.
     *
     * @param argb The colour to apply as a filter, or `null` to clear the tint.
     */
    fun setImageColour(argb: Int?) {
        imageView?.let { imageView ->
            if (argb != null)
                imageView.setColorFilter(argb)
            else
                imageView.clearColorFilter()
        }
    }

    /**
     * Applies a colour resource tint filter to the image.
     *
     * @param colourResourceId The resource ID of the colour to apply, or `null` to clear the tint.
     */
    fun setImageColourResource(colourResourceId: Int?) {
        // A null resource id clears the tint instead of resolving a colour.
        colourResourceId?.let {
            setImageColour(ContextCompat.getColor(context, it))
        } ?: run {
            setImageColour(null)
        }
    }

    /**
     * Sets the image display rotation transform.
     *
     * @param degrees The rotation angle in degrees.
     */
    fun setImageRotation(degrees: Float) {
        imageView?.rotation = degrees
    }

    /**
     * Sets the scaling mode for the background image.
     *
     * @param mode The new scaling mode.
     */
    fun setBackgroundImageScaleMode(mode: ImageScaleMode) {
        backgroundImageScaleMode = mode

        generateBackgroundFittedBitmap()

        invalidate()
    }

    /**
     * Indicates whether the text is currently set to be visible (not blank).
     *
     * @return `true` if text is present and not blank, `false` otherwise.
     */
    protected fun textIsVisible(): Boolean {
        // Whitespace-only text counts as not visible, and a missing text view gives false.
        return textView?.text?.isNotBlank() == true
    }

    /**
     * Sets the padding and font size of the text view relative to the control's
     * smallest dimension.
     *
     * @param horizontalPaddingProportion Horizontal padding as a fraction (0..1) of the smallest side.
     * @param verticalPaddingProportion Vertical padding as a fraction (0..1) of the smallest side.
     * @param sizeProportion Text size as a fraction (0..1) of the smallest side.
     */
    fun setTextDimensions(horizontalPaddingProportion: Float, verticalPaddingProportion: Float, sizeProportion: Float) {
        textHorizontalPaddingProportion = horizontalPaddingProportion
        textVerticalPaddingProportion = verticalPaddingProportion
        textSizeProportion = sizeProportion

        applyTextViewProperties()

        // TextView requests its own layout when its padding and size change, so only the subclass
        // hook is called here.
        onGeometryChanged()
    }

    /**
     * Sets the text string displayed in the control.
     *
     * @param text The text to be displayed.
     */
    fun setText(text: String?) {
        textView?.text = text

        // Text changes are reported as geometry changes so subclasses can react to text appearing
        // or disappearing.
        onGeometryChanged()
    }

    /**
     * Sets the colour of the text displayed in the control.
     *
     * @param argb The colour to apply to the text, or `null` to retain the current colour.
     */
    fun setTextColour(argb: Int?) {
        // Null leaves the current text colour unchanged.
        argb?.let { argb ->
            textView?.setTextColor(argb)
        }
    }
    
    /**
     * A callback invoked when the control's geometry changes.
     * Subclasses can override this to update internal properties.
     */
    protected open fun onGeometryChanged() {

    }

    /**
     * A callback invoked when the control's size changes.
     * Subclasses can override this to handle size-dependent logic.
     *
     * @param width The new width in pixels.
     * @param height The new height in pixels.
     */
    protected open fun onSizeChanged(width: Int, height: Int) {

    }

    /**
     * Defines the border rendering mode:
     * * [FULL]: The border is drawn around the full background rectangle,
     *   overlapping the edge.
     * * [INSET]: The border is drawn inside the background rectangle.
     */
    enum class BorderMode {
        FULL,
        INSET
    }

    /**
     * Defines how the background image is scaled and fitted to the view's bounds:
     * * [FILL_CROP]: Scales the image to cover the entire view, cropping excess
     *   parts (corresponds to `Bitmap.toTargetFillCropBitmap`).
     * * [FIT_INSIDE]: Scales the image to fit within the view's bounds without
     *   any cropping, potentially leaving empty space
     *   (corresponds to `Bitmap.toTargetFitInsideBitmap`).
     */
    enum class ImageScaleMode {
        FILL_CROP,
        FIT_INSIDE
    }

    companion object {
        const val LOG_TAG = "Control"

        /** Default background colour, set to opaque black. */
        const val DEFAULT_BACKGROUND_ARGB = 0xff000000.toInt()

        /** Default border colour, set to transparent. */
        const val DEFAULT_BORDER_ARGB = 0x00000000

        /** Default border width as a proportion of the control's smallest side, set to 0 (no border). */
        const val DEFAULT_BORDER_WIDTH_PROPORTION = 0f

        /** Default corner radius as a proportion of the control's smallest side, set to 0 (square corners). */
        const val DEFAULT_CORNER_RADIUS_PROPORTION = 0f

        /** Default size of the image as a proportion of the control's smallest side (60%). */
        const val DEFAULT_IMAGE_SIZE_PROPORTION = 0.6f

        /** Default colour for the inset paint, set to opaque black. */
        const val DEFAULT_INSET_ARGB = 0xff000000.toInt()

        /** Default horizontal text padding as a proportion of the control's smallest side (14%). */
        const val DEFAULT_TEXT_HORIZONTAL_PADDING_PROPORTION = 0.14f

        /** Default text size as a proportion of the control's smallest side (12%). */
        const val DEFAULT_TEXT_SIZE_PROPORTION = 0.12f

        /** Default vertical text padding as a proportion of the control's smallest side (10%). */
        const val DEFAULT_TEXT_VERTICAL_PADDING_PROPORTION = 0.1f
    }
}

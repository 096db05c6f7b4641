package com.gartaro.mobileappkit.widget

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.MotionEvent
import com.gartaro.mobileappkit.extensions.fastSquared
import com.gartaro.mobileappkit.extensions.setAlphaFraction
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

/** Draw a pointer on a canvas.
 * Specify the type of drawer with a call to an implementation of IPointerDrawer.
 * Specify the extent the pointer may move within with a call to, for example, setRectangleBounds.
 */
class Pointer {

    companion object {
        const val LOG_TAG = "Pointer"
    }


    /** Draw objects for the pointer
     */
    interface IPointerDrawer {
        fun onDraw(canvas: Canvas, x: Float, y: Float)
    }


    enum class BoundsType { RECTANGLE, CIRCLE }
    /**
     * While null, positions are stored exactly as requested, with no clamping.
     */
    private var boundsType: BoundsType? = null
    private var boundsRectF: RectF? = null
    private var boundsCircle: Circle? = null

    /** Current horizontal position
     */
    var x: Float = 0f
        private set

    /** Current vertical position
     */
    var y: Float = 0f
        private set


    /** Call to set the pointer bounds to the given rectangle
     * @param left x's left bound
     * @param top y's top bound
     * @param right x's right bound
     * @param bottom y's bottom bound
     */
    fun setRectangleBounds(left: Float, top: Float, right: Float, bottom: Float) {
        boundsType = BoundsType.RECTANGLE
        boundsRectF = RectF(left, top, right, bottom)
        // Pulls the current position into the new bounds without calling onPointerMovedListener.
        setPositionClamped(x, y, false)
    }

    /** Call to set the pointer bounds to the given rectangle
     * @param boundsRectF rectangle
     */
    fun setRectangleBounds(boundsRectF: RectF) = setRectangleBounds(
        boundsRectF.left, boundsRectF.top, boundsRectF.right, boundsRectF.bottom
    )


    /** Circle that with setCircleBounds bounds a pointer
     * @param centerX Circle centre x
     * @param centerY Circle centre y
     * @param radius Circle radius
     */
    class Circle(var centerX: Float, var centerY: Float, var radius: Float)

    /** Call to set the pointer bounds to a circle
     * @param centerX Circle centre x
     * @param centerY Circle centre y
     * @param radius Circle radius
     */
    fun setCircleBounds(centerX: Float, centerY: Float, radius: Float) {
        boundsType = BoundsType.CIRCLE
        boundsCircle = Circle(centerX, centerY, radius)
        setPositionClamped(x, y, false)
    }


    /** Set the position the handle is drawn at
     * @param x Handle centre
     * @param y Handle centre
     */
    fun setPosition(x: Float, y: Float) = setPositionClamped(x, y, false)

    /** Handler for pointer moved events
     * @param x Handle centre
     * @param y Handle centre
     */
    var onPointerMovedListener: ((x: Float, y: Float) -> Unit)? = null

    /** Object that draws the pointer
     */
    var pointerDrawer: IPointerDrawer? = null


    /** Draw the pointer onto a canvas at the current position.
     */
    fun onDraw(canvas: Canvas) = pointerDrawer?.onDraw(canvas, x, y) ?: Unit

    /** Event handler to be called from the owning view's onTouchEvent function.
     * @param event Touch event passed to the owning view onTouchEvent function
     */
    fun onTouchEvent(event: MotionEvent) {

        // Call setPositionClamped(x, y, publishThroughListener = true) on MotionEvent.ACTION_DOWN or ACTION_MOVE
        when (event.action) {
            // All other actions, including ACTION_UP, leave the position where it is.
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> setPositionClamped(event.x, event.y, true)
        }
    }

    private fun setPositionClamped(requestedX: Float, requestedY: Float, publishThroughListener: Boolean) {

        // Each branch yields null when the point needs no change or its bounds object is missing.
        // The elvis then keeps the requested point.
        val (xClamped, yClamped) = when (boundsType) {

            BoundsType.RECTANGLE -> {
                // coerceIn throws IllegalArgumentException when left > right or top > bottom, so
                // bounds must be ordered.
                val xClamped = boundsRectF?.let { requestedX.coerceIn(it.left, it.right) }
                val yClamped = boundsRectF?.let { requestedY.coerceIn(it.top, it.bottom )}
                if ((xClamped != null) && (yClamped != null)) Pair(xClamped, yClamped) else null
            }

            BoundsType.CIRCLE -> boundsCircle?.let { circle ->

                val xToPointer = (requestedX - circle.centerX)
                val yToPointer = (circle.centerY - requestedY)  // note inverted as screen y bottom is bigger
                val radiusSquared = circle.radius.fastSquared()

                // Squared distances are compared to avoid a square root. Points on or inside the
                // circle are kept unchanged.
                if (radiusSquared < xToPointer.fastSquared() + yToPointer.fastSquared()) {

                    val angle = atan2(yToPointer, xToPointer)
                    // Projects the point onto the circumference along the ray from the centre. The
                    // sin term is subtracted to undo the y flip. Example: centre (0,0), radius 10,
                    // request (30,40) gives (6,8).
                    Pair(circle.centerX + (circle.radius * cos(angle)), circle.centerY - (circle.radius * sin(angle)))
                }
                else null
            }

            null -> null
        } ?: Pair(requestedX, requestedY)

        // The listener receives the clamped values, not the raw touch point.
        x = xClamped
        y = yClamped

        if (publishThroughListener) {
            onPointerMovedListener?.invoke(x, y)
        }
    }

    /** Open implementations of this class can create pointers with a circular marker
     * @param borderRadius Circle radius to outside of border
     * @param borderWidth Circle border width
     * @param solidRadius Circle radius to inside of border
     */
    open class CircularPointerDrawer(
        var borderRadius: Float,
        borderWidth: Float,
        var solidRadius: Float,
        borderARGB: Int = Color.WHITE,
        solidARGB: Int = Color.WHITE
    ) : IPointerDrawer {

        /** Alpha fraction for border and centre
         */
        private var alphaFraction = 1.0f

        /**
         * The stroke is centred on borderRadius, so it extends half of strokeWidth inside and
         * outside that radius.
         */
        private val borderPaint =  Paint().apply {
            style = Paint.Style.STROKE
            isAntiAlias = true
        }

        private val solidPaint = Paint().apply {
            style = Paint.Style.FILL
        }


        init {
            // This runs after the paint and alpha initialisers above it, which setGeometry and
            // setColours depend on.
            setGeometry(borderRadius, borderWidth, solidRadius)
            setColours(borderARGB, solidARGB)
        }


        /** Set the geometry
         * @param borderRadius Circle radius to outside of border
         * @param borderWidth Circle border width
         * @param solidRadius Circle radius to inside of border
         */
        fun setGeometry(
            borderRadius: Float? = null, borderWidth: Float? = null, solidRadius: Float? = null ) {

            // A null argument leaves that value unchanged.
            borderRadius?.let { this.borderRadius = it }
            borderWidth?.let { borderPaint.strokeWidth = it }
            solidRadius?.let { this.solidRadius = it }
        }

        /** Set the alpha fraction for border and centre
         */
        fun setAlphaFraction(alphaFraction: Float) {
            this.alphaFraction = alphaFraction
            // Reapplies the new fraction to the colours currently held by the paints.
            setColours(borderPaint.color, solidPaint.color) // reset colours with new alpha
        }

        /** ARGB colours
         * @param borderARGB Border colour
         * @param solidARGB Fill colour
         */
        fun setColours(borderARGB: Int? = null, solidARGB: Int? = null) {
            borderARGB?.let { borderPaint.color = it.setAlphaFraction(alphaFraction) }
            solidARGB?.let { solidPaint.color = it.setAlphaFraction(alphaFraction) }
        }


        override fun onDraw(canvas: Canvas, x: Float, y: Float) {
            // The fill is drawn first so the border is painted over it.
            canvas.drawCircle(x, y, solidRadius, solidPaint)
            canvas.drawCircle(x, y, borderRadius, borderPaint)
        }

    }

    /** Create a simple circular pointer for use with an implementation of Pointer
     * @param radius Circle radius to outside of border
     * @param borderWidth Circle border width
     * @param backgroundARGB Optional background fill (default black)
     * @param borderARGB Optional border colour (default white)
     */
    class SimpleCircularPointerDrawer(
        radius: Float, borderWidth: Float, backgroundARGB: Int = Color.BLACK, borderARGB: Int = Color.WHITE
    ): CircularPointerDrawer(radius, borderWidth, radius, borderARGB, backgroundARGB)
}

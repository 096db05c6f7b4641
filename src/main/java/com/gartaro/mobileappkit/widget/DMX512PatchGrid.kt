/*
 * A custom Android view that shows one DMX universe at a time as a grid of channel cells with a
 * row of universe buttons below it, and lets the user select patches by tapping or dragging a
 * rectangle, then drag the selected patches to a new start channel. setPatches stores the caller's
 * collection, splits it into selected and unselected sets, and builds channelMapArray, which maps
 * each channel of the current universe to a patch index and a text paint. onTouchEvent feeds each
 * event to a handler for the current TouchState (IDLE, DOWN, MOVE or SELECT), and then
 * invalidates. onDraw reads that same shared state. Releasing a move rewrites the start addresses
 * of the selected patches in place and passes the collection to onPatchesChangedListener.
 * onSizeChanged must lay out the grid before touches map to channels, because the spacings start
 * at zero.
 */
package com.gartaro.mobileappkit.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import com.gartaro.mobileappkit.R
import com.gartaro.mobileappkit.dmx.DMX512
import com.gartaro.mobileappkit.dmx.DMX512Address
import com.gartaro.mobileappkit.dmx.DMX512ChannelUsage
import com.gartaro.mobileappkit.dmx.DMX512Patcher
import com.gartaro.mobileappkit.dmx.clampToDMX512ChannelIndex
import com.gartaro.mobileappkit.dmx.findClosest
import com.gartaro.mobileappkit.extensions.centerTextVerticallyAdjustment
import com.gartaro.mobileappkit.extensions.clampX
import com.gartaro.mobileappkit.extensions.clampY
import com.gartaro.mobileappkit.extensions.foldToOverallBounds
import com.gartaro.mobileappkit.extensions.setCorrectOrientation
import com.gartaro.mobileappkit.extensions.setFitInsideBounds
import com.gartaro.mobileappkit.utils.TouchHelper
import kotlin.properties.Delegates

/**
 * All three constructors funnel into initialise. Without an AttributeSet, every styled attribute
 * lookup falls back to the default given there.
 */
class DMX512PatchGrid : View {
    constructor(context: Context) : super(context) {
        initialise(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initialise(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        initialise(context, attrs)
    }

    companion object {
        const val LOG_TAG = "DMX512PatchGrid"

        /**
         * Channel index i sits at column i % 32 and row i / 32. For example, index 70 is in row 2,
         * column 6, and is labelled "71".
         */
        const val GRID_COLUMN_COUNT = 32
        const val GRID_ROW_COUNT = 16

        /**
         * Shrinks each usage background inside its cell edges so the grid lines stay visible
         * between neighbouring patches.
         */
        const val CHANNEL_BACKGROUND_INDENT = 1f    // Pixels.

        const val DEFAULT_GRID_AREA_FRACTION = 0.8f
        const val DEFAULT_CHANNEL_TEXT_SIZE_FRACTION = 0.38f
        const val DEFAULT_BUTTON_HEIGHT_FRACTION = 0.06f
        const val DEFAULT_BUTTON_TEXT_SIZE_FRACTION = 0.4f

        /**
         * A button is 2.8 times as wide as it is tall, so a 60 px high button is 168 px wide.
         */
        const val BUTTON_ASPECT_RATIO = 2.8F
    }

    /**
     * A gesture starts in IDLE and goes to DOWN on a press in the grid or on a button. From DOWN,
     * a drag past the click distance goes to MOVE if the press was on a patch, and to SELECT
     * otherwise. Every release or cancel returns to IDLE through setIdleState.
     */
    private enum class TouchState {
        IDLE, // Waiting for a touch down.
        DOWN, // Single press or drag start detection.
        MOVE, // User moving selected patches around.
        SELECT, // User selecting patches on the grid.
    }

    /**
     * The new rectangles are all empty and only get their bounds in onSizeChanged. Buttons
     * therefore have no size for drawing or hit testing until the next layout after this changes.
     */
    var universeCount: Int by Delegates.observable(1) { _, _, newValue ->
        // Update the button rectangle storage.
        buttonRectArray = Array(newValue) { Rect() }
    }

    /**
     * Fraction of the widget height that should be used to draw a squared grid.
     */
    private var gridAreaFraction = DEFAULT_GRID_AREA_FRACTION

    /**
     * Fraction of the channel rectangle size that should be used to draw channel address
     * text.
     */
    private var channelTextSizeFraction = DEFAULT_CHANNEL_TEXT_SIZE_FRACTION

    /**
     * Fraction of the widget height that should be used to draw universe buttons.
     */
    private var buttonHeightFraction = DEFAULT_BUTTON_HEIGHT_FRACTION

    /**
     * Fraction of the button rectangle size that should be used to draw universe address
     * text.
     */
    private var buttonTextSizeFraction = DEFAULT_BUTTON_TEXT_SIZE_FRACTION

    /**
     * Callback on the UI thread that listens for changes in channel patches.
     */
    var onPatchesChangedListener: ((Collection<DMX512ChannelUsage>) -> Unit)? = null
        set(newValue) {
            field = newValue
        }

    /**
     * Keeps the caller's collection itself, not a copy. The channel map refers to patches by their
     * position in this collection's iteration order, and moves change its elements in place.
     */
    private var patches: Collection<DMX512ChannelUsage> = ArrayList()
    /**
     * After setPatches, each patch sits in exactly one of these two sets. Every selection change
     * below adds to one set and removes from the other as a pair.
     */
    private val unselectedPatchSet = hashSetOf<DMX512ChannelUsage>()
    private val selectedPatchSet = hashSetOf<DMX512ChannelUsage>()

    // Grid variables.
    private val gridRectF = RectF()
    /**
     * These are derived in onSizeChanged. They convert between pixels and cells, and the half
     * spacings centre the address text inside a cell.
     */
    private var gridXSpacing = 0f
    private var gridYSpacing = 0f
    private var gridXHalfSpacing = 0f
    private var gridYHalfSpacing = 0f

    /**
     * The zero-based universe whose channels are drawn and held in channelMapArray. Button labels
     * show it plus one.
     */
    private var currentUniverseIndex = 0
    /**
     * Holds one rectangle per universe, indexed by universe index, and is used both for drawing
     * and for hit testing.
     */
    private var buttonRectArray = Array(universeCount) { Rect() }
    private val buttonsRect = Rect()

    // Drawing variables.
    private val gridBackgroundPaint = Paint().apply {
        style = Paint.Style.FILL
        isAntiAlias = false
    }

    private val gridLinePaint = Paint().apply {
        style = Paint.Style.STROKE
        isAntiAlias = true
    }

    /**
     * A scratch rectangle reused by drawRowUsage, so drawing allocates nothing per patch.
     */
    private val gridUsageRect = Rect()

    private var channelUsedBackgroundDrawable: Drawable = ColorDrawable(Color.GRAY)
    private var channelSelectedBackgroundDrawable: Drawable = ColorDrawable(Color.WHITE)
    private var channelProjectedBackgroundDrawable: Drawable = ColorDrawable(Color.GRAY)
    private var channelInvalidBackgroundDrawable: Drawable = ColorDrawable(Color.RED)
    private val channelUnusedTextPaint = Paint().apply {
        style = Paint.Style.FILL
        textAlign = Paint.Align.CENTER
        isAntiAlias = true
    }
    private val channelUsedTextPaint = Paint().apply {
        style = Paint.Style.FILL
        textAlign = Paint.Align.CENTER
        isAntiAlias = true
    }
    private val channelSelectedTextPaint = Paint().apply {
        style = Paint.Style.FILL
        textAlign = Paint.Align.CENTER
        isAntiAlias = true
    }
    private val channelMovingBorderPaint = Paint().apply {
        style = Paint.Style.STROKE
        isAntiAlias = true
    }

    private var buttonUnselectedBackgroundDrawable: Drawable = ColorDrawable(Color.GRAY)
    private var buttonSelectedBackgroundDrawable: Drawable = ColorDrawable(Color.WHITE)
    private val buttonUnselectedTextPaint = Paint().apply {
        style = Paint.Style.FILL
        textAlign = Paint.Align.CENTER
        isAntiAlias = true
    }
    private val buttonSelectedTextPaint = Paint().apply {
        style = Paint.Style.FILL
        textAlign = Paint.Align.CENTER
        isAntiAlias = true
    }

    private val selectionFillPaint = Paint().apply {
        style = Paint.Style.FILL
        isAntiAlias = true
    }
    private val selectionBorderPaint = Paint().apply {
        style = Paint.Style.STROKE
        isAntiAlias = true
    }

    // Channel map for processing touch events.
    private inner class Channel(var patchIndex: Int? = null,
                                var channelTextPaint: Paint? = channelUnusedTextPaint) {
        fun reset() {
            patchIndex = null
            channelTextPaint = channelUnusedTextPaint
        }

        /**
         * couldPatchAt uses this to treat only unselected patches as obstacles. Channels held by
         * the selected patches count as free because those patches are the ones moving.
         */
        fun isUsedAndUnselected(): Boolean {
            return patchIndex?.let {
                unselectedPatchSet.contains(patches.elementAtOrNull(it))
            } ?: false
        }
    }

    /**
     * Covers only currentUniverseIndex. It is rebuilt by buildChannelMap whenever the patches, the
     * selection, the universe or the moving state change.
     */
    private val channelMapArray = Array(DMX512.CHANNELS_PER_UNIVERSE) { Channel() }

    // Touch variables.
    private var touchState = TouchState.IDLE
    /**
     * Records the press time and position for the single-click thresholds. The press position is
     * also used as the fixed corner of the selection rectangle.
     */
    private val touchHelper = TouchHelper(context)
    private var touchDownChannelIndex: Int? = null
    private var touchDownPatchIndex: Int? = null
    /**
     * The channel count from the start of the moving block of selected patches to the channel
     * under the finger. The block's start is the touch channel minus this value.
     */
    private var startToTouchOffset = 0 // Offset that patch is being moved whilst touch active.
    /**
     * The sum of channelCount over selectedPatchSet, refreshed by onSelectionChanged. It is the
     * length of the block drawn and tested while moving.
     */
    private var selectedChannelCount = 0
    private var currentTouchChannelIndex: Int? = null
    /**
     * The snapped start channel where a release would place the block, or null when no valid place
     * was found on the last move.
     */
    private var projectedStartChannelIndex: Int? = null
    /**
     * Non-null only while a rubber-band selection is in progress, and cleared by setIdleState.
     */
    private var selectionRectF: RectF? = null

    private interface IMovingPatchDrawer {
        fun onDraw(canvas: Canvas, startChannelIndex: Int, channelCount: Int, couldPatchAt: Boolean)
    }

    private inner class SnapMovingPatchDrawer : IMovingPatchDrawer {
        override fun onDraw(canvas: Canvas,
                            startChannelIndex: Int,
                            channelCount: Int,
                            couldPatchAt: Boolean) {
            // Shows the projected drawable at a start that fits and the invalid one otherwise. The
            // only caller passes selectedChannelCount as channelCount, so the two values are equal
            // here.
            val drawable = if (couldPatchAt) { channelProjectedBackgroundDrawable } else { channelInvalidBackgroundDrawable }
            drawGridUsage(
                startChannelIndex,
                selectedChannelCount,
                canvas,
                drawable,
                channelMovingBorderPaint
            )
        }
    }

    private val movingPatchDrawer: IMovingPatchDrawer = SnapMovingPatchDrawer()

    private fun initialise(context: Context, attrs: AttributeSet? = null) {
        // Drawables are replaced only when their attribute is present, so the ColorDrawable
        // defaults above remain otherwise. recycle must come last, because the TypedArray cannot
        // be read after it.
        context.obtainStyledAttributes(attrs, R.styleable.DMX512PatchGrid, 0, 0).apply {
            // Grid widget:
            gridAreaFraction = getFloat(R.styleable.DMX512PatchGrid_dpgGridAreaFraction, DEFAULT_GRID_AREA_FRACTION)

            gridBackgroundPaint.apply {
                color = getColor(R.styleable.DMX512PatchGrid_dpgChannelUnusedBackgroundColour, Color.TRANSPARENT)
            }
            gridLinePaint.apply {
                strokeWidth = getDimension(R.styleable.DMX512PatchGrid_dpgGridLineWidth, 1.0f)
                color = getColor(R.styleable.DMX512PatchGrid_dpgGridLineColour, Color.TRANSPARENT)
            }

            channelTextSizeFraction = getFloat(R.styleable.DMX512PatchGrid_dpgChannelTextSizeFraction, DEFAULT_CHANNEL_TEXT_SIZE_FRACTION)
            channelUnusedTextPaint.apply {
                color = getColor(R.styleable.DMX512PatchGrid_dpgChannelUnusedTextColour, Color.WHITE)
            }
            channelUsedTextPaint.apply {
                color = getColor(R.styleable.DMX512PatchGrid_dpgChannelUsedTextColour, Color.WHITE)
            }
            channelSelectedTextPaint.apply {
                color = getColor(R.styleable.DMX512PatchGrid_dpgChannelSelectedTextColour, Color.WHITE)
            }
            channelMovingBorderPaint.apply {
                color = getColor(R.styleable.DMX512PatchGrid_dpgChannelMovingBorderColour, Color.WHITE)
            }

            getDrawable(R.styleable.DMX512PatchGrid_dpgChannelUsedBackground)?.let {
                channelUsedBackgroundDrawable = it
            }
            getDrawable(R.styleable.DMX512PatchGrid_dpgChannelSelectedBackground)?.let {
                channelSelectedBackgroundDrawable = it
            }
            getDrawable(R.styleable.DMX512PatchGrid_dpgChannelProjectedBackground)?.let {
                channelProjectedBackgroundDrawable = it
            }
            getDrawable(R.styleable.DMX512PatchGrid_dpgChannelInvalidBackground)?.let {
                channelInvalidBackgroundDrawable = it
            }
            // Universe buttons:
            buttonHeightFraction = getFloat(R.styleable.DMX512PatchGrid_dpgButtonHeightFraction, DEFAULT_BUTTON_HEIGHT_FRACTION)
            buttonTextSizeFraction = getFloat(R.styleable.DMX512PatchGrid_dpgButtonTextSizeFraction, DEFAULT_BUTTON_TEXT_SIZE_FRACTION)

            getDrawable(R.styleable.DMX512PatchGrid_dpgButtonUnselectedBackground)?.let {
                buttonUnselectedBackgroundDrawable = it
            }
            getDrawable(R.styleable.DMX512PatchGrid_dpgButtonSelectedBackground)?.let {
                buttonSelectedBackgroundDrawable = it
            }
            buttonUnselectedTextPaint.apply {
                color = getColor(R.styleable.DMX512PatchGrid_dpgButtonUnselectedTextColour, Color.GRAY)
            }
            buttonSelectedTextPaint.apply {
                color = getColor(R.styleable.DMX512PatchGrid_dpgButtonSelectedTextColour, Color.WHITE)
            }
            // Selection:
            selectionFillPaint.apply {
                color = getColor(R.styleable.DMX512PatchGrid_dpgSelectionFillColour, Color.TRANSPARENT)
            }
            selectionBorderPaint.apply {
                color = getColor(R.styleable.DMX512PatchGrid_dpgSelectionBorderColour, Color.WHITE)
            }

            recycle()
        }
    }

    override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(width, height, oldWidth, oldHeight)

        // Recalculate the grid rectangle, which has a fixed aspect ratio.
        val availableHeight = (height * gridAreaFraction).toInt()

        // Passes the column and row counts so the grid keeps the 32 by 16 proportion inside the
        // available bounds.
        gridRectF.setFitInsideBounds(paddingLeft, paddingTop, width - paddingRight, availableHeight, GRID_COLUMN_COUNT, GRID_ROW_COUNT)

        gridXSpacing = gridRectF.width() / GRID_COLUMN_COUNT
        gridYSpacing = gridRectF.height() / GRID_ROW_COUNT
        gridXHalfSpacing = gridXSpacing * 0.5f
        gridYHalfSpacing = gridYSpacing * 0.5f

        // Set the channel text size based on the desired fraction of the grid cell.
        val channelTextSize = gridYSpacing * channelTextSizeFraction
        channelUnusedTextPaint.textSize = channelTextSize
        channelUsedTextPaint.textSize = channelTextSize
        channelSelectedTextPaint.textSize = channelTextSize

        // Layout the buttons on the area below the grid.
        val buttonHeight = height * buttonHeightFraction
        val buttonWidth = BUTTON_ASPECT_RATIO * buttonHeight
        val halfButtonHeight = buttonHeight * 0.5f
        // Centres the row of buttons horizontally. For example, with a width of 1080, 3 universes
        // and 168 px buttons, the first left edge is (1080 - 504) / 2 = 288.
        var buttonLeftPx = (width - buttonWidth * buttonRectArray.size) * 0.5f
        // Centres the buttons vertically in the strip below the grid. For example, with a height
        // of 1000, availableHeight is 800 and halfGapHeight is 100, so the buttons centre on y =
        // 900 and span 870 to 930 for 60 px buttons.
        val halfGapHeight = (height - availableHeight) * 0.5f
        val buttonTopPx = ((height - halfGapHeight) - halfButtonHeight).toInt()
        val buttonBottomPx = ((height - halfGapHeight) + halfButtonHeight).toInt()

        // The left edge is kept as a float and truncated per button, so each button's right edge
        // equals the next one's left edge and no rounding gap builds up. For example, the buttons
        // span 288–456, 456–624 and 624–792.
        buttonRectArray.forEach {
            it.left = buttonLeftPx.toInt()
            it.top = buttonTopPx
            buttonLeftPx += buttonWidth
            it.right = buttonLeftPx.toInt()
            it.bottom = buttonBottomPx
        }

        val buttonTextSize = buttonHeight * buttonTextSizeFraction
        buttonUnselectedTextPaint.textSize = buttonTextSize
        buttonSelectedTextPaint.textSize = buttonTextSize

        buttonRectArray.foldToOverallBounds(buttonsRect)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Grid background.
        canvas.drawRect(gridRectF, gridBackgroundPaint)

        // Grid lines.
        for (vIndex in 0..GRID_COLUMN_COUNT) {
            val x = gridRectF.left + (vIndex * gridXSpacing)
            canvas.drawLine(x, gridRectF.top, x, gridRectF.bottom, gridLinePaint)
        }
        for (hIndex in 0..GRID_ROW_COUNT) {
            val y = gridRectF.top + (hIndex * gridYSpacing)
            canvas.drawLine(gridRectF.left, y, gridRectF.right, y, gridLinePaint)
        }

        // Channel usage backgrounds.
        patches.forEach { patch ->
            // Only patches in the universe window currently being edited.
            if (patch.startAddress.universeIndex == currentUniverseIndex &&
                isNotBeingMoved(patch)) {
                val isSelected = isSelected(patch)
                val backgroundDrawable = if (isSelected) {
                    channelSelectedBackgroundDrawable
                } else {
                    channelUsedBackgroundDrawable
                }

                drawGridUsage(
                    patch.startAddress.channelIndex,
                    patch.channelCount,
                    canvas,
                    backgroundDrawable
                )
            }
        }

        // Channel addresses.
        val xPx = gridRectF.left + gridXHalfSpacing
        val yPx = gridRectF.top + gridYHalfSpacing + channelUnusedTextPaint.centerTextVerticallyAdjustment()

        for (channelIndex in 0 until DMX512.CHANNELS_PER_UNIVERSE) {
            // Interior cells of a patch have a null paint, so only unused cells and the first and
            // last cell of each patch show a number.
            val paint = channelMapArray[channelIndex].channelTextPaint ?: continue

            val column = channelIndex % GRID_COLUMN_COUNT
            val row = channelIndex / GRID_COLUMN_COUNT

            val x = (column * gridXSpacing) + xPx
            val y = (row * gridYSpacing) + yPx

            canvas.drawText( (channelIndex + 1).toString(), x, y, paint)
        }

        // Universe buttons.
        for ((index, buttonRect) in buttonRectArray.withIndex()) {
            val backgroundDrawable: Drawable
            val textPaint: Paint

            if (index == currentUniverseIndex) {
                backgroundDrawable = buttonSelectedBackgroundDrawable
                textPaint = buttonSelectedTextPaint
            } else {
                backgroundDrawable = buttonUnselectedBackgroundDrawable
                textPaint = buttonUnselectedTextPaint
            }

            backgroundDrawable.bounds = buttonRect
            backgroundDrawable.draw(canvas)

            val labelX = buttonRect.centerX().toFloat()
            val labelY = buttonRect.centerY() + textPaint.centerTextVerticallyAdjustment()
            // Show universe index counting from 1 to user, not 0.
            val labelText = context.getString(R.string.mobileappkit_Universe_template, index + 1)
            canvas.drawText(labelText, labelX, labelY, textPaint)
            canvas.drawRect(buttonRect, gridLinePaint)
        }

        // Draws the block at the snapped projection as valid. With no projection, it is drawn as
        // invalid at the raw touch channel minus the offset, and drawGridUsage clamps that start
        // into the universe. With neither projection nor touch channel, nothing is drawn.
        if (touchState == TouchState.MOVE) {
            var indexIsValid = false
            var index: Int? = null

            projectedStartChannelIndex?.let { startChannel ->
                indexIsValid = true
                index = startChannel
            } ?: run {
                currentTouchChannelIndex?.let { touchChannel ->
                    index = touchChannel - startToTouchOffset
                }
            }

            index?.let { patchStartIndex ->
                movingPatchDrawer.onDraw(
                    canvas,
                    patchStartIndex,
                    selectedChannelCount,
                    indexIsValid
                )
            }
        }

        selectionRectF?.let {
            canvas.drawRect(it, selectionFillPaint)
            canvas.drawRect(it, selectionBorderPaint)
        }
    }

    /**
     * Returns true for every event so the view keeps receiving the rest of the gesture. It
     * invalidates after each event because any handler may change what is drawn.
     */
    override fun onTouchEvent(motionEvent: MotionEvent): Boolean {
        val touchX = motionEvent.x
        val touchY = motionEvent.y

        when (touchState) {
            TouchState.IDLE -> onTouchEventIdle(motionEvent, touchX, touchY)
            TouchState.DOWN -> onTouchEventDown(motionEvent, touchX, touchY)
            TouchState.MOVE -> onTouchEventMove(motionEvent, touchX, touchY)
            TouchState.SELECT -> onTouchEventSelect(motionEvent, touchX, touchY)
        }
        invalidate()

        return true
    }

    /**
     * Drawable bounds are integer, so the float edges are truncated into the reused rectangle. The
     * optional paint outlines the same rectangle, which is how the moving block gets its border.
     */
    private fun drawRowUsage(canvas: Canvas,
                             leftPx: Float,
                             topPx: Float,
                             rightPx: Float,
                             bottomPx: Float,
                             drawable: Drawable,
                             paint: Paint? = null) {
        gridUsageRect.apply {
            left = leftPx.toInt()
            top = topPx.toInt()
            right = rightPx.toInt()
            bottom = bottomPx.toInt()
        }

        drawable.bounds = gridUsageRect
        drawable.draw(canvas)
        paint?.let {
            canvas.drawRect(gridUsageRect, it)
        }
    }

    /**
     * Splits a run of channels into per-row rectangles. For example, a start of 30 with a count of
     * 5 ends at index 34: row 0 is drawn from column 30 to the grid's right edge, there are no
     * full rows, and row 1 is drawn from column 0 through column 2.
     */
    private fun drawGridUsage(startIndex: Int,
                              channelCount: Int,
                              canvas: Canvas,
                              drawable: Drawable,
                              paint: Paint? = null) {
        // Pulls the start back so the whole run ends inside the universe. channelCount must not
        // exceed DMX512.CHANNELS_PER_UNIVERSE, since coerceIn throws when its upper bound falls
        // below 0.
        val clampIndex = startIndex.coerceIn(0, DMX512.CHANNELS_PER_UNIVERSE - channelCount)

        val startRow = clampIndex / GRID_COLUMN_COUNT
        val startCol = clampIndex % GRID_COLUMN_COUNT

        val indexEnd = clampIndex + channelCount - 1

        val endRow = indexEnd / GRID_COLUMN_COUNT
        val endCol = indexEnd % GRID_COLUMN_COUNT

        // A run that starts and ends in the same row needs a single rectangle. Otherwise it is
        // drawn as a partial first row, any full rows, and a partial last row.
        if (startRow == endRow) {
            val left = gridRectF.left + (startCol * gridXSpacing) + CHANNEL_BACKGROUND_INDENT
            val top = gridRectF.top + (startRow * gridYSpacing) + CHANNEL_BACKGROUND_INDENT
            val right = gridRectF.left + ((endCol + 1) * gridXSpacing) - CHANNEL_BACKGROUND_INDENT
            val bottom = gridRectF.top + ((endRow + 1) * gridYSpacing) - CHANNEL_BACKGROUND_INDENT

            drawRowUsage(canvas, left, top, right, bottom, drawable, paint)
        } else {
            val indentedMinX = gridRectF.left + CHANNEL_BACKGROUND_INDENT
            val indentedMaxX = gridRectF.right - CHANNEL_BACKGROUND_INDENT

            val lTop = gridRectF.top + (startRow * gridYSpacing) + CHANNEL_BACKGROUND_INDENT
            val lRight = indentedMaxX
            val lBottom = gridRectF.top + ((startRow + 1) * gridYSpacing) - CHANNEL_BACKGROUND_INDENT

            // First row.
            drawRowUsage(
                canvas,
                gridRectF.left + (startCol * gridXSpacing) + CHANNEL_BACKGROUND_INDENT,
                lTop,
                lRight,
                lBottom,
                drawable,
                paint
            )

            // Full rows.
            for (rowIndex in startRow + 1 until endRow) {
                drawRowUsage(
                    canvas,
                    indentedMinX,
                    gridRectF.top + (rowIndex * gridYSpacing) + CHANNEL_BACKGROUND_INDENT,
                    indentedMaxX,
                    gridRectF.top + ((rowIndex + 1) * gridYSpacing) - CHANNEL_BACKGROUND_INDENT,
                    drawable,
                    paint
                )
            }

            // Last row.
            drawRowUsage(
                canvas,
                indentedMinX,
                gridRectF.top + (endRow * gridYSpacing) + CHANNEL_BACKGROUND_INDENT,
                gridRectF.left + ((endCol + 1) * gridXSpacing) - CHANNEL_BACKGROUND_INDENT,
                gridRectF.top + ((endRow + 1) * gridYSpacing) - CHANNEL_BACKGROUND_INDENT,
                drawable,
                paint
            )
        }
    }

    private fun isSelected(usage: DMX512ChannelUsage): Boolean {
        return selectedPatchSet.contains(usage)
    }

    /**
     * While a move is in progress, selected patches are left out of normal drawing and of the
     * channel map. This also keeps their old channels from blocking couldPatchAt.
     */
    private fun isNotBeingMoved(usage: DMX512ChannelUsage): Boolean {
        return touchState != TouchState.MOVE || !isSelected(usage)
    }

    /**
     * Resets every entry and then marks the channels of each visible patch in the current
     * universe. For example, a patch starting at 10 with a count of 4 gives cells 10 and 13 a
     * paint, and cells 11 and 12 a null paint. Where patches overlap, a later patch overwrites an
     * earlier one. The channels of each patch must lie within the universe, or the indexing would
     * run past the array.
     */
    private fun buildChannelMap() {
        repeat(DMX512.CHANNELS_PER_UNIVERSE) {
            channelMapArray[it].reset()
        }

        patches.forEachIndexed { index, patch ->
            // Only patches in the universe window currently being edited.
            if (patch.startAddress.universeIndex == currentUniverseIndex &&
                isNotBeingMoved(patch)) {
                val minChannel = patch.startAddress.channelIndex
                val maxChannel = minChannel + patch.channelCount - 1

                val textPaint: Paint = if (isSelected(patch)) {
                    channelSelectedTextPaint
                } else { channelUsedTextPaint }

                // For a single-channel patch, minChannel equals maxChannel, so the same cell is
                // set twice and the interior loop does not run.
                channelMapArray[minChannel].apply {
                    patchIndex = index
                    channelTextPaint = textPaint
                }
                channelMapArray[maxChannel].apply {
                    patchIndex = index
                    channelTextPaint = textPaint
                }

                for (channelIndex in minChannel + 1 until maxChannel) {
                    channelMapArray[channelIndex].apply {
                        patchIndex = index
                        channelTextPaint = null
                    }
                }
            }
        }
    }

    /**
     * Clears the set and then adds the given elements, so afterwards it holds exactly those
     * elements.
     */
    private fun <E> HashSet<E>.replaceAll(set: Collection<E>) {
        clear()
        addAll(set)
    }

    /**
     * Resets every patch to unselected and rebuilds the map for the current universe. The touch
     * state and currentUniverseIndex are left as they are.
     */
    fun setPatches(patches: Collection<DMX512ChannelUsage>) {
        this.patches = patches

        selectedPatchSet.clear()

        unselectedPatchSet.replaceAll(patches)
        buildChannelMap()

        invalidate()
    }

    /**
     * toInt truncates toward zero, so an x up to one cell left of the grid still gives column 0.
     * Callers check that the point is in the grid or clamp it first.
     */
    private fun calculateColumnIndex(x: Float): Int {
        return ((x - gridRectF.left) / gridXSpacing).toInt()
    }

    private fun calculateRowIndex(y: Float): Int {
        return ((y - gridRectF.top) / gridYSpacing).toInt()
    }

    /**
     * Converts row-major. For example, row 2 and column 6 give 2 × 32 + 6 = 70, which is then
     * passed through clampToDMX512ChannelIndex.
     */
    private fun calculateSafeChannelIndex(rowIndex: Int, columnIndex: Int): Int {
        return (rowIndex * GRID_COLUMN_COUNT + columnIndex).clampToDMX512ChannelIndex()
    }

    private fun calculateSafeChannelIndex(x: Float, y: Float) : Int {
        val rowIndex = calculateRowIndex(y)
        val columnIndex = calculateColumnIndex(x)

        return calculateSafeChannelIndex(rowIndex, columnIndex)
    }

    /**
     * RectF.contains excludes the right and bottom edges, so a point inside it maps to column 0–31
     * and row 0–15.
     */
    private fun getTouchChannelIndex(touchX: Float, touchY: Float) : Int? {
        return if (gridRectF.contains(touchX, touchY)) {
            calculateSafeChannelIndex(touchX, touchY)
        } else { null }
    }

    /**
     * Gives the index of the visible patch under the point, or null for an empty channel or a
     * point outside the grid. Patches being moved are not in the map, so they are never found here
     * during a move.
     */
    private fun getTouchPatchIndex(touchX: Float, touchY: Float) : Int? {
        return getTouchChannelIndex(touchX, touchY)?.let {
            channelMapArray[it].patchIndex
        }
    }

    /**
     * Must run after every change to the selection sets. It refreshes the block length and
     * rebuilds the map so the text paints follow the selection.
     */
    private fun onSelectionChanged() {
        selectedChannelCount = selectedPatchSet.sumOf { it.channelCount }
        buildChannelMap()
    }

    /**
     * Returns the first button whose rectangle contains the point, using Rect.contains, which
     * includes the left and top edges and excludes the right and bottom edges.
     */
    private fun getTouchUniverseIndex(touchX: Int, touchY: Int) : Int? {
        buttonRectArray.forEachIndexed { index, buttonRect ->
            if (buttonRect.contains(touchX, touchY)) {
                return index
            }
        }

        return null
    }

    /**
     * Clears only the per-gesture state. The selection sets, currentUniverseIndex and
     * selectedChannelCount stay as they are.
     */
    private fun setIdleState() {
        touchState = TouchState.IDLE
        touchDownChannelIndex = null
        touchDownPatchIndex = null
        currentTouchChannelIndex = null
        selectionRectF = null
        projectedStartChannelIndex = null
        startToTouchOffset = 0
    }

    private fun onTouchEventIdle(motionEvent: MotionEvent, touchX: Float, touchY: Float) {
        when (motionEvent.actionMasked) {
            // A press outside both the grid and the buttons leaves the state at IDLE, so the rest
            // of that gesture is ignored. A press on a button enters DOWN with no channel or patch
            // recorded.
            MotionEvent.ACTION_DOWN -> {
                // Touch down whilst idle will either:
                // 1) Start a single press on the grid.
                // 2) Start a single press on a universe button.
                // This is only used within a single click threshold to trigger the action.
                if (gridRectF.contains(touchX, touchY)) {
                    touchHelper.markTouchDown(motionEvent)

                    touchDownChannelIndex = getTouchChannelIndex(touchX, touchY)?.also { channelIndex ->
                        touchDownPatchIndex = channelMapArray[channelIndex].patchIndex
                    }

                    touchState = TouchState.DOWN
                } else {
                    getTouchUniverseIndex(touchX.toInt(), touchY.toInt())?.let {
                        touchHelper.markTouchDown(motionEvent)
                        touchState = TouchState.DOWN
                    }
                }
            }
        }
    }

    /**
     * Both thresholds are taken once, from the press recorded by markTouchDown in
     * onTouchEventIdle.
     */
    private fun onTouchEventDown(motionEvent: MotionEvent, touchX: Float, touchY: Float) {
        val withinSingleClickThresholds = touchHelper.timeWithinSingleClick()
        val withinDistanceThreshold = touchHelper.distanceWithinSingleClick(touchX, touchY)

        when (motionEvent.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                // Movement outside the grid, or within the click distance, keeps the state at
                // DOWN, so a later release can still count as a click.
                if (gridRectF.contains(touchX, touchY)) {
                    if (!withinDistanceThreshold) {
                        // Check if we're trying to drag a selection.
                        touchDownPatchIndex?.also { patchIndex ->
                            patches.elementAtOrNull(patchIndex)?.also { patch ->
                                // Always commit to selecting the patch.
                                selectedPatchSet.add(patch)
                                unselectedPatchSet.remove(patch)
                            }

                            // Calculate offset between channel start of patch and touch point.
                            var offset = 0
                            for ((index, patch) in patches.withIndex()) {
                                if (isSelected(patch)) {
                                    if (index < patchIndex) {
                                        offset += patch.channelCount
                                    } else if (index == patchIndex) {
                                        touchDownChannelIndex?.let {
                                            offset += it - patch.startAddress.channelIndex
                                        }
                                    }
                                }
                            }

                            startToTouchOffset = offset

                            touchState = TouchState.MOVE

                            // This runs after the state has become MOVE, so the rebuilt map
                            // already leaves out the selected patches.
                            onSelectionChanged()
                        } ?: run {
                            // Start drag select rectangle.
                            selectionRectF = RectF(touchX, touchY, touchX, touchY)
                            touchState = TouchState.SELECT
                        }
                    }
                }
            }
            MotionEvent.ACTION_UP -> {
                // Handle a single click.
                if (withinSingleClickThresholds && withinDistanceThreshold) {
                    var selectionChanged = false

                    // A click toggles a patch only if the press and the release both land on the
                    // same patch. A press on a patch with the release elsewhere changes nothing.
                    touchDownPatchIndex?.also { indexDown ->
                        getTouchPatchIndex(touchX, touchY)?.also { indexUp ->
                            if (indexUp == indexDown) {
                                // Select or deselect the patch.
                                patches.elementAtOrNull(indexUp)?.also { patch ->
                                    selectionChanged = true

                                    if (isSelected(patch)) {
                                        selectedPatchSet.remove(patch)
                                        unselectedPatchSet.add(patch)
                                    } else {
                                        selectedPatchSet.add(patch)
                                        unselectedPatchSet.remove(patch)
                                    }
                                }
                            }
                        }
                    } ?: run {
                        // Deselect all or change universe window.
                        if (gridRectF.contains(touchX, touchY)) {
                            selectionChanged = true

                            selectedPatchSet.clear()
                            unselectedPatchSet.replaceAll(patches)
                        } else {
                            getTouchUniverseIndex(touchX.toInt(), touchY.toInt())?.also {
                                if (it != currentUniverseIndex) {
                                    currentUniverseIndex = it

                                    selectionChanged = true

                                    selectedPatchSet.clear()
                                    unselectedPatchSet.replaceAll(patches)
                                }
                            }
                        }
                    }

                    if (selectionChanged) {
                        onSelectionChanged()
                    }
                }

                setIdleState()
            }
            else -> setIdleState()
        }
    }

    /**
     * The block must have at least one channel, must start and end at valid channel indices, and
     * must not cover any channel of an unselected patch in the current universe. For example, a
     * count of 0 is rejected at once.
     */
    private fun couldPatchAt(startChannelIndex: Int, patchChannelCount: Int) : Boolean {
        if (patchChannelCount < 1) return false

        // Validate patch start and end indices.
        if (!DMX512.isValidChannelIndex(startChannelIndex)) return false
        if (!DMX512.isValidChannelIndex(startChannelIndex + patchChannelCount - 1)) return false

        val endChannelIndex = startChannelIndex + patchChannelCount

        for (channelIndex in startChannelIndex until endChannelIndex) {
            if (channelMapArray[channelIndex].isUsedAndUnselected()) {
                return false
            }
        }

        return true
    }

    private fun onTouchEventMove(motionEvent: MotionEvent, touchX: Float, touchY: Float) {
        when (motionEvent.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                // The projection is cleared on every move, so it is non-null only when this move
                // found a valid place.
                projectedStartChannelIndex = null

                if (gridRectF.contains(touchX, touchY)) {
                    val safeTouchIndex = calculateSafeChannelIndex(touchX, touchY)
                    currentTouchChannelIndex = safeTouchIndex

                    val touchAddress = DMX512Address.createByIndex(
                        currentUniverseIndex,
                        safeTouchIndex
                    )

                    // The desired start is clamped into the universe before it is tested, so a
                    // drag near channel 0 still tests a real start channel.
                    val safeStartIndex = (safeTouchIndex - startToTouchOffset).clampToDMX512ChannelIndex()
                    val startAddress = DMX512Address.createByIndex(
                        currentUniverseIndex,
                        safeStartIndex
                    )

                    if (couldPatchAt(safeStartIndex, selectedChannelCount)) {
                        projectedStartChannelIndex = safeStartIndex
                    } else {
                        // When the desired start is blocked, DMX512Patcher lists candidate start
                        // addresses around the unselected patches, and the one closest to the
                        // desired start is taken. Only its channelIndex is kept, and it is paired
                        // with currentUniverseIndex on release.
                        DMX512Patcher.getUniverseWindowStartAddresses(
                            universeCount,
                            unselectedPatchSet,
                            touchAddress,
                            selectedChannelCount
                        ).findClosest(startAddress, true)?.also { address ->
                            projectedStartChannelIndex = address.channelIndex
                        }
                    }
                } else {
                    // Check for and possibly change to different universe window.
                    getTouchUniverseIndex(touchX.toInt(), touchY.toInt())?.also {
                        if (it != currentUniverseIndex) {
                            currentUniverseIndex = it
                            buildChannelMap()
                        }
                    }
                }
            }
            MotionEvent.ACTION_UP -> {
                // Move selected patches to new start channel.
                projectedStartChannelIndex?.also {
                    // The selected patches are laid back to back from the projected start, in
                    // patches order. For example, a start of 100 with counts 4
                    // and 3 gives starts 100 and 104 in multiverse numbering.
                    var channelIndex = DMX512.multiverseIndexFrom(currentUniverseIndex, it)

                    // Only start addresses change, by mutating the elements themselves. The
                    // selected patches remain selected after the drop.
                    patches.filter { patch -> isSelected(patch) }.forEach {
                        it.startAddress.multiverseIndex = channelIndex
                        channelIndex += it.channelCount
                    }
                }

                // Idle must be set before the map is rebuilt, so that isNotBeingMoved lets the
                // moved patches back into the map at their new channels. The listener runs on
                // every release from a move, even when nothing was placed.
                setIdleState()
                buildChannelMap()
                onPatchesChangedListener?.invoke(patches)
            }
            else -> {
                // A cancel or any other action leaves every address unchanged. The rebuild puts
                // the selected patches back at their old channels.
                setIdleState()
                buildChannelMap()
            }
        }
    }

    private fun onTouchEventSelect(motionEvent: MotionEvent, touchX: Float, touchY: Float) {
        when (motionEvent.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                // The fixed corner is the press point. The moving corner is clamped to the grid,
                // so the rectangle never reaches past the grid edges.
                selectionRectF?.setCorrectOrientation(
                    touchHelper.touchDownX,
                    touchHelper.touchDownY,
                    gridRectF.clampX(touchX),
                    gridRectF.clampY(touchY)
                )
            }
            MotionEvent.ACTION_UP -> {
                selectionRectF?.also { rect ->
                    // Iterate through rectangle columns / rows.
                    val colStart = calculateColumnIndex(rect.left)
                    // A corner clamped to the grid's right edge gives column 32, one past the last
                    // column, so the end is capped at 31. The same applies to rows at the bottom
                    // edge.
                    val colEnd = calculateColumnIndex(rect.right).coerceAtMost(GRID_COLUMN_COUNT - 1)

                    val rowStart = calculateRowIndex(rect.top)
                    val rowEnd = calculateRowIndex(rect.bottom).coerceAtMost(GRID_ROW_COUNT - 1)

                    // Every cell the rectangle touches, even in part, selects the whole patch
                    // covering it. Patches are only added, so anything already selected stays
                    // selected.
                    for (rowIndex in rowStart..rowEnd) {
                        for (colIndex in colStart..colEnd) {
                            calculateSafeChannelIndex(rowIndex, colIndex).also { index ->
                                channelMapArray.getOrNull(index)?.also { channel ->
                                    // Select patch if available.
                                    channel.patchIndex?.also { patchIndex ->
                                        patches.elementAtOrNull(patchIndex)?.also { patch ->
                                            selectedPatchSet.add(patch)
                                            unselectedPatchSet.remove(patch)
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // This rebuilds the map even when no patch was added, which keeps
                    // selectedChannelCount consistent with the sets.
                    onSelectionChanged()
                }

                setIdleState()
            }
            else -> setIdleState()
        }
    }
}

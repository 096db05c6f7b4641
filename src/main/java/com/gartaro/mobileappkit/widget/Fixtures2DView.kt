/*
 * Shows a set of fixtures and their beams on a grid that can be panned and zoomed, and lets the
 * user tap, rubber-band select, drag, rotate and rearrange them. Each I2DDrawableFixture is
 * wrapped in a Fixture2D. All wrappers sit in one set and the selected ones in an
 * insertion-ordered subset. Touch events pass through a state machine that moves between IDLE,
 * SINGLE_DOWN, SINGLE_MOVE, SINGLE_SELECT and DOUBLE_MOVE. Positions are kept in arbitrary units,
 * and the companion arbitraryToViewMapping converts them to view pixels for drawing and hit
 * testing. Paints, beam sizes and that mapping are companion state, so every view instance shares
 * them. Moves and rotations are written back into the I2DDrawableFixture and then reported through
 * the listener properties.
 */
package com.gartaro.mobileappkit.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.animation.LinearInterpolator

import com.gartaro.mobileappkit.R
import com.gartaro.mobileappkit.extensions.wrapToPositiveDegrees
import com.gartaro.mobileappkit.extensions.duplicate
import com.gartaro.mobileappkit.extensions.medianCenter
import com.gartaro.mobileappkit.extensions.calculateBounds
import com.gartaro.mobileappkit.extensions.createRectFCorrectOrientation
import com.gartaro.mobileappkit.extensions.setCorrectOrientation
import com.gartaro.mobileappkit.utils.FixtureUtils
import com.gartaro.mobileappkit.utils.MathsUtils.interpolateClamped
import com.gartaro.mobileappkit.utils.TouchHelper
import kotlin.math.min

/**
 * A view for display and/or manipulation of a collection of I2DDrawableFixture.
 */

class Fixtures2DView : View {

    /**
     * Kind of change passed to onSelectionChangedListener: ADD and REMOVE carry only the fixtures
     * affected, while SET carries the whole new selection, which here is only ever the empty list
     * from clearSelectedFixtures.
     */
    enum class SelectionOperation {
        ADD,
        REMOVE,
        SET
    }

    companion object {
        const val LOG_TAG = "Fixtures2DView"

        const val ENABLE_DEBUGGING = false

        /**
         * Distance in arbitrary units between grid lines; onDraw places lines on multiples of this
         * value, so the grid moves and scales with the mapping.
         */
        const val GRID_ARBITRARY_SPACING = 100

        const val DEFAULT_SELECTED_AREA_BACKGROUND_COLOUR = Color.TRANSPARENT
        const val DEFAULT_SELECTED_AREA_BORDER_COLOUR = Color.BLACK

        /**
         * Border stroke widths as a fraction of the view's smaller side, applied in onSizeChanged;
         * a 1080 by 1920 view gets a 10.8 px fixture border and an 8.64 px beam border.
         */
        const val FIXTURE_BORDER_WIDTH_PROPORTION = 0.01f
        const val BEAM_BORDER_WIDTH_PROPORTION = 0.008f
        const val DEFAULT_ANIMATION_DURATION_MILLIS = 200L

    }

    /**
     * Every constructor reads its styled attributes through initialise, always passing 0 as the
     * default style resource.
     */
    constructor(context: Context) : super(context) {
        initialise(context, null, 0, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initialise(context, attrs, 0, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initialise(context, attrs, defStyleAttr, 0)
    }

    private val viewConfiguration: ViewConfiguration = ViewConfiguration.get(context)

    /**
     * All wrappers currently shown; a HashSet, so its iteration order, which sets both drawing
     * order and hit-test priority, follows hashing rather than the order given to setFixtures.
     * Fixture2D defines no equals, so membership is by wrapper identity.
     */
    private val fullFixture2DSet = HashSet<Fixture2D>()

    /**
     * The selected subset of fullFixture2DSet; removeFixture and setFixtures keep it a subset. Its
     * insertion order is the selection order that moveSelectedToNewPositions uses to pair layout
     * positions with fixtures by index.
     */
    private val selectedFixture2DSet = LinkedHashSet<Fixture2D>()

    var displayGridLines = true
        set(value) {
            field = value
            invalidate()
        }
    /**
     * When false, dragging over a fixture only selects it without moving anything, and the line
     * and distribution layouts do nothing.
     */
    var fixturesAreEditable = true

    /**
     * Rubber-band rectangle in view pixels; it is non-null while a drag selection is in progress
     * and is drawn over everything else in onDraw.
     */
    private var selectionViewAreaRectF: RectF? = null

    /**
     * States of the touch state machine: IDLE waits for a first finger; SINGLE_DOWN decides
     * between tap, drag and rubber band; SINGLE_MOVE drags the selection; SINGLE_SELECT grows the
     * rubber band; DOUBLE_MOVE pans and zooms the mapping.
     */
    private enum class TouchState {
        IDLE,
        SINGLE_DOWN,
        SINGLE_MOVE,
        SINGLE_SELECT,
        DOUBLE_MOVE
    }

    private var touchState = TouchState.IDLE
    private val touchHelper = TouchHelper(context)
    /**
     * Fixture under the first finger at ACTION_DOWN, or null for empty space; it decides whether a
     * drag moves fixtures or starts a rubber band, and whether a tap toggles or clears.
     */
    private var touchDownFixture2D: Fixture2D? = null

    /**
     * Pointer ids rather than indices of the two fingers followed in DOUBLE_MOVE; ids stay fixed
     * for a finger while indices shift as other fingers go down or up.
     */
    private var touch1Id = 0
    private var touch2Id = 0

    /**
     * Last view position of the first finger: in SINGLE_MOVE the base for per-event deltas, and in
     * DOUBLE_MOVE the previous point of the pinch.
     */
    private var touchMoveLastX = 0f
    private var touchMoveLastY = 0f

    private var touch2MoveLastX = 0f
    private var touch2MoveLastY = 0f

    /**
     * Switches to two-finger mode when at least two pointers are down, taking the pointers at
     * indices 0 and 1 and storing their positions so the first zoomMove has a previous pair to
     * compare with. With fewer pointers the state is left as it was.
     */
    private fun checkStartDoubleMove(event: MotionEvent) {
        if (event.pointerCount >= 2) {
            touchState = TouchState.DOUBLE_MOVE
            touch1Id = event.getPointerId(0)
            touch2Id = event.getPointerId(1)
            touchMoveLastX = event.getX(0)
            touchMoveLastY = event.getY(0)
            touch2MoveLastX = event.getX(1)
            touch2MoveLastY = event.getY(1)
        }
    }

    /**
     * Returns true while both tracked ids are still in the event; otherwise drops to IDLE, after
     * which the remaining finger is ignored until a fresh ACTION_DOWN.
     */
    private fun checkRemainDoubleMove(event: MotionEvent): Boolean {
        return if (event.findPointerIndex(touch1Id) >= 0 && event.findPointerIndex(touch2Id) >= 0) {
            true
        } else {
            touchState = TouchState.IDLE
            false
        }
    }

    private val gridPaint = Paint().apply {
        style = Paint.Style.STROKE
        isAntiAlias = true
    }

    private val selectionAreaBackgroundPaint = Paint().apply {
        color = DEFAULT_SELECTED_AREA_BACKGROUND_COLOUR
        style = Paint.Style.FILL
        isAntiAlias = true
    }

    private val selectionAreaBorderPaint = Paint().apply {
        color = DEFAULT_SELECTED_AREA_BORDER_COLOUR
        style = Paint.Style.STROKE
        isAntiAlias = true
    }

    /**
     * Copies XML attributes into this view's paints and into Fixture2D's companion defaults.
     * Colours are read at draw time and so affect every fixture, but rounding, beam sizes and
     * padding are read when a Fixture2D is built, so they only reach wrappers created later by
     * setFixtures.
     */
    private fun initialise(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) {
        val a = context.obtainStyledAttributes(
            attrs,
            R.styleable.Fixtures2DView,
            defStyleAttr,
            defStyleRes
        )

        // With the defaults of a 1 px width and a transparent colour, grid lines are drawn but not
        // visible unless a grid colour attribute is given.
        gridPaint.apply {
            strokeWidth = a.getDimension(
                R.styleable.Fixtures2DView_f2dvGridLineWidth,
                1f
            )
            color = a.getColor(
                R.styleable.Fixtures2DView_f2dvGridLineColour,
                Color.TRANSPARENT
            )
        }

        selectionAreaBackgroundPaint.color =
            a.getColor(
                R.styleable.Fixtures2DView_f2dvSelectedAreaBackroundColour,
                DEFAULT_SELECTED_AREA_BACKGROUND_COLOUR
            )

        selectionAreaBorderPaint.color =
            a.getColor(
                R.styleable.Fixtures2DView_f2dvSelectedAreaBorderColour,
                DEFAULT_SELECTED_AREA_BORDER_COLOUR
            )


        // The attribute's integer is used as an index into DrawingStyle.values(): 0 gives STRAIGHT
        // and 1 gives ROUNDED, and any other value throws ArrayIndexOutOfBoundsException.
        Fixture2D.defaultRoundingFraction =
            DrawingStyle.values()[a.getInt(
                R.styleable.Fixtures2DView_f2dvDefaultFixtureDrawingStyle,
                DrawingStyle.STRAIGHT.ordinal
            )].roundingFraction


        // Beam half sizes are in arbitrary units; single-beam and multi-beam fixtures each use
        // their own value.
        Fixture2D.singleBeamArbitraryHalfSize = a.getFloat(
            R.styleable.Fixtures2DView_f2dvSingleBeamHalfSize,
            Fixture2D.DEFAULT_SINGLE_BEAM_HALF_SIZE
        )

        Fixture2D.multiBeamArbitraryHalfSize = a.getFloat(
            R.styleable.Fixtures2DView_f2dvMultiBeamHalfSize,
            Fixture2D.DEFAULT_MULTI_BEAM_HALF_SIZE
        )

        Fixture2D.defaultMultiBeamBorderPaddingProportion = a.getFloat(
            R.styleable.Fixtures2DView_f2dvMultiBeamBorderPadding,
            Fixture2D.DEFAULT_MULTI_BEAM_BORDER_PADDING_PROPORTION
        )

        Fixture2D.fixtureBackgroundUnselectedPaint.apply {
            color = a.getColor(
                R.styleable.Fixtures2DView_f2dvFixtureBackgroundColourUnselected,
                Fixture2D.DEFAULT_FIXTURE_BACKGROUND_UNSELECTED_COLOUR
            )
        }

        Fixture2D.fixtureBorderUnselectedPaint.apply {
            color = a.getColor(
                R.styleable.Fixtures2DView_f2dvFixtureBorderColourUnselected,
                Fixture2D.DEFAULT_FIXTURE_BORDER_UNSELECTED_COLOUR
            )
        }

        Fixture2D.fixtureBackgroundSelectedPaint.apply {
            color = a.getColor(
                R.styleable.Fixtures2DView_f2dvFixtureBackgroundColourSelected,
                Fixture2D.DEFAULT_FIXTURE_BACKGROUND_SELECTED_COLOUR
            )
        }

        Fixture2D.fixtureBorderSelectedPaint.apply {
            color = a.getColor(
                R.styleable.Fixtures2DView_f2dvFixtureBorderColourSelected,
                Fixture2D.DEFAULT_FIXTURE_BORDER_SELECTED_COLOUR
            )
        }

        Fixture2D.beamBackgroundUnselectedPaint.apply {
            color = a.getColor(
                R.styleable.Fixtures2DView_f2dvBeamBackgroundColourUnselected,
                Fixture2D.DEFAULT_BEAM_BACKGROUND_UNSELECTED_COLOUR
            )
        }

        Fixture2D.beamBorderUnselectedPaint.apply {
            color = a.getColor(
                R.styleable.Fixtures2DView_f2dvBeamBorderColourUnselected,
                Fixture2D.DEFAULT_BEAM_BORDER_UNSELECTED_COLOUR
            )
        }

        Fixture2D.beamBackgroundSelectedPaint.apply {
            color = a.getColor(
                R.styleable.Fixtures2DView_f2dvBeamBackgroundColourSelected,
                Fixture2D.DEFAULT_BEAM_BACKGROUND_SELECTED_COLOUR
            )
        }

        Fixture2D.beamBorderSelectedPaint.apply {
            color = a.getColor(
                R.styleable.Fixtures2DView_f2dvBeamBorderColourSelected,
                Fixture2D.DEFAULT_BEAM_BORDER_SELECTED_COLOUR
            )
        }

        // Returns the TypedArray to the framework; it must not be read after this call.
        a.recycle()


    }

    /**
     * Listeners are called synchronously from touch handling or from the public methods. Moved and
     * rotated listeners receive the selected fixtures after their new positions or rotations have
     * already been stored, even though the on-screen animation has only just started.
     */
    var onFixturesMovedListener: ((Collection<I2DDrawableFixture>) -> Unit)? = null
    var onFixturesRotatedListener: ((Collection<I2DDrawableFixture>) -> Unit)? = null
    var onSelectionChangedListener: ((SelectionOperation, Collection<I2DDrawableFixture>) -> Unit)? =
        null
    /**
     * Receives the same sizes as onSizeChanged, called after the mapping has been refitted.
     */
    var onSizeChangedListener: ((Int, Int, Int, Int) -> Unit)? = null

    /**
     * Rescales border strokes to the new size and refits the mapping so every fixture fits inside
     * the padded area; any pan or zoom the user made is discarded on each size change.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // For a 720 by 1280 view this is 720, giving a 7.2 px fixture border and a 5.76 px beam
        // border.
        val smallerDimension = min(w, h).toFloat()
        Fixture2D.fixtureBorderUnselectedPaint.strokeWidth =
            smallerDimension * FIXTURE_BORDER_WIDTH_PROPORTION
        Fixture2D.fixtureBorderSelectedPaint.strokeWidth =
            smallerDimension * FIXTURE_BORDER_WIDTH_PROPORTION
        Fixture2D.beamBorderUnselectedPaint.strokeWidth =
            smallerDimension * BEAM_BORDER_WIDTH_PROPORTION
        Fixture2D.beamBorderSelectedPaint.strokeWidth =
            smallerDimension * BEAM_BORDER_WIDTH_PROPORTION


        jumpToFit()
        onSizeChangedListener?.invoke(w, h, oldw, oldh)

    }

    /**
     * Draws in layers: grid, then fixtures, then the selection rectangle on top.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (displayGridLines) {
            // Finds the visible area in arbitrary units and picks grid values covering it,
            // stepping back one spacing at the start. Example: visible left 250.7 and top -130
            // give left (250/100 - 1)*100 = 100 and top (-1 - 1)*100 = -200, since integer
            // division truncates toward zero; right 980.4 and bottom 610 give 900 and 600. Lines
            // that land outside the canvas are harmless.
            Fixture2D.arbitraryToViewMapping
                .arbitraryBoundsFromView(
                    0f, 0f,
                    canvas.width.toFloat(), canvas.height.toFloat()
                ).let { visibleArbitraryRectF ->
                    val left =
                        (visibleArbitraryRectF.left.toInt() / GRID_ARBITRARY_SPACING - 1) * GRID_ARBITRARY_SPACING
                    val top =
                        (visibleArbitraryRectF.top.toInt() / GRID_ARBITRARY_SPACING - 1) * GRID_ARBITRARY_SPACING
                    val right =
                        visibleArbitraryRectF.right.toInt() / GRID_ARBITRARY_SPACING * GRID_ARBITRARY_SPACING
                    val bottom =
                        visibleArbitraryRectF.bottom.toInt() / GRID_ARBITRARY_SPACING * GRID_ARBITRARY_SPACING
                    // Horizontal lines: each arbitrary y is mapped to a view y and drawn across
                    // the full width.
                    for (y in top..bottom step GRID_ARBITRARY_SPACING) {
                        Fixture2D.arbitraryToViewMapping.viewYFromArbitrary(y.toFloat())
                            .let { lineViewY ->
                                canvas.drawLine(
                                    0f,
                                    lineViewY,
                                    canvas.width.toFloat(),
                                    lineViewY,
                                    gridPaint
                                )
                            }
                    }
                    // Vertical lines: each arbitrary x is mapped to a view x and drawn across the
                    // full height.
                    for (x in left..right step GRID_ARBITRARY_SPACING) {
                        Fixture2D.arbitraryToViewMapping.viewXFromArbitrary(x.toFloat())
                            .let { lineViewX ->
                                canvas.drawLine(
                                    lineViewX,
                                    0f,
                                    lineViewX,
                                    canvas.height.toFloat(),
                                    gridPaint
                                )
                            }
                    }

                }
        }

        // Each fixture picks selected or unselected paints; where fixtures overlap, the later one
        // in set order is drawn on top.
        forEachFixture {
            this.onDraw(canvas, selectedFixture2DSet.contains(this))
        }

        // Fill first, then border, so the border stays visible over the fill.
        selectionViewAreaRectF?.let { selectionRectF ->
            canvas.drawRect(selectionRectF, selectionAreaBackgroundPaint)
            canvas.drawRect(selectionRectF, selectionAreaBorderPaint)
        }
    }

    /**
     * Hands each event to the handler for the current state, using the coordinates of pointer
     * index 0. Every non-null event is consumed and triggers a redraw, so the view receives the
     * rest of the gesture.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return if (event != null) {
            event.actionMasked.let { action ->
                event.x.let { x ->
                    event.y.let { y ->
                        when (touchState) {
                            TouchState.IDLE -> onIdleTouchEvent(event, action, x, y)

                            TouchState.SINGLE_DOWN -> onSingleDownTouchEvent(event, action, x, y)

                            TouchState.SINGLE_MOVE -> onSingleMoveTouchEvent(event, action, x, y)

                            TouchState.SINGLE_SELECT -> onSingleSelectTouchEvent(
                                event,
                                action,
                                x,
                                y
                            )

                            TouchState.DOUBLE_MOVE -> onDoubleMoveTouchEvent(event, action, x, y)
                        }
                    }
                }
            }
            invalidate()
            true
        } else {
            super.onTouchEvent(event)
        }
    }

    /**
     * Only ACTION_DOWN leaves IDLE. touchHelper records the down time and position for the later
     * tap tests, and the fixture under the finger is remembered.
     */
    private fun onIdleTouchEvent(event: MotionEvent, action: Int, x: Float, y: Float) {
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                touchHelper.markTouchDown(event)
                touchDownFixture2D = findFixtureUnder(event.x, event.y)
                touchState = TouchState.SINGLE_DOWN
            }
        }
    }

    /**
     * Tap limits from touchHelper are re-evaluated on each event. A move within the tap distance
     * does nothing. A longer move over a fixture selects it, publishing ADD, and starts a drag if
     * editing is allowed; over empty space it starts a rubber band. On ACTION_UP within the tap
     * time, releasing on the same fixture toggles it and a press and release both on empty space
     * clears the selection; other combinations change nothing. Any other action, such as cancel,
     * returns to IDLE.
     */
    private fun onSingleDownTouchEvent(motionEvent: MotionEvent, action: Int, x: Float, y: Float) {
        val withinSingleTapTime = touchHelper.timeWithinSingleClick()
        val withinSingleTapDistance = touchHelper.distanceWithinSingleClick(motionEvent)
        when (action) {
            MotionEvent.ACTION_MOVE -> {
                if (withinSingleTapDistance) {
                    // no operation
                } else {
                    // When fixturesAreEditable is false the state stays SINGLE_DOWN, so later
                    // moves run this branch again and only keep the fixture selected.
                    if (touchDownFixture2D != null) {
                        if (!selectedFixture2DSet.contains(touchDownFixture2D)) {
                            setFixtureSelected(touchDownFixture2D!!, true, true)
                        }
                        if (fixturesAreEditable) {
                            // Deltas start from the current point rather than the touch-down
                            // point, so the movement used to exceed the tap distance is not
                            // applied as a jump.
                            touchMoveLastX = x
                            touchMoveLastY = y
                            touchState = TouchState.SINGLE_MOVE
                            forEachSelectedFixture { onMoveStart() }
                        }
                    } else {
                        // The rectangle spans the touch-down point and the current point.
                        selectionViewAreaRectF = createRectFCorrectOrientation(
                            touchHelper.touchDownX, touchHelper.touchDownY,
                            x, y
                        )
                        touchState = TouchState.SINGLE_SELECT
                    }
                }
            }

            // A second finger arriving before any decision goes straight to pinch handling.
            MotionEvent.ACTION_POINTER_DOWN -> {
                checkStartDoubleMove(motionEvent)
            }

            MotionEvent.ACTION_UP -> {
                // Only the time is checked here; a drag beyond the tap distance has normally
                // already moved the state out of SINGLE_DOWN.
                if (withinSingleTapTime) {
                    findFixtureUnder(motionEvent.x, motionEvent.y)
                        .let { releaseFixture2D ->
                            if (touchDownFixture2D != null && releaseFixture2D == touchDownFixture2D) {
                                toggleFixtureSelected(touchDownFixture2D!!)
                            } else if (touchDownFixture2D == null && releaseFixture2D == null) {
                                clearSelectedFixtures()
                            }
                        }
                }

                touchState = TouchState.IDLE
            }

            else -> {
                touchState = TouchState.IDLE
            }
        }
    }

    /**
     * Each move converts the pixel change since the previous event into arbitrary units and shifts
     * every selected fixture's drawing position; the fixtures' stored positions are updated in
     * onMoveEnd. A second finger commits and reports the drag, then starts a pinch. Any other
     * action, such as ACTION_UP, commits, reports and returns to IDLE.
     */
    private fun onSingleMoveTouchEvent(event: MotionEvent, action: Int, x: Float, y: Float) {
        when (action) {
            MotionEvent.ACTION_MOVE -> {
                val moveX = x - touchMoveLastX
                val moveY = y - touchMoveLastY
                Fixture2D.arbitraryToViewMapping.arbitraryFloatMoveFromView(moveX, moveY)
                    .let { arbitraryMove ->

                        selectedFixture2DSet.forEach { fixture ->
                            fixture.onMove(arbitraryMove.first, arbitraryMove.second)
                        }

                        // The last point is updated after applying the move so the next delta is
                        // incremental and does not add up from the start of the drag.
                        touchMoveLastX = x
                        touchMoveLastY = y
                    }
            }

            MotionEvent.ACTION_POINTER_DOWN -> {
                forEachSelectedFixture { onMoveEnd() }
                // onMoveEnd must run before the listener so the reported fixtures already hold
                // their new positions.
                onFixturesMovedListener?.invoke(selectedFixture2DSet.toDrawableFixtures())
                checkStartDoubleMove(event)
            }

            else -> {
                touchState = TouchState.IDLE
                forEachSelectedFixture { onMoveEnd() }

                onFixturesMovedListener?.invoke(selectedFixture2DSet.toDrawableFixtures())
            }
        }
    }

    /**
     * Each move reshapes the rectangle and adds every fixture whose rotated view bounds intersect
     * it. The selection only grows during the drag, so shrinking the rectangle does not deselect
     * anything. A second finger or any other action removes the rectangle and keeps what was
     * selected.
     */
    private fun onSingleSelectTouchEvent(event: MotionEvent, action: Int, x: Float, y: Float) {
        when (action) {
            MotionEvent.ACTION_MOVE -> {
                (selectionViewAreaRectF ?: RectF().also {
                    selectionViewAreaRectF = it
                }).let { selectionRectF ->

                    setCorrectOrientation(selectionRectF, touchHelper.touchDownX, touchHelper.touchDownY, x, y)


                    // Fixtures already selected are skipped inside ensureFixturesSelected, so only
                    // newly covered ones are reported as ADD.
                    findFixturesUnder(selectionRectF)
                        .let { fixture2Ds ->
                            ensureFixturesSelected(fixture2Ds)
                        }
                }

            }

            MotionEvent.ACTION_POINTER_DOWN -> {
                selectionViewAreaRectF = null

                checkStartDoubleMove(event)
            }

            else -> {
                selectionViewAreaRectF = null

                touchState = TouchState.IDLE
            }
        }
    }

    /**
     * Each move passes the old and new positions of both tracked fingers to zoomMove, which
     * updates the shared mapping, then stores the new positions as the next previous pair. Extra
     * fingers are ignored. Losing a tracked pointer, ACTION_UP or cancel ends the gesture in IDLE.
     */
    private fun onDoubleMoveTouchEvent(event: MotionEvent, action: Int, x: Float, y: Float) {
        when (action) {
            MotionEvent.ACTION_MOVE -> {
                if (checkRemainDoubleMove(event)) {
                    val coord1 = MotionEvent.PointerCoords()
                    val coord2 = MotionEvent.PointerCoords()

                    event.getPointerCoords(touch1Id, coord1)
                    event.getPointerCoords(touch2Id, coord2)

                    Fixture2D.arbitraryToViewMapping.zoomMove(
                        touchMoveLastX, touchMoveLastY,
                        touch2MoveLastX, touch2MoveLastY,
                        coord1.x, coord1.y, coord2.x, coord2.y
                    )

                    touchMoveLastX = coord1.x
                    touchMoveLastY = coord1.y

                    touch2MoveLastX = coord2.x
                    touch2MoveLastY = coord2.y

                }
            }

            MotionEvent.ACTION_POINTER_DOWN -> {
                // further pointers are ignored while the two tracked pointers remain
            }

            MotionEvent.ACTION_POINTER_UP -> {
                checkRemainDoubleMove(event)
            }

            else -> {
                touchState = TouchState.IDLE
            }

        }
    }

    /**
     * Iteration helpers over the full set; the index is the position in the set's iteration order.
     */
    private fun forEachFixtureIndexed(fixtureBlock: (index: Int, fixture: Fixture2D) -> Unit) {
        fullFixture2DSet.forEachIndexed(fixtureBlock)
    }

    /**
     * The block runs with the fixture as receiver, so callers can use its members directly or
     * refer to it as this.
     */
    private fun forEachFixture(fixtureBlock: Fixture2D.() -> Unit) {
        forEachFixtureIndexed { _, fixture -> fixture.fixtureBlock() }
    }

    /**
     * Indices here follow selection order, which moveSelectedToNewPositions relies on to pair each
     * fixture with its position.
     */
    private fun forEachSelectedFixtureIndexed(fixtureBlock: (index: Int, fixture: Fixture2D) -> Unit) {
        selectedFixture2DSet.forEachIndexed(fixtureBlock)
    }

    private fun forEachSelectedFixture(fixtureBlock: Fixture2D.() -> Unit) {
        forEachSelectedFixtureIndexed { _, fixture -> fixture.fixtureBlock() }
    }


    /**
     * Tests each fixture's rotated bounds, an axis-aligned box in view pixels, and returns the
     * last match in set order, which is the fixture drawn on top. Touches inside the box but
     * outside a rotated fixture's own outline still count. Returns null when no box contains the
     * point.
     */
    private fun findFixtureUnder(
        viewX: Float,
        viewY: Float,
    ): Fixture2D? {
        var foundFixture2D: Fixture2D? = null
        // A single buffer is reused for every fixture to avoid allocating during touch handling.
        var bufferDrawableFixtureRectF = RectF()
        forEachFixture {
            getRotatedViewBounds(bufferDrawableFixtureRectF)
            if (bufferDrawableFixtureRectF.contains(viewX, viewY)) {
                foundFixture2D = this
            }
        }

        return foundFixture2D

    }

    /**
     * Partial overlap is enough; RectF.intersects needs a positive overlap, so rectangles that
     * only share an edge do not count.
     */
    private fun findFixturesUnder(
        viewRectF: RectF
    ): Collection<Fixture2D> {
        val result = mutableListOf<Fixture2D>()
        val tempRectF = RectF()
        forEachFixture {
            getRotatedViewBounds(tempRectF)
            if (RectF.intersects(tempRectF, viewRectF)) {
                result.add(this)
            }
        }
        return result
    }

    /**
     * Unites the stable rotated arbitrary bounds of all fixtures and asks the mapping to fit that
     * area inside the view minus its padding. The result is written into resultMapping, which is
     * also returned.
     */
    private fun setMappingToFit(
        resultMapping: ArbitraryToViewMapping
    ): ArbitraryToViewMapping {
        fullFixture2DSet.calculateBounds { fixture2D, _, _ ->
            fixture2D.stableRotatedArbitraryBoundsRectF
        }.let { boundsDrawableFixtureRectF ->
            resultMapping.setToFit(
                paddingLeft.toFloat(),
                paddingTop.toFloat(),
                (width - paddingRight).toFloat(),
                (height - paddingBottom).toFloat(),
                boundsDrawableFixtureRectF
            )
        }
        return resultMapping
    }


    /**
     * Refits the shared mapping at once, with no animation.
     */
    fun jumpToFit() {
        setMappingToFit(Fixture2D.arbitraryToViewMapping)
        invalidate()
    }

    /**
     * Copies the current mapping as the start, computes the fitted target into a fresh mapping,
     * and on each frame writes the linear blend of the two into the shared mapping before
     * redrawing.
     */
    fun animateToFit(
        durationMillis: Long = DEFAULT_ANIMATION_DURATION_MILLIS
    ) {
        Fixture2D.arbitraryToViewMapping.duplicate().let { initialMapping ->
            ArbitraryToViewMapping().let { finalMapping ->
                setMappingToFit(finalMapping)
                ValueAnimator.ofFloat(0f, 1f).apply {
                    duration = durationMillis
                    interpolator = LinearInterpolator()
                    addUpdateListener { animator ->
                        ArbitraryToViewMapping.setInterpolatedMapping(
                            animator.animatedFraction,
                            initialMapping,
                            finalMapping,
                            Fixture2D.arbitraryToViewMapping
                        )

                        invalidate()
                    }
                    start()
                }
            }
        }
    }

    /**
     * Rebuilds every wrapper, so new wrappers take up the current companion defaults and each
     * fixture's stored position and rotation, and keeps fixtures selected when their
     * I2DDrawableFixture compares equal to one that was selected. Refit rule: going from 0
     * fixtures to 5 jumps, going from 5 to 6 animates, and going from 5 to 5 leaves the mapping
     * alone. No selection listener fires.
     */
    fun setFixtures(drawableFixtures: Collection<I2DDrawableFixture>) {
        val previousCount = fullFixture2DSet.size
        val newCount = drawableFixtures.size

        fullFixture2DSet.clear()
        drawableFixtures.forEach { drawableFixture ->
            fullFixture2DSet.add(Fixture2D(drawableFixture))
        }

        // A copy is needed because the old wrappers are discarded; the new selection follows
        // fullFixture2DSet order, not the earlier selection order.
        ArrayList(selectedFixture2DSet).let { copySelectedFixtureSet ->
            selectedFixture2DSet.clear()
            fullFixture2DSet.forEach { fixture ->
                copySelectedFixtureSet.firstOrNull { previouslySelectedFixture ->
                    previouslySelectedFixture.drawableFixture == fixture.drawableFixture
                }?.let { matchingSelectedFixture ->
                    selectedFixture2DSet.add(fixture)
                }
            }
        }

        if (previousCount < 1) {
            jumpToFit()
        } else if (newCount != previousCount) {
            animateToFit()
        }

        invalidate()

    }

    /**
     * Linear scan matching with ==; returns null for a fixture that is not shown.
     */
    private fun findFixture(drawableFixture: I2DDrawableFixture): Fixture2D? {
        fullFixture2DSet.forEach { fixture2D ->
            if (fixture2D.drawableFixture == drawableFixture) {
                return fixture2D
            }
        }
        return null
    }

    /**
     * Each selected fixture stores its new rotation and recomputes its bounds at once, and the
     * listener fires before the animation starts. Frames then only move the drawing angle from the
     * old value to the unwrapped sum, so the turn goes by the requested amount and direction: from
     * 350 with 20 added, the drawing angle runs from 350 toward 370.
     */
    fun animateSelectedByRotation(
        anticlockwiseRotationDegrees: Int,
        durationMillis: Long = DEFAULT_ANIMATION_DURATION_MILLIS
    ) {
        forEachSelectedFixture { prepareRotationByAnimation(anticlockwiseRotationDegrees) }

        onFixturesRotatedListener?.invoke(selectedFixture2DSet.toDrawableFixtures())

        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = durationMillis
            interpolator = LinearInterpolator()
            addUpdateListener {
                val animatedFraction = it.animatedFraction
                forEachSelectedFixture { onRotationAnimation(animatedFraction) }
                invalidate()
            }
            start()
        }
    }

    /**
     * The layout positions, one for each selected fixture in selection order, are shifted so their
     * median centre lands on the centre of the selection's previous bounds. Example: bounds centre
     * (500,300) and median (120,80) give an offset of (380,220), so a position of (100,50) becomes
     * (480,270). Final positions are stored at once, and the animator then slides the drawn
     * positions there.
     */
    private fun moveSelectedToNewPositions(
        fixturePositions: Collection<PointF>,
        previousBoundsRectF: RectF,
        durationMillis: Long
    ) {
        medianCenter(fixturePositions).let { newCenterPoint ->
            val xOffset = previousBoundsRectF.centerX() - newCenterPoint.x
            val yOffset = previousBoundsRectF.centerY() - newCenterPoint.y
            forEachSelectedFixtureIndexed { index, fixture ->
                fixturePositions.elementAt(index).let { positionF ->
                    fixture.prepareMovementAnimation(positionF.x + xOffset, positionF.y + yOffset)
                }
            }
        }

        // Reported before the animation runs; the fixtures already hold their final positions.
        onFixturesMovedListener?.invoke(selectedFixture2DSet.toDrawableFixtures())

        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = durationMillis
            interpolator = LinearInterpolator()
            addUpdateListener { animator ->
                val animatedFraction = animator.animatedFraction
                forEachSelectedFixture { onMovementAnimation(animatedFraction) }
                invalidate()
            }
            start()
        }
    }

    /**
     * Lays the selection out as a vertical line through FixtureUtils, anchored at the horizontal
     * centre and the top of the selection's current bounds, then animates it there; does nothing
     * unless fixturesAreEditable.
     */
    fun animateSelectedToVerticalLine(
        durationMillis: Long = DEFAULT_ANIMATION_DURATION_MILLIS,
    ) {

        if (fixturesAreEditable) {
            selectedFixture2DSet.calculateBounds { fixture2D, _, _ ->
                fixture2D.stableRotatedArbitraryBoundsRectF
            }.let { previousBoundsRectF ->
                FixtureUtils.getVerticalLinePositions(
                    selectedFixture2DSet.toDrawableFixtures(), previousBoundsRectF.centerX(),
                    previousBoundsRectF.top, null,
                    Fixture2D.singleBeamArbitraryHalfSize,
                    Fixture2D.multiBeamArbitraryHalfSize
                )
                    .let { fixturePositions ->
                        moveSelectedToNewPositions(
                            fixturePositions,
                            previousBoundsRectF,
                            durationMillis
                        )
                    }
            }
        }


    }

    /**
     * Horizontal counterpart: anchored at the left edge and the vertical centre of the current
     * bounds; does nothing unless fixturesAreEditable.
     */
    fun animateSelectedToHorizontalLine(
        durationMillis: Long = DEFAULT_ANIMATION_DURATION_MILLIS,
    ) {
        if (fixturesAreEditable) {
            selectedFixture2DSet.calculateBounds { fixture2D, _, _ ->
                fixture2D.stableRotatedArbitraryBoundsRectF
            }.let { previousBoundsRectF ->
                FixtureUtils.getHorizontalLinePositions(
                    selectedFixture2DSet.toDrawableFixtures(), previousBoundsRectF.left,
                    null, previousBoundsRectF.centerY(),
                    Fixture2D.singleBeamArbitraryHalfSize,
                    Fixture2D.multiBeamArbitraryHalfSize
                )
                    .let { fixturePositions ->
                        moveSelectedToNewPositions(
                            fixturePositions,
                            previousBoundsRectF,
                            durationMillis
                        )
                    }
            }
        }
    }


    /**
     * Same as animateSelectedToVerticalLine except that null is passed in place of the bounds
     * centre x; only the top is given as an anchor.
     */
    fun animateSelectedToVerticalDistribution(
        durationMillis: Long = DEFAULT_ANIMATION_DURATION_MILLIS,
    ) {
        if (fixturesAreEditable) {
            selectedFixture2DSet.calculateBounds { fixture2D, _, _ ->
                fixture2D.stableRotatedArbitraryBoundsRectF
            }.let { previousBoundsRectF ->
                FixtureUtils.getVerticalLinePositions(
                    selectedFixture2DSet.toDrawableFixtures(), null,
                    previousBoundsRectF.top, null,
                    Fixture2D.singleBeamArbitraryHalfSize,
                    Fixture2D.multiBeamArbitraryHalfSize
                )
                    .let { fixturePositions ->
                        moveSelectedToNewPositions(
                            fixturePositions,
                            previousBoundsRectF,
                            durationMillis
                        )
                    }
            }
        }
    }

    /**
     * Same as animateSelectedToHorizontalLine except that null is passed in place of the bounds
     * centre y; only the left edge is given as an anchor.
     */
    fun animateSelectedToHorizontalDistribution(
        durationMillis: Long = DEFAULT_ANIMATION_DURATION_MILLIS,
    ) {
        if (fixturesAreEditable) {
            selectedFixture2DSet.calculateBounds { fixture2D, _, _ ->
                fixture2D.stableRotatedArbitraryBoundsRectF
            }.let { previousBoundsRectF ->
                FixtureUtils.getHorizontalLinePositions(
                    selectedFixture2DSet.toDrawableFixtures(), previousBoundsRectF.left,
                    null, null,
                    Fixture2D.singleBeamArbitraryHalfSize,
                    Fixture2D.multiBeamArbitraryHalfSize
                )
                    .let { fixturePositions ->
                        moveSelectedToNewPositions(
                            fixturePositions,
                            previousBoundsRectF,
                            durationMillis
                        )
                    }
            }
        }
    }


    /**
     * Removes the wrapper from both sets so the selection stays a subset. No listener fires and
     * the mapping is not refitted. Fixtures that are not shown are ignored.
     */
    fun removeFixture(drawableFixture: I2DDrawableFixture) {
        findFixture(drawableFixture)?.let { fixture2D ->
            fullFixture2DSet.remove(fixture2D)
            selectedFixture2DSet.remove(fixture2D)
            invalidate()
        }
    }

    /**
     * Set semantics make a repeated add or remove harmless, but when publishing, the listener
     * still reports ADD or REMOVE even if the state did not change.
     */
    private fun setFixtureSelected(
        fixture2D: Fixture2D,
        select: Boolean,
        publishSelectionChange: Boolean = false
    ) {
        val operation = if (select) {
            selectedFixture2DSet.add(fixture2D)
            SelectionOperation.ADD
        } else {
            selectedFixture2DSet.remove(fixture2D)
            SelectionOperation.REMOVE
        }
        if (publishSelectionChange)
            onSelectionChangedListener?.invoke(
                operation,
                listOf(fixture2D.drawableFixture)
            )
        invalidate()
    }

    /**
     * Used for taps, so the change is published.
     */
    private fun toggleFixtureSelected(fixture2D: Fixture2D) {
        selectedFixture2DSet.contains(fixture2D).let { previouslySelected ->
            setFixtureSelected(fixture2D, !previouslySelected, true)
        }
    }

    /**
     * Public variant for callers that set the selection themselves; it is silent and ignores
     * fixtures that are not shown.
     */
    fun setFixtureSelected(drawableFixture: I2DDrawableFixture, select: Boolean) {
        findFixture(drawableFixture)?.let { fixture2D ->

            setFixtureSelected(fixture2D, select, false)

        }
    }

    /**
     * Replaces the whole selection silently, in the order of the given collection, skipping
     * fixtures that are not shown.
     */
    fun setSelectedFixtures(selectedFixtures: Collection<I2DDrawableFixture>) {
        selectedFixture2DSet.clear()
        selectedFixtures.forEach {
            setFixtureSelected(it, true)
        }
        invalidate()
    }

    /**
     * Adds only fixtures not yet selected and reports just those as ADD; the listener is called
     * even when that list is empty.
     */
    private fun ensureFixturesSelected(fixture2Ds: Collection<Fixture2D>) {
        val selected = ArrayList<Fixture2D>(fixture2Ds.size)
        fixture2Ds.forEach { fixture2D ->
            if (!selectedFixture2DSet.contains(fixture2D)) {
                selectedFixture2DSet.add(fixture2D)
                selected.add(fixture2D)
            }
        }

        onSelectionChangedListener?.invoke(
            SelectionOperation.ADD,
            selected.toDrawableFixtures()
        )
        invalidate()
    }

    /**
     * Reports SET with an empty list, meaning the whole selection is now empty.
     */
    private fun clearSelectedFixtures() {
        selectedFixture2DSet.clear()
        onSelectionChangedListener?.invoke(
            SelectionOperation.SET,
            emptyList()
        )
        invalidate()
    }

    /**
     * Member extension, so it is usable only with this view in scope; it keeps iteration order,
     * which for the selected set is selection order.
     */
    fun Collection<Fixture2D>.toDrawableFixtures(): ArrayList<I2DDrawableFixture> {
        return ArrayList<I2DDrawableFixture>().also { drawableFixtureCollection ->
            forEach { fixture2D ->
                drawableFixtureCollection.add(fixture2D.drawableFixture)
            }
        }
    }

    /**
     * The ordinal is the value of the drawing style attribute; the fraction picks where corner
     * radii fall between 0 and the half size or margin.
     */
    private enum class DrawingStyle(val roundingFraction: Float) {
        STRAIGHT(0f),
        ROUNDED(1f)
    }

    /**
     * Wraps one I2DDrawableFixture with a drawing position and angle that can differ from the
     * stored ones during drags and animations. stableRotatedArbitraryBoundsRectF is used for hit
     * testing, fitting and layout; it follows the drag but jumps straight to the target during
     * animations. drawingUnrotatedArbitraryBoundsRectF follows what is drawn on each frame.
     */
    class Fixture2D(val drawableFixture: I2DDrawableFixture) {
        companion object {

            const val LOG_TAG = "Fixture2D"

            const val ENABLE_DEBUGGING = false


            const val DEFAULT_FIXTURE_BACKGROUND_UNSELECTED_COLOUR = Color.BLACK
            const val DEFAULT_FIXTURE_BORDER_UNSELECTED_COLOUR = Color.GRAY
            const val DEFAULT_FIXTURE_BACKGROUND_SELECTED_COLOUR = Color.WHITE
            const val DEFAULT_FIXTURE_BORDER_SELECTED_COLOUR = Color.GRAY
            const val DEFAULT_BEAM_BACKGROUND_UNSELECTED_COLOUR = Color.BLACK
            const val DEFAULT_BEAM_BORDER_UNSELECTED_COLOUR = Color.GRAY
            const val DEFAULT_BEAM_BACKGROUND_SELECTED_COLOUR = Color.WHITE
            const val DEFAULT_BEAM_BORDER_SELECTED_COLOUR = Color.GRAY

            const val DEFAULT_ROUNDING_FRACTION = 0f
            const val DEFAULT_MULTI_BEAM_BORDER_PADDING_PROPORTION = 0f

            /**
             * In multi-beam fixtures, beams are drawn at this share of their half size, leaving
             * gaps between neighbours; a half size of 50 is drawn as 42.
             */
            const val BEAM_DRAWING_SIZE_PROPORTION = 0.84f

            const val DEFAULT_SINGLE_BEAM_HALF_SIZE = 50f

            const val DEFAULT_MULTI_BEAM_HALF_SIZE = 50f

            /**
             * These defaults are read when a Fixture2D is constructed, so later changes only
             * affect wrappers built afterwards.
             */
            var defaultRoundingFraction = DEFAULT_ROUNDING_FRACTION

            var defaultMultiBeamBorderPaddingProportion =
                DEFAULT_MULTI_BEAM_BORDER_PADDING_PROPORTION


            var singleBeamArbitraryHalfSize = DEFAULT_SINGLE_BEAM_HALF_SIZE

            var multiBeamArbitraryHalfSize = DEFAULT_MULTI_BEAM_HALF_SIZE

            /**
             * One mapping shared by every Fixture2D and every view; the view's gestures and fit
             * methods change it in place.
             */
            var arbitraryToViewMapping = ArbitraryToViewMapping()

            val fixtureBackgroundUnselectedPaint = Paint().apply {
                color = DEFAULT_FIXTURE_BACKGROUND_UNSELECTED_COLOUR
                style = Paint.Style.FILL
                isAntiAlias = true
            }

            val fixtureBorderUnselectedPaint = Paint().apply {
                color = DEFAULT_FIXTURE_BORDER_UNSELECTED_COLOUR
                style = Paint.Style.STROKE
                isAntiAlias = true
            }

            val fixtureBackgroundSelectedPaint = Paint().apply {
                color = DEFAULT_FIXTURE_BACKGROUND_SELECTED_COLOUR
                style = Paint.Style.FILL
                isAntiAlias = true
            }

            val fixtureBorderSelectedPaint = Paint().apply {
                color = DEFAULT_FIXTURE_BORDER_SELECTED_COLOUR
                style = Paint.Style.STROKE
                isAntiAlias = true
            }

            val beamBackgroundUnselectedPaint = Paint().apply {
                color = DEFAULT_BEAM_BACKGROUND_UNSELECTED_COLOUR
                style = Paint.Style.FILL
                isAntiAlias = true
            }

            val beamBorderUnselectedPaint = Paint().apply {
                color = DEFAULT_BEAM_BORDER_UNSELECTED_COLOUR
                style = Paint.Style.STROKE
                isAntiAlias = true
            }

            val beamBackgroundSelectedPaint = Paint().apply {
                color = DEFAULT_BEAM_BACKGROUND_SELECTED_COLOUR
                style = Paint.Style.FILL
                isAntiAlias = true
            }

            val beamBorderSelectedPaint = Paint().apply {
                color = DEFAULT_BEAM_BORDER_SELECTED_COLOUR
                style = Paint.Style.STROKE
                isAntiAlias = true
            }


        }

        private val drawableBeams: Collection<I2DDrawableFixture.I2DDrawableBeam>

        /**
         * Copied from the companion default at construction time.
         */
        private var roundingFraction = defaultRoundingFraction

        private var fixtureArbitraryRoundRectRadius: Float = 0f

        private var beamArbitraryRoundRectRadius: Float = 0f

        private var multiBeamBorderPaddingProportion = defaultMultiBeamBorderPaddingProportion

        /**
         * Axis-aligned bounds of the rotated fixture in arbitrary units, including margins;
         * calculateFullGeometry writes it in place.
         */
        val stableRotatedArbitraryBoundsRectF = RectF()

        /**
         * During a rotation animation the drawing angle runs between the initial and final values
         * while the fixture already stores the final one.
         */
        private var drawingAnticlockwiseRotationDegrees = drawableFixture.anticlockwiseRotationDegrees
        private var animationInitialAnticlockwiseDegrees = drawableFixture.anticlockwiseRotationDegrees
        private var animationFinalAnticlockwiseDegrees = drawableFixture.anticlockwiseRotationDegrees

        /**
         * Position used for drawing; it changes during drags and movement animations before or
         * after the fixture's stored position is updated.
         */
        private var drawingArbitraryPositionF = drawableFixture.arbitraryCenterPositionF
        /**
         * Separate copies, so the start and end of a movement animation do not change as the
         * drawing position moves.
         */
        private val animationInitialArbitraryPositionF = drawingArbitraryPositionF.duplicate()
        private val animationFinalArbitraryPositionF = drawingArbitraryPositionF.duplicate()

        /**
         * Rectangle drawn for the fixture before the canvas rotation is applied.
         */
        private val drawingUnrotatedArbitraryBoundsRectF = RectF()

        private val beamArbitraryHalfSize: Float

        private val beamArbitraryDrawingHalfSize: Float

        private val fixtureArbitraryMarginSize: Float

        /**
         * Bounds of the beam layout in the fixture's own coordinates; beams are placed relative to
         * its centre.
         */
        private val internalBoundsRectF: RectF

        /**
         * Sizes depend on the beam count. For a multi-beam fixture with a half size of 50 and a
         * padding of 0.2, the drawing half size is 42 and the margin 60. A single beam uses 50 for
         * all three. The margin minus the half size (10 or 0) is the extra padding passed to
         * calculateFullGeometry.
         */
        init {
            drawableBeams = drawableFixture.beams

            if (drawableBeams.size > 1) {
                beamArbitraryHalfSize = multiBeamArbitraryHalfSize
                beamArbitraryDrawingHalfSize = multiBeamArbitraryHalfSize * BEAM_DRAWING_SIZE_PROPORTION
                fixtureArbitraryMarginSize = beamArbitraryHalfSize * (1f + multiBeamBorderPaddingProportion)
            } else {
                beamArbitraryHalfSize = singleBeamArbitraryHalfSize
                beamArbitraryDrawingHalfSize = singleBeamArbitraryHalfSize
                fixtureArbitraryMarginSize = singleBeamArbitraryHalfSize
            }

            // Must run after the sizes above are assigned, since both radii derive from them.
            onShapeChanged()

            internalBoundsRectF = drawableFixture.measureInternalGeometry(
                singleBeamArbitraryHalfSize,
                multiBeamArbitraryHalfSize
            )

            drawableFixture.calculateFullGeometry(
                internalBoundsRectF, drawableFixture.arbitraryCenterPositionF,
                fixtureArbitraryMarginSize - beamArbitraryHalfSize,
                drawingUnrotatedArbitraryBoundsRectF, stableRotatedArbitraryBoundsRectF
            )
        }

        /**
         * Corner radii scale with the rounding fraction, from 0 up to the beam drawing half size
         * and to the fixture margin.
         */
        private fun onShapeChanged() {
            beamArbitraryRoundRectRadius = interpolateClamped(
                roundingFraction, 0f,
                beamArbitraryDrawingHalfSize
            )

            fixtureArbitraryRoundRectRadius = interpolateClamped(
                roundingFraction, 0f,
                fixtureArbitraryMarginSize
            )
        }

        /**
         * Shifts the drawing position and recomputes both bounds from it, so hit testing and
         * rubber-band tests follow the drag; the fixture's stored position is untouched until
         * onMoveEnd.
         */
        fun onMove(arbitraryMoveX: Float, arbitraryMoveY: Float) {
            drawingArbitraryPositionF.x += arbitraryMoveX
            drawingArbitraryPositionF.y += arbitraryMoveY

            drawableFixture.calculateFullGeometry(
                internalBoundsRectF, drawingArbitraryPositionF,
                fixtureArbitraryMarginSize - beamArbitraryHalfSize,
                drawingUnrotatedArbitraryBoundsRectF, stableRotatedArbitraryBoundsRectF
            )

        }

        fun onMoveStart() {

        }

        /**
         * Commits the dragged position to the fixture and recomputes the bounds from the stored
         * values.
         */
        fun onMoveEnd() {
            drawableFixture.arbitraryCenterPositionF = drawingArbitraryPositionF

            drawableFixture.calculateFullGeometry(
                internalBoundsRectF, drawableFixture.arbitraryCenterPositionF,
                fixtureArbitraryMarginSize - beamArbitraryHalfSize,
                drawingUnrotatedArbitraryBoundsRectF, stableRotatedArbitraryBoundsRectF
            )
        }

        /**
         * Maps the stable arbitrary bounds to view pixels with the shared mapping; pass a buffer
         * to avoid allocating.
         */
        fun getRotatedViewBounds(targetViewBoundsRectF: RectF = RectF()): RectF {
            arbitraryToViewMapping.viewBoundsFromArbitrary(
                stableRotatedArbitraryBoundsRectF,
                targetViewBoundsRectF
            )
            return targetViewBoundsRectF
        }

        /**
         * Draws the unrotated shapes inside a canvas rotation about the fixture's view centre.
         * Layer order is fixture fill, then each beam's fill and border, then the fixture border
         * on top.
         */
        fun onDraw(canvas: Canvas, isSelected: Boolean) {

            RectF().let { unrotatedViewBoundsRectF ->

                arbitraryToViewMapping.viewBoundsFromArbitrary(
                    drawingUnrotatedArbitraryBoundsRectF,
                    unrotatedViewBoundsRectF
                )

                if (drawingAnticlockwiseRotationDegrees != 0) {
                    // save is called only for a non-zero angle, and restore below checks the same
                    // value, so the two stay paired.
                    canvas.save()
                    canvas.rotate(
                        drawingAnticlockwiseRotationDegrees.toFloat(),
                        unrotatedViewBoundsRectF.centerX(),
                        unrotatedViewBoundsRectF.centerY()
                    )
                }

                RectF().let { beamViewBoundsRectF ->
                    PointF().let { bufferPositionPointF ->


                        val fixtureViewRoundRectRadius =
                            arbitraryToViewMapping.viewDimensionFromArbitrary(
                                interpolateClamped(
                                    roundingFraction, 0f,
                                    fixtureArbitraryRoundRectRadius
                                )
                            )
                        val viewBeamRoundRectRadius =
                            arbitraryToViewMapping.viewDimensionFromArbitrary(
                                interpolateClamped(
                                    roundingFraction, 0f,
                                    beamArbitraryRoundRectRadius
                                )
                            )
                        canvas.drawRoundRect(
                            unrotatedViewBoundsRectF, fixtureViewRoundRectRadius, fixtureViewRoundRectRadius,
                            if (isSelected) fixtureBackgroundSelectedPaint else fixtureBackgroundUnselectedPaint
                        )

                        // a fixture without beams is drawn with a single placeholder beam
                        val fixtureDrawableBeams = drawableFixture.beams.let { beams ->
                            if (beams.isEmpty()) {
                                listOf(object : I2DDrawableFixture.I2DDrawableBeam {
                                    override fun getInternalPositionF(targetPositionF: PointF): PointF {
                                        targetPositionF.set(0f, 0f)
                                        return targetPositionF
                                    }
                                })
                            } else {
                                beams
                            }

                        }

                        for (drawableBeam in fixtureDrawableBeams) {

                            drawableBeam.getInternalPositionF(bufferPositionPointF)

                            // Beam centre is the drawing position minus the internal centre plus
                            // the beam's internal position: (300,200) - (50,0) + (100,0) =
                            // (350,200).
                            val beamCenterArbitraryX =
                                drawingArbitraryPositionF.x - internalBoundsRectF.centerX() + bufferPositionPointF.x
                            val beamCenterArbitraryY =
                                drawingArbitraryPositionF.y - internalBoundsRectF.centerY() + bufferPositionPointF.y

                            // A square reaching the drawing half size on each side of the beam
                            // centre, mapped to view pixels.
                            arbitraryToViewMapping.viewBoundsFromArbitrary(
                                beamCenterArbitraryX - beamArbitraryDrawingHalfSize,
                                beamCenterArbitraryY - beamArbitraryDrawingHalfSize,
                                beamCenterArbitraryX + beamArbitraryDrawingHalfSize,
                                beamCenterArbitraryY + beamArbitraryDrawingHalfSize,
                                beamViewBoundsRectF
                            )

                            canvas.drawRoundRect(
                                beamViewBoundsRectF, viewBeamRoundRectRadius, viewBeamRoundRectRadius,
                                if (isSelected) beamBackgroundSelectedPaint else beamBackgroundUnselectedPaint
                            )

                            canvas.drawRoundRect(
                                beamViewBoundsRectF, viewBeamRoundRectRadius, viewBeamRoundRectRadius,
                                if (isSelected) beamBorderSelectedPaint else beamBorderUnselectedPaint
                            )
                        }


                        canvas.drawRoundRect(
                            unrotatedViewBoundsRectF, fixtureViewRoundRectRadius, fixtureViewRoundRectRadius,
                            if (isSelected) fixtureBorderSelectedPaint else fixtureBorderUnselectedPaint
                        )
                    }
                }

                if (drawingAnticlockwiseRotationDegrees != 0) {
                    canvas.restore()
                }
            }

        }

        /**
         * Stores the new rotation in the fixture and recomputes its bounds at once, so hit testing
         * and fitting use the final pose. The drawing angle is reset to the old value, and the
         * animation is set to run from the old rotation to the unwrapped sum.
         */
        fun prepareRotationByAnimation(
            anticlockwiseRotationDegrees: Int,
        ) {
            val previousAnticlockwiseRotationDegrees = drawableFixture.anticlockwiseRotationDegrees
            val newAnticlockwiseRotationDegrees =
                anticlockwiseRotationDegrees + previousAnticlockwiseRotationDegrees

            wrapToPositiveDegrees(newAnticlockwiseRotationDegrees).let { wrappedNewRotation ->
                drawableFixture.anticlockwiseRotationDegrees = wrappedNewRotation
            }
            drawableFixture.calculateFullGeometry(
                internalBoundsRectF, drawableFixture.arbitraryCenterPositionF,
                fixtureArbitraryMarginSize - beamArbitraryHalfSize,
                drawingUnrotatedArbitraryBoundsRectF, stableRotatedArbitraryBoundsRectF
            )
            animationInitialAnticlockwiseDegrees = previousAnticlockwiseRotationDegrees
            animationFinalAnticlockwiseDegrees = newAnticlockwiseRotationDegrees
            drawingAnticlockwiseRotationDegrees = previousAnticlockwiseRotationDegrees
        }



        /**
         * Interpolates between the unwrapped start and end angles, then wraps the result before it
         * is used for drawing.
         */
        fun onRotationAnimation(fraction: Float) {
            val interpolatedRotationDegrees =
                interpolateClamped(
                    fraction,
                    animationInitialAnticlockwiseDegrees,
                    animationFinalAnticlockwiseDegrees
                )

            drawingAnticlockwiseRotationDegrees =
                wrapToPositiveDegrees(interpolatedRotationDegrees)

        }

        /**
         * Copies the fixture's stored position as the start, stores the target as both the
         * animation end and the fixture's new position, and recomputes full geometry, so the
         * stable bounds are final before any frame runs.
         */
        fun prepareMovementAnimation(
            finalPositionX: Float, finalPositionY: Float
        ) {
            drawableFixture.getArbitraryCenterPositionF(animationInitialArbitraryPositionF)
            animationFinalArbitraryPositionF.set(finalPositionX, finalPositionY)
            drawableFixture.setArbitraryCenterPositionF(finalPositionX, finalPositionY)
            drawableFixture.calculateFullGeometry(
                internalBoundsRectF, drawableFixture.arbitraryCenterPositionF,
                fixtureArbitraryMarginSize - beamArbitraryHalfSize,
                drawingUnrotatedArbitraryBoundsRectF, stableRotatedArbitraryBoundsRectF
            )
        }

        fun prepareMovementAnimation(
            finalPositionPointF: PointF
        ) {
            prepareMovementAnimation(finalPositionPointF.x, finalPositionPointF.y)
        }

        /**
         * Only the unrotated drawing bounds follow each frame; the stable bounds stay at the final
         * position throughout.
         */
        fun onMovementAnimation(fraction: Float) {
            drawingArbitraryPositionF.set(
                interpolateClamped(
                    fraction,
                    animationInitialArbitraryPositionF.x,
                    animationFinalArbitraryPositionF.x
                ),
                interpolateClamped(
                    fraction,
                    animationInitialArbitraryPositionF.y,
                    animationFinalArbitraryPositionF.y
                )
            )

            drawableFixture.calculateUnrotatedGeometry(
                internalBoundsRectF, drawingArbitraryPositionF,
                fixtureArbitraryMarginSize - beamArbitraryHalfSize,
                drawingUnrotatedArbitraryBoundsRectF
            )

        }
    }


}

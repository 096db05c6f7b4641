package com.gartaro.mobileappkit.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.view.MotionEvent
import com.gartaro.mobileappkit.extensions.clampInUnitInterval
import com.gartaro.mobileappkit.utils.MathsUtils

/**
 * Класс, представляющий собой задний фон слайдера и сам слайдер (ползунок).
 * Имеет интерфейс, аналогичный интерфейсу [Pointer], т. к. этот класс делегирует логику по управлению
 * слайдером своему полю [pointer].
 */
class VerticalSlider {
    companion object {
        const val LOG_TAG = "VerticalSlider"
    }

    /**
     * подписчик события изменения значения регулировки.
     * Параметр [Float] - долевое [0;1] положение ползунка регулировок [pointer].
     */
    var onFractionChangedListener: ((Float)->Unit)? = null

    /**
     * доля [0;1] от полной высоты трека (дорожки) контрола, в которой расположен регулировочный ползунок
     */
    var proportion: Float = 0f
        private set

    private var xPosition = 0f
    private var yTop = 0f
    private var yBottom = 0f
    private val trackBackgroundPaint = Paint().apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        isAntiAlias = true
    }

    private val trackBelowPaint = Paint().apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        isAntiAlias = true
    }

    private val trackAbovePaint = Paint().apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        isAntiAlias = true
    }

    private val pointer = Pointer().apply {
        onPointerMovedListener = {x, y -> onPointerMoved(x, y)}
    }

    fun onDraw(canvas: Canvas) {
        // сначала фон всего трека, затем его части ниже и выше ползунка
        canvas.drawLine(xPosition, yTop, xPosition, yBottom, trackBackgroundPaint)
        canvas.drawLine(xPosition, yBottom, xPosition, pointer.y + 1, trackBelowPaint)
        canvas.drawLine(xPosition, pointer.y + 1, xPosition, yTop, trackAbovePaint)
        pointer.onDraw(canvas)
    }

    fun onTouchEvent(event: MotionEvent) {
        pointer.onTouchEvent(event)
    }

    fun setPointerDrawer(pointerDrawer: Pointer.IPointerDrawer?) {
        pointer.pointerDrawer = pointerDrawer
    }
    fun setColours(
        trackBackgroundARGB: Int? = null,
        trackBelowARGB: Int? = null,
        trackAboveARGB: Int? = null,
    )
    {
        // A null argument leaves that paint's current colour unchanged.
        trackBackgroundARGB?.let {
            trackBackgroundPaint.color = trackBackgroundARGB
        }
        trackBelowARGB?.let {
            trackBelowPaint.color = trackBelowARGB
        }
        trackAboveARGB?.let {
            trackAbovePaint.color = trackAboveARGB
        }
    }

    /**
     * Задаёт геометрию и размеры трека и ползунка. Удобно вызывать в onSizeChanged().
     */
    fun setGeometry(
        xPosition: Float,
        yTop: Float,
        yBottom: Float,
        trackBackgroundWidth: Float,
        trackBelowWidth: Float,
        trackAboveWidth: Float,
    ) {
        this.xPosition = xPosition
        this.yTop = yTop
        this.yBottom = yBottom
        trackBackgroundPaint.strokeWidth = trackBackgroundWidth
        trackBelowPaint.strokeWidth = trackBelowWidth
        trackAbovePaint.strokeWidth = trackAboveWidth
        // Left and right bounds are both xPosition, so the pointer's bounds have zero width and
        // lie on the track line.
        pointer.setRectangleBounds(xPosition, yTop, xPosition, yBottom)
        // Puts the pointer back at the stored proportion after a geometry change: 0 is yBottom, 1
        // is yTop. Example: yTop = 100, yBottom = 500, proportion 0.25 gives y = 500 - 400 * 0.25
        // = 400.
        pointer.setPosition(xPosition, (yBottom - (yBottom - yTop) * proportion))
    }

    /**
     * Устанавливает положение регулировочного ползунка относительно размера направляющей [proportion].
     * Если [proportion] выходит за пределы единичного интервала [0;1], [proportion] "обрезается" диапазоном [0;1].
     *
     * [publishChanges] определяет, нужно ли оповестить подписчиков [onFractionChangedListener] об изменении.
     * Если флаг равен false - подписчики не оповещаются.
     */
    fun setProportion(
        proportion: Float,
        publishChanges: Boolean = true) {
        // Clamping before interpolating keeps the pointer between yTop and yBottom, and the
        // listener always gets a value in [0;1]. Example: 1.3 becomes 1, so y = yTop.
        val clampedFraction = proportion.clampInUnitInterval()
        val y = MathsUtils.interpolateUnclamped(0f, 1f, clampedFraction, yBottom, yTop)
        pointer.setPosition(xPosition, y)
        // Stores the clamped value, not the argument, so proportion never leaves [0;1].
        this.proportion = clampedFraction
        if (publishChanges) {
            onFractionChangedListener?.invoke(clampedFraction)
        }
    }

    /**
     * Обработчик события 'перемещение ползунка'.
     * @param x - горизонтальная координата ползунка
     * @param y - вертикальная координата ползунка
     */
    private fun onPointerMoved(x: Float, y: Float) {
        // A drag recomputes proportion, re-places the pointer and, as in HorizontalSlider, tells
        // onFractionChangedListener.
        setProportion(MathsUtils.calculateProportionUnclamped(yBottom, yTop, y).clampInUnitInterval())
    }
}

package com.gartaro.mobileappkit.widget

import android.graphics.Point
import android.view.View
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

/**
 * Функции-помощники, позволяющие позиционировать одно View относительно другого.
 */
object ViewPlacementHelper {
    const val LOG_TAG = "ViewPlacementHelper"

    /**
     * Вычисляет положение левого верхнего угла размещаемого View в его родительском контейнере так,
     * чтобы оно позиционировалось относительно якорной точки согласно флагу [placement].
     * Результат ограничивается так, чтобы размещаемое View по возможности целиком находилось внутри контейнера.
     * @param screenAnchorPointTop - вертикальная координата точки привязки, от которой расчитывается
     * позиция размещаемого View.
     * @param screenAnchorPointLeft - горизонтальная координата точки привязки.
     * Координаты точки привязки и контейнера должны быть заданы в одной и той же системе координат.
     * @param screenContainerTop - вертикальная координата верхнего края родительского контейнерного View.
     * @param screenContainerLeft - горизонтальная координата левого края родительского контейнерного View.
     * @param containerWidth - ширина контейнера в пикселах
     * @param containerHeight - высота контейнера в пикселах
     * @param placedViewWidth - ширина размещаемого View в пикселах
     * @param placedViewHeight - высота размещаемого View в пикселах
     *
     * @return - позиция размещаемого View во внутренних координатах своего родительского контейнера
     */
    fun getContainerInternalLeftTop(
        placedViewWidth: Int,
        placedViewHeight: Int,
        screenAnchorPointLeft: Int,
        screenAnchorPointTop: Int,
        placement: Placement,
        // расстояние от левого края экрана в пикселах
        screenContainerLeft: Int,
        // расстояние от верхнего края экрана в пикселах
        screenContainerTop: Int,
        containerWidth: Int,
        containerHeight: Int,
    ): Point {
        var anchorPointLeft = screenAnchorPointLeft
        var anchorPointTop = screenAnchorPointTop

        // shr 1 halves and rounds down. Example: width 101 gives 50, so with the anchor at 200 the
        // view spans 150..250 and the anchor falls on its middle pixel.
        val halfPlacedViewWidth = placedViewWidth shr 1
        val halfPlacedViewHeight = placedViewHeight shr 1

        // The clamp below turns the window position into container coordinates. coerceAtLeast(0)
        // keeps the upper bound from going negative, because coerceIn throws when max < min.
        // Example: container 300, view 100 gives range 0..200, so -20 becomes 0 and 250 becomes
        // 200. A view 400 wide gets range 0..0 and is pinned to the left edge.
        when(placement.horizontally) {
            Placement.Horizontally.TO_LEFT -> {
                anchorPointLeft -= placedViewWidth // устанавливаем экранную координату левого края так,
                // чтобы размещаемое View было целиком слева от точки привязки
            }

            Placement.Horizontally.CENTERED -> {
                anchorPointLeft -= halfPlacedViewWidth // устанавливаем экранную координату левого края так,
                // чтобы размещаемое View было отцентрировано по точке привязки
            }

            Placement.Horizontally.TO_RIGHT -> Unit // левый край совпадает с точкой привязки
        }

        // переводим в координаты контейнера и не даём размещаемому View
        // выйти за левую и правую границы контейнера
        val internalLeft = (anchorPointLeft - screenContainerLeft)
            .coerceIn(0, (containerWidth - placedViewWidth).coerceAtLeast(0))

        when(placement.vertically) {
            Placement.Vertically.ABOVE -> {
                // ABOVE puts the view's bottom edge on the anchor. BELOW leaves its top edge on
                // the anchor.
                anchorPointTop -= placedViewHeight
            }

            Placement.Vertically.CENTERED -> {
                anchorPointTop -= halfPlacedViewHeight
            }

            Placement.Vertically.BELOW -> Unit
        }

        // Same clamp as horizontally. If the view is taller than the container, or the container
        // height is still 0 before layout, the result is 0.
        val internalTop = (anchorPointTop - screenContainerTop)
            .coerceIn(0, (containerHeight - placedViewHeight).coerceAtLeast(0))

        return Point(internalLeft, internalTop)
    }

    /**
     * Вычисляет положение левого верхнего угла размещаемого View в [containerView]
     * @param [placedViewWidth] - ширина размещаемого View
     * @param [placedViewHeight] - высота размещаемого View
     * @param [anchorView] - [View], относительно которого производится позиционирование.
     * @param [anchorViewInternalPlacement] - положение якорной точки в пределах [anchorView]
     * @param [anchorViewExternalPlacement] - способ размещения View относительно якорной точки
     * @param [containerView] - контейнерное View для размещаемого View. Прямоугольная область расположения
     * размещаемого View будет по возможности целиком находиться внутри границ контейнерного View.
     */
    fun getContainerInternalLeftTop(
        placedViewWidth: Int,
        placedViewHeight: Int,
        anchorView: View,
        // положение якорной точки в пределах anchorView с учётом alignment
        anchorViewInternalPlacement: Placement,
        // управляет тем, как будет позиционирование относительно anchorView в целом
        anchorViewExternalPlacement: Placement,
        containerView: View,
    ): Point {
        // The result is added to anchorView's window location, so it is used as an offset inside
        // anchorView.
        val anchorPosition = anchorViewInternalPlacement.getInternalPosition(anchorView)

        val anchorViewLocation = intArrayOf(0, 0)
        // Anchor and container are both measured with getLocationInWindow. The "screen" parameters
        // therefore get window coordinates, which works because both share one frame.
        anchorView.getLocationInWindow(anchorViewLocation)

        val containerWidth = containerView.width
        val containerHeight = containerView.height

        val containerViewLocation = intArrayOf(0, 0)
        containerView.getLocationInWindow(containerViewLocation)

        return getContainerInternalLeftTop(
            placedViewWidth = placedViewWidth,
            placedViewHeight = placedViewHeight,
            screenAnchorPointLeft = anchorViewLocation[0] + anchorPosition.x,
            screenAnchorPointTop = anchorViewLocation[1] + anchorPosition.y,
            placement = anchorViewExternalPlacement,
            screenContainerLeft = containerViewLocation[0],
            screenContainerTop = containerViewLocation[1],
            containerWidth = containerWidth,
            containerHeight = containerHeight,
        )
    }

    /**
     * Метод-обёртка над [getContainerInternalLeftTop]. Размеры берутся из [placedView], а
     * [anchorViewPlacement] используется и как положение якорной точки в [anchorView],
     * и как способ размещения [placedView] относительно этой точки.
     */
    fun getContainerInternalLeftTop(
        placedView: View,
        anchorView: View,
        anchorViewPlacement: Placement,
        containerView: View,
    ): Point {
        // One Placement is used both to pick the anchor point inside anchorView and to place the
        // view around that point.
        return getContainerInternalLeftTop(
            placedViewWidth = placedView.width,
            placedViewHeight = placedView.height,
            anchorView = anchorView,
            anchorViewInternalPlacement = anchorViewPlacement,
            anchorViewExternalPlacement = anchorViewPlacement,
            containerView = containerView,
        )

    }
}

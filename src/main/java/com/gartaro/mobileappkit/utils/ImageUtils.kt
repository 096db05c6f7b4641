/*
 * Computes scale factors and output sizes for fitting an image inside a target box, or for scaling
 * it to fill the box for cropping, keeping its aspect ratio. The fit functions use the smaller of
 * the two axis scale factors and the fill function uses the larger one.
 */
package com.gartaro.mobileappkit.utils

import kotlin.math.min
import kotlin.math.roundToInt

object ImageUtils {

    const val LOG_TAG = "ImageUtils"

    /**
     * The smaller ratio keeps both sides within the target. For example, 200x100 into 100x100
     * gives min(0.5, 1.0) = 0.5.
     */
    fun getFitInsideScaleFactor(imageWidth: Float, imageHeight: Float, targetWidth: Float, targetHeight: Float): Float {
        return min(targetWidth / imageWidth, targetHeight / imageHeight)
    }

    fun getFitInsideScaleFactor(imageWidth: Float, imageHeight: Float, targetSize: Float): Float {
        return getFitInsideScaleFactor(imageWidth, imageHeight, targetSize, targetSize)
    }

    fun getFitInsideDimensions(imageWidth: Int, imageHeight: Int, targetWidth: Int, targetHeight: Int): Pair<Int, Int> {
        val verticalScaleFactor = targetHeight / imageHeight.toFloat()
        val horizontalScaleFactor = targetWidth / imageWidth.toFloat()
        // For 200x100 into 100x100 the horizontal factor is 0.5 and the vertical factor is 1.0.
        // Width is pinned to 100 and height becomes 50; toInt truncates any fraction.
        return if (verticalScaleFactor >= horizontalScaleFactor) {
            Pair(targetWidth, (imageHeight.toFloat() * horizontalScaleFactor).toInt())
        } else {
            Pair((imageWidth.toFloat() * verticalScaleFactor).toInt(), targetHeight)
        }
    }

    fun getFillCropDimensions(imageWidth: Int, imageHeight: Int, targetWidth: Int, targetHeight: Int): Pair<Int, Int> {
        val verticalScaleFactor = targetHeight / imageHeight.toFloat()
        val horizontalScaleFactor = targetWidth / imageWidth.toFloat()
        // Fill takes the larger factor and rounds. For 200x100 into 100x100 this gives (200, 100):
        // height matches the target and width overflows, ready for cropping.
        return if (verticalScaleFactor <= horizontalScaleFactor) {
            Pair(targetWidth, (imageHeight.toFloat() * horizontalScaleFactor).roundToInt())
        } else {
            Pair((imageWidth.toFloat() * verticalScaleFactor).roundToInt(), targetHeight)
        }
    }

}

package com.gartaro.mobileappkit.extensions

import android.graphics.Bitmap
import android.graphics.Canvas
import com.gartaro.mobileappkit.utils.ImageUtils

const val BITMAP_EXTENSIONS_LOG_TAG = "BitmapExtensions"

/**
 * Calculates the dimensions that a bitmap should be scaled to in order to fit inside a given target size. The original bitmap's aspect ratio will be retained.
 * @param targetWidth the target maximum width the bitmap can be scaled to
 * @param targetHeight the target maximum height the bitmap can be scaled to
 * @return Pair<Int, Int> containing the calculated new width and height respectively that will fit the image inside the given target dimensions while retaining the original aspect ratio of the bitmap.
 * @see com.gartaro.mobileappkit.utils.ImageUtils.getFillCropDimensions
 * @see com.gartaro.mobileappkit.utils.ImageUtils.getFitInsideDimensions
 */
fun Bitmap.getFitInsideDimensions(targetWidth: Int, targetHeight: Int): Pair<Int, Int> =
    ImageUtils.getFitInsideDimensions(
        width,
        height,
        targetWidth,
        targetHeight
    )

/**
 * Calculates the dimensions that a bitmap should be scaled to in order to completely fill a given target size. The original bitmap's aspect ratio will be retained.
 * @param targetWidth the target maximum width the bitmap can be scaled to
 * @param targetHeight the target maximum height the bitmap can be scaled to
 * @return Pair<Int, Int> containing the calculated new width and height respectively that will fill the image to the given target dimensions while retaining the original aspect ratio of the bitmap.
 * @see com.gartaro.mobileappkit.utils.ImageUtils.getFitInsideDimensions
 */
fun Bitmap.getFillCropDimensions(targetWidth: Int, targetHeight: Int): Pair<Int, Int> =
    ImageUtils.getFillCropDimensions(
        width,
        height,
        targetWidth,
        targetHeight
    )

/**
 * Creates a new image from a given image bitmap that is scaled proportionally to fit inside the target disimensions.
 * i.e. at least one edge will touch the corresponding flush edge of the bitmap.
 * The new image will have transparent borders - it will not be filled to match the target dimensions exactly.
 * If either the source or target dimensions are too small (less than 1 pixel), then this will return null.
 */
fun Bitmap?.toTargetFitInsideBitmap(targetWidth: Int, targetHeight: Int): Bitmap? {

    // Returning early also avoids createBitmap, which rejects zero or negative dimensions.
    if (this == null || targetWidth < 1 || targetHeight < 1) return null

    val (widthToFitTo, heightToFitTo) = getFitInsideDimensions(targetWidth, targetHeight)
    val bitmapToFitInside = Bitmap.createScaledBitmap(this, widthToFitTo, heightToFitTo, true)
    // A new ARGB_8888 bitmap starts fully transparent, and that is what forms the borders.
    val bitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)

    // Use the canvas to draw the scaled bitmap centred in it - the bitmap is going to either be
    // capped by the height or width, so we can just make sure that it's div 2 off the unclaimant
    // axis...
    val halfTargetWidth = targetWidth / 2
    val halfTargetHeight = targetHeight / 2
    val halfWidthToFitTo = widthToFitTo / 2
    // Halving with integer division puts any odd pixel at the bottom or right. For example, 75
    // high in 100 gives y = 50 - 37 = 13, leaving 13 pixels above and 12 below.
    val halfHeightToFitTo = heightToFitTo / 2

    canvas.drawBitmap(
        bitmapToFitInside,
        (halfTargetWidth - halfWidthToFitTo).toFloat(),
        (halfTargetHeight - halfHeightToFitTo).toFloat(),
        null
    )

    return bitmap

}

/**
 * Creates a new image from the current image that is scaled proportionally to fill-cropped to the target disimensions.
 * i.e. at least one edge will touch the corresponding flush edge of the bitmap and at least 1 edge will be cropped.
 * The new image will have no transparent borders - it will be filled completely to match the target dimensions exactly.
 * If either the source or target dimensions are too small (less than 1 pixel), then this will return null.
 */
fun Bitmap?.toTargetFillCropBitmap(targetWidth: Int, targetHeight: Int): Bitmap? {

    if (this == null || targetWidth < 1 || targetHeight < 1) return null

    // createBitmap throws unless the crop window lies inside the scaled bitmap, so these
    // dimensions must be at least the target size. For example, 150x100 filled to a 100x100 target
    // gives x = 75 - 50 = 25, trimming 25 pixels from each side.
    val (widthToFillTo, heightToFillTo) = getFillCropDimensions(targetWidth, targetHeight)
    val bitmapToFillTo = Bitmap.createScaledBitmap(this, widthToFillTo, heightToFillTo, true)

    // Use the createdBitmap() function of the Bitmap class to make sure that excess pixels from the
    // scaled bitmap are cropped away (as much from opposite edges as possible)...
    val halfTargetWidth = targetWidth / 2
    val halfTargetHeight = targetHeight / 2
    val halfWidthToFillTo = widthToFillTo / 2
    val halfHeightToFillTo = heightToFillTo / 2

    return Bitmap.createBitmap(
        bitmapToFillTo,
        (halfWidthToFillTo - halfTargetWidth),
        (halfHeightToFillTo - halfTargetHeight),
        targetWidth,
        targetHeight
    )

}

/**
 * Crops a bitmap to remove any transparent borders that may have existed.
 */
fun Bitmap.cropAwayTransparentBorder() : Bitmap {

    // The pixels are packed ARGB ints in row-major order, so pixel (x, y) sits at y * width + x.
    val pixels = IntArray(width * height)
    getPixels(pixels, 0, width, 0, 0, width, height)

    fun columnHasContent(x: Int): Boolean {
        for (y in 0 until height) {
            // -0x1000000 is the alpha mask 0xFF000000. Any pixel with nonzero alpha counts as
            // content.
            if (pixels[y * width + x] and -0x1000000 != 0) {
                return true
            }
        }
        return false
    }

    fun rowHasContent(y: Int): Boolean {
        for (x in 0 until width) {
            if (pixels[y * width + x] and -0x1000000 != 0) {
                return true
            }
        }
        return false
    }

    // Find the left, top, right and bottom boundaries that contain any actual content
    // Make sure that any are defaulted to the bitmap limits (left/top of 0, right/bottom of max edge dims)
    val left = (0 until width).firstOrNull(::columnHasContent) ?: 0
    val top = (0 until height).firstOrNull(::rowHasContent) ?: 0
    val right = (width - 1 downTo 0).firstOrNull(::columnHasContent) ?: width - 1
    // A fully transparent bitmap finds no content, so the defaults give its full bounds and it is
    // returned uncropped.
    val bottom = (height - 1 downTo 0).firstOrNull(::rowHasContent) ?: height - 1

    // If the calculated bounds are somehow malformed (e.g. right < left), then just return an empty
    // width and height bitmap...
    if (right < left || bottom < top) {
        return Bitmap.createBitmap(0, 0, Bitmap.Config.ARGB_8888)
    }

    // Otherwise just crop the bitmap using the known calculated (inclusive) bounds...
    return Bitmap.createBitmap(this, left, top, right - left + 1, bottom - top + 1)

}

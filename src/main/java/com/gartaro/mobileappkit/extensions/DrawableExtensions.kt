package com.gartaro.mobileappkit.extensions

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

import com.gartaro.mobileappkit.utils.ImageUtils

/** Tag for logging within this file and the Kotlin classes it extends. */
const val DRAWABLE_EXTENSIONS_LOG_TAG = "DrawableExtensions"

// -------------------------------------------------------------------------------------------------
//
// DRAWABLE METHODS
//
// -------------------------------------------------------------------------------------------------

/** Determine the width and height of a drawable that fits inside a bounding rectangle preserving aspect ratio. */
fun Drawable.getFitInsideDimensions(targetWidth: Int, targetHeight: Int) =
    ImageUtils.getFitInsideDimensions(this.intrinsicWidth, this.intrinsicHeight, targetWidth, targetHeight)

/** Set a drawable's bound so that it is sized and positioned to fit inside a given bounding rectangle. */
fun Drawable.setFitInsideBounds(left: Int, top: Int, right: Int, bottom: Int) {
    val dW = this.intrinsicWidth
    val dH = this.intrinsicHeight
    val bW = right - left
    val bH = bottom - top
    val (dWfit, dHfit) = ImageUtils.getFitInsideDimensions(dW, dH, bW, bH)
    // Half the leftover space goes on each side, which centres the drawable. For bounds 100x50 and
    // a fit of 50x50, extModX is 25, giving left+25 to right-25. An odd leftover such as 51
    // truncates to 25 each side, so the final width is one pixel larger than dWfit.
    val extModX = ((bW - dWfit) * 0.5f).toInt()
    val extModY = ((bH - dHfit) * 0.5f).toInt()
    this.setBounds(left + extModX, top + extModY, right - extModX, bottom - extModY)
}

/** Set a drawable's bound so that it is sized and positioned to fit inside a given bounding rectangle. */
fun Drawable.setFitInsideBounds(boundsRectF: RectF) {
    // The float edges are truncated toward zero, not rounded.
    this.setFitInsideBounds(boundsRectF.left.toInt(), boundsRectF.top.toInt(), boundsRectF.right.toInt(), boundsRectF.bottom.toInt())
}

/** Fill-crop this drawable's bitmap to the target size, or null if there is no bitmap. */
fun BitmapDrawable?.toTargetFillCropBitmap(targetWidth: Int, targetHeight: Int) = this?.bitmap?.toTargetFillCropBitmap(targetWidth, targetHeight)

/** Render this drawable to a bitmap if needed and return it with its transparent border cropped away. */
fun Drawable.cropAwayTransparentBorder(resources: Resources): BitmapDrawable =
    if (this is BitmapDrawable) BitmapDrawable(resources, this.bitmap.cropAwayTransparentBorder())
    else {
        val dW = this.intrinsicWidth
        val dH = this.intrinsicHeight
        // Drawables with no intrinsic size report a non-positive width or height, and createBitmap
        // rejects sizes below 1, so a 1-pixel side is used instead.
        val b = Bitmap.createBitmap(if (dW > 0) dW else 1, if (dH > 0) dH else 1, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(b)
        // This replaces the drawable's existing bounds, and they stay changed after the call.
        this.setBounds(0, 0, canvas.width, canvas.height)
        this.draw(canvas)
        BitmapDrawable(resources, b.cropAwayTransparentBorder())
    }

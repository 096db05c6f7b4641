package com.gartaro.mobileappkit.widget

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import com.gartaro.mobileappkit.extensions.showRelativeToView

/**
 * Popup view
 *
 * When a content view layout resource id is specified, the layout is inflated on [show] and [onContentViewInflated] is called with it.
 *
 * @param context The view context
 * @param widthDimenResourceId The popup view width dimen resource id
 * @param width The popup view width (pixels)
 * @param heightDimenResourceId The popup view height dimen resource id
 * @param height The popup view height (pixels)
 * @param additionalHeightDimenResourceId An additional popup view height dimen resource id
 * @param additionalHeight An additional popup view height (pixels)
 * @param contentViewResourceId The popup view layout resource id
 * @param contentView The popup view
 */
@Suppress("unused")
abstract class APopupView protected constructor(
    val context: Context,
    private val widthDimenResourceId: Int = 0,
    private val width: Int = getDimension(context, widthDimenResourceId),
    private val heightDimenResourceId: Int = 0,
    private val height: Int = getDimension(context, heightDimenResourceId),
    private val additionalHeightDimenResourceId: Int = 0,
    private val additionalHeight: Int = getDimension(context, additionalHeightDimenResourceId),
    private val contentViewResourceId: Int = 0,
    protected var contentView: View? = null
) {
    companion object {
        const val LOG_TAG = "APopupView"

        /**
         * Get the specified dimension (pixels) [dimenResourceId] from the supplied [context].
         */
        private fun getDimension(context: Context, dimenResourceId: Int): Int {
            // A resource id of 0 means none was given; the resulting 0 is rejected by the init
            // checks unless a pixel size is passed explicitly.
            return if (dimenResourceId != 0) {
                context.resources.getDimensionPixelSize(dimenResourceId)
            } else {
                0
            }
        }
    }

    // Members

    private var popupWindow: PopupWindow? = null
    var onDismissListener: (() -> Unit)? = null

    /**
     * Validate the constructor arguments
     */
    init {
        // Width and height are checked at construction so a missing size fails here rather than
        // when the popup is shown.
        if (this.width <= 0) {
            throw IllegalArgumentException("No width specified")
        }

        if (this.height <= 0) {
            throw IllegalArgumentException("No height specified")
        }

        // Either a layout resource id or a ready-made view is required; with both, the given view
        // is used and never inflated.
        if (this.contentViewResourceId == 0 && this.contentView == null) {
            throw IllegalArgumentException("No content specified")
        }
    }

    // Start of public methods

    /**
     * Show the popup view.
     *
     * Position the popup window relative to [anchorView] according to [placement].
     *
     * [windowTokenView] defaults to [anchorView].
     */
    fun show(anchorView: View, windowTokenView: View = anchorView, placement: Placement) {
        // Inflation is lazy, and onContentViewInflated runs again after every dismiss when the
        // content comes from a resource id.
        if (this.contentView == null) {
            // Inflate the content view
            this.contentView = LayoutInflater.from(this.context).inflate(this.contentViewResourceId, null)

            // Notify
            this.onContentViewInflated(this.contentView!!)
        }

        // An existing window is reused, so calling show again only repositions it.
        if (this.popupWindow == null) {
            // Create the popup window
            this.popupWindow = PopupWindow(this.contentView, this.width, this.height)
            this.popupWindow!!.isTouchable = true
            this.popupWindow!!.isOutsideTouchable = true
            this.popupWindow!!.isFocusable = true
            // A background drawable is set so outside-touch dismissal takes effect on older
            // platform versions.
            this.popupWindow!!.setBackgroundDrawable(BitmapDrawable())

            // Add the dismiss listener
            this.popupWindow!!.setOnDismissListener {
                this.popupWindow = null
                this.onDismissListener?.invoke()
            }
        }

        if (this.popupWindow != null) {
            this.popupWindow!!.showRelativeToView(this.context, this.width, this.height, anchorView, windowTokenView, placement, placement)
        }
    }

    /**
     * Hide the popup view.
     */
    fun dismiss() {
        val wasShowing = this.popupWindow?.isShowing == true
        this.popupWindow?.dismiss()
        // Clearing the field makes the next show build a new window and makes isDisplayed return
        // false.
        this.popupWindow = null

        // Null the content view, so it gets re-inflated next time it's needed
        if (this.contentViewResourceId != 0) {
            // A view passed to the constructor is kept; only inflated views are dropped.
            this.contentView = null
        }

        // Notify, unless the window's own dismiss callback already did
        if (!wasShowing) {
            this.onDismissListener?.invoke()
        }
    }

    /**
     * Check whether the popup view is currently displayed.
     *
     * @return [true] if the popup view is currently displayed, [false] otherwise.
     */
    fun isDisplayed(): Boolean {
        // Reflects the window field, which is cleared whenever the window is dismissed.
        return this.popupWindow != null
    }

    /**
     * Callback fired on inflation of the popup view.
     */
    open fun onContentViewInflated(contentView: View) {}
}

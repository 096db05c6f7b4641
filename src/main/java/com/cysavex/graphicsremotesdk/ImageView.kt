/*
 * Shows a bitmap as a layout element. It inflates the image layout, sends long-press and touch
 * listeners to its container, and switches the container background for edit mode. The inherited
 * colour, label, background tint, live-mode and value hooks are empty, so only setImage and
 * imageIsInEditMode change what is shown.
 */
package com.cysavex.graphicsremotesdk

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.core.content.ContextCompat

class ImageView : ElementView {

    constructor(context: Context) : super(context){
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs){
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle){
        initView(context)
    }

    private fun initView(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.custom_image_view, this, true)
    }

    override fun setColorBar(color: Int) {
        // Do Nothing
    }

    override fun setLabelText(label: String) {
        // Do Nothing
    }

    override fun setLongClickListener(onLongClickListener: OnLongClickListener) {
        findViewById<View>(R.id.custom_image_ll_container).setOnLongClickListener(onLongClickListener)
    }

    override fun setTouchListener(onTouchListener: OnTouchListener) {
        findViewById<View>(R.id.custom_image_ll_container).setOnTouchListener(onTouchListener)
    }

    override fun setBackgroundColorOverlapping(color: Int) {
        // Do Nothing
    }

    fun setImage(bitmap: Bitmap){
        // The widget is the platform ImageView, written out in full because this class has the
        // same simple name.
        findViewById<android.widget.ImageView>(R.id.custom_image_iv).setImageBitmap(bitmap)
    }

    override fun setResourcesElement(isLiveMode: Boolean) {
        // Do Nothing
    }

    /**
     * Edit mode sets the edit-mode drawable. Leaving edit mode sets a transparent colour rather
     * than restoring any earlier drawable.
     */
    fun imageIsInEditMode(isEditMode: Boolean){
        if(isEditMode){
            findViewById<View>(R.id.custom_image_ll_container).background = ContextCompat.getDrawable(
                    context,
                    R.drawable.custom_image_view_edit_mode_white_theme
            )
        } else {
            findViewById<View>(R.id.custom_image_ll_container).setBackgroundColor(Color.TRANSPARENT)
        }
    }

    override fun setValueElementView(newValue: Int) {
        // Do Nothing
    }

}

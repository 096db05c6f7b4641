/*
 * Shows a text label as a layout element. setLabelText sets the title's text, setColorBar sets its
 * text colour, and long-press and touch listeners go to the container. The live-mode and value
 * hooks are empty.
 */
package com.cysavex.graphicsremotesdk

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

class LabelView : ElementView {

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
        LayoutInflater.from(context).inflate(R.layout.custom_label_view, this, true)
    }

    /**
     * For a label, the colour hook colours the text rather than a bar.
     */
    override fun setColorBar(color: Int) {
        findViewById<TextView>(R.id.custom_label_tv_title).setTextColor(color)
    }

    override fun setLabelText(label: String) {
        findViewById<TextView>(R.id.custom_label_tv_title).text = label
    }

    override fun setLongClickListener(onLongClickListener: OnLongClickListener) {
        findViewById<View>(R.id.custom_label_ll_container).setOnLongClickListener(onLongClickListener)
    }

    override fun setTouchListener(onTouchListener: OnTouchListener) {
        findViewById<View>(R.id.custom_label_ll_container).setOnTouchListener(onTouchListener)
    }

    /**
     * Tints the container's current background drawable with SRC_ATOP, so the colour covers only
     * the drawable's painted pixels and keeps its shape.
     */
    override fun setBackgroundColorOverlapping(color: Int) {
        findViewById<View>(R.id.custom_label_ll_container).background.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
    }

    override fun setResourcesElement(isLiveMode: Boolean) {

    }

    /**
     * Both branches load a drawable from resources and assign it, replacing the current
     * background: the edit-mode drawable when editing, the label background otherwise.
     */
    fun labelIsInEditMode(isEditMode: Boolean){
        if(isEditMode){
            findViewById<View>(R.id.custom_label_ll_container).background = ContextCompat.getDrawable(
                    context,
                    R.drawable.custom_image_view_edit_mode_white_theme
            )
        } else {
            findViewById<View>(R.id.custom_label_ll_container).background = ContextCompat.getDrawable(
                    context,
                    R.drawable.custom_label_background_white_theme
            )
        }
    }

    override fun setValueElementView(newValue: Int) {

    }

}

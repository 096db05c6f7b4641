/*
 * A SeekBar that ignores a press starting more than 20 pixels outside its thumb, so only a press
 * on or near the thumb starts a drag.
 */
package com.cysavex.graphicsremotesdk

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.widget.SeekBar

class ProtectedSeekBar : SeekBar{


    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onTouchEvent(event: MotionEvent): Boolean {
        Log.i("Fader touch", "TOUCHE" + event.action)
        // Returning false on the down event leaves the gesture unconsumed, so the rest of it is
        // not delivered here and the progress does not jump to the touch point.
        if (event.action == MotionEvent.ACTION_DOWN) {
            if ((event.x < thumb.bounds.left - 20) || (event.x > thumb.bounds.right + 20) || (event.y > thumb.bounds.bottom + 20) || (event.y < thumb.bounds.top - 20))
                return false
        }
        return super.onTouchEvent(event)
    }
}

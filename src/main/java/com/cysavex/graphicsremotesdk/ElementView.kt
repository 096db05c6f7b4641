/*
 * Abstract base for remote-control widgets, holding the label, bar colour, listener, theme and
 * live-mode state that subclasses share. Callers set the theme, then call setLiveMode, which
 * stores the flag and asks the subclass to apply matching resources. Subclasses read label and
 * barColor while building their views and pass viewElement to the listener when they report
 * changes.
 */
package com.cysavex.graphicsremotesdk

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.core.content.ContextCompat

abstract class ElementView : FrameLayout {

    var label: String = "Label"
    /**
     * Resolved from the context while the super constructor runs, before any subclass constructor
     * body.
     */
    var barColor: Int = ContextCompat.getColor(context, R.color.bar_gray)
    var listener: ElementViewListener? = null
    private var isLiveMode: Boolean = false
    /**
     * Subclasses pass this to the listener to identify the sender; it defaults to this view.
     */
    var viewElement: ElementView = this
    var themeElement: ThemeElement? = null


    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    fun setLiveMode(value: Boolean) {
        this.isLiveMode = value
        // Subclasses read themeElement only here, so a theme set later takes effect on the next
        // setLiveMode call.
        setResourcesElement(value)

    }

    fun isLiveMode(): Boolean {

        return this.isLiveMode
    }

    // The app calls these setters by name; their JVM names differ from the properties' setters.
    @JvmName("applyThemeElement")
    fun setThemeElement(themeElement: ThemeElement?) {
        this.themeElement = themeElement
    }

    @JvmName("applyListener")
    fun setListener(listener: ElementViewListener?) {
        this.listener = listener
    }

    protected abstract fun setResourcesElement(isLiveMode: Boolean)
    abstract fun setValueElementView(newValue: Int)
    abstract fun setLabelText(label: String)
    abstract fun setColorBar(color: Int)
    abstract fun setBackgroundColorOverlapping(color: Int)
    abstract fun setLongClickListener(onLongClickListener: OnLongClickListener)
    abstract fun setTouchListener(onTouchListener: OnTouchListener)

    enum class ThemeElement{
        WHITE,DARK
    }
}

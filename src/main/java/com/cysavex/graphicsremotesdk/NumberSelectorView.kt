/*
 * Shows a titled spinner of the whole numbers from min to max, or of letters counted from 'A', and
 * sends the chosen one as an Int to the listener when the send image is tapped. Each constructor
 * inflates the layout and fills the spinner once through initSpinner. setMinNumber, setMaxNumber
 * and showLetter rebuild valuesSpinner in place and notify the adapter built over it, so the
 * spinner follows without a new adapter. setResourcesElement enables or disables the spinner and
 * the send image together.
 */
package com.cysavex.graphicsremotesdk

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

class NumberSelectorView : ElementView {
    constructor(context: Context) : super(context) {
        initView(context);
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context);
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr : Int) : super(context, attrs, defStyleAttr) {
        initView(context);
    }

    /**
     * Runs in each constructor body, after the property initializers, so valuesSpinner, min and
     * max already hold their defaults (0 to 100) when the spinner is first filled.
     */
    private fun initView(context: Context){

        LayoutInflater.from(context).inflate(R.layout.custom_number_selector_view, this, true)

        findViewById<TextView>(R.id.custom_number_selector_tv_title).text = label;

        initSpinner()

        findViewById<AppCompatImageView>(R.id.custom_number_selector_iv_send).setOnClickListener {
            // In letter mode the item's first character becomes its offset from 'A' ('C' gives 2).
            // Otherwise the text is parsed as a number, so both modes report min plus the selected
            // position.
            var numberSelectorValue : Int = if(showLetter)(valuesSpinner.get(findViewById<Spinner>(R.id.custom_number_selector_sp_scene).selectedItemPosition).first() - 'A') else valuesSpinner.get(findViewById<Spinner>(R.id.custom_number_selector_sp_scene).selectedItemPosition).toInt()
            listener?.onValueUpdated(
                    numberSelectorValue,
                    viewElement
            )
        }

    }



    /**
     * The adapter is built over this list, which is only cleared and refilled in place and never
     * reassigned.
     */
    private var valuesSpinner: MutableList<String> = arrayListOf()
    /**
     * Inclusive bounds of the offered values; the defaults give 101 entries.
     */
    private var min: Int = 0
    private var max: Int = 100
    private var adapter: ArrayAdapter<String>? = null

    private fun initSpinner() {

        // Same fill as updateValues. With showLetter, each number i becomes the character i places
        // after 'A' (0 gives A, 2 gives C).
        for (i in min..max) {
            if(showLetter){
                valuesSpinner.add(('A' + i).toString())
            }
            else{
                valuesSpinner.add(i.toString())
            }

        }

        adapter = ArrayAdapter(
                context,
                R.layout.spinner_item_selector,
                valuesSpinner
        )

        adapter!!.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        findViewById<Spinner>(R.id.custom_number_selector_sp_scene).adapter = adapter!!
        // Both controls start enabled only when isLiveMode() is true; setResourcesElement switches
        // them later.
        findViewById<Spinner>(R.id.custom_number_selector_sp_scene).isEnabled = isLiveMode()
        findViewById<AppCompatImageView>(R.id.custom_number_selector_iv_send).isEnabled = isLiveMode()
    }

    override fun setLabelText(label: String) {
        findViewById<TextView>(R.id.custom_number_selector_tv_title).text = label
    }

    override fun setLongClickListener(onLongClickListener: View.OnLongClickListener) {
        findViewById<View>(R.id.custom_number_selector_ll_container).setOnLongClickListener(onLongClickListener)
    }

    override fun setTouchListener(onTouchListener: View.OnTouchListener) {
        findViewById<View>(R.id.custom_number_selector_ll_container).setOnTouchListener(onTouchListener)
    }

    override fun setColorBar(color: Int) {
    }

    override fun setBackgroundColorOverlapping(color: Int) {
        findViewById<View>(R.id.custom_number_selector_ll_container).background.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    override fun setResourcesElement(isLiveMode: Boolean) {
        findViewById<Spinner>(R.id.custom_number_selector_sp_scene).isEnabled = isLiveMode
        findViewById<AppCompatImageView>(R.id.custom_number_selector_iv_send).isEnabled = isLiveMode
    }

    /**
     * The list is rebuilt at once, so raising min above the current max leaves the spinner empty
     * until setMaxNumber catches up (min 150 with max 100 gives no entries).
     */
    fun setMinNumber(newMin: Int) {
        min = newMin
        updateValues()
    }

    fun setMaxNumber(newMax: Int) {
        max = newMax
        updateValues()
    }

    private fun updateValues() {
        // Clearing first keeps the list exactly min..max; if min exceeds max the loop adds
        // nothing.
        valuesSpinner.clear()
        Log.i("selector",showLetter.toString())
        for (i in min..max) {
            if(showLetter){
                valuesSpinner.add(('A' + i).toString())
            }
            else{
                valuesSpinner.add(i.toString())
            }
        }
        // The null-safe call covers the time before initSpinner builds the adapter; after that,
        // this makes the spinner redraw from the refilled list.
        adapter?.notifyDataSetChanged()
    }

    /**
     * Switching modes rebuilds the same min..max range as letters or digits: the numbers reported
     * stay the same and only the labels change.
     */
    var showLetter: Boolean = false
    set(value) {
        field = value
        Log.i("selector",value.toString())
        updateValues()
    }

    // The app calls this setter by name; its JVM name differs from the property's setter.
    @JvmName("applyShowLetter")
    fun setShowLetter(showLetter: Boolean) {
        this.showLetter = showLetter
    }

    override fun setValueElementView(newValue: Int) {
        // Values min..max are applied, the same values the send button reports; the list starts at
        // min, so the spinner position is the offset from it (min 1: value 3 is position 2).
        if (newValue in min..max) {
            findViewById<Spinner>(R.id.custom_number_selector_sp_scene).setSelection(newValue - min)
        }

    }


}

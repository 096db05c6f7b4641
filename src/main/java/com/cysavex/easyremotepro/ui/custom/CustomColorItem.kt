/*
 * A linear layout that inflates its own layout and fills the RecyclerView inside it with a
 * ColorsItemAdapter laid out as a six-column grid. Every constructor runs initView, so the grid
 * and the adapter exist as soon as the view is built. currentColor and setColorSelected only pass
 * through to the adapter, so the adapter holds the selection state.
 */
package com.cysavex.easyremotepro.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cysavex.easyremotepro.R
import com.cysavex.easyremotepro.ui.custom.adapter.ColorsItemAdapter
import com.cysavex.graphicsremotesdk.colorSwatch.ItemOffsetDecoration

class CustomColorItem : LinearLayout {

    var custom_color_item_rv: RecyclerView? = null
    private var adapter: ColorsItemAdapter? = null

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView(context)
    }

    private fun initView(context: Context) {
        val vi = LayoutInflater.from(context)
        vi.inflate(R.layout.custom_color_item, this, true)

        // Six columns per row; vertical scrolling is turned off, so the grid never scrolls inside
        // its parent.
        val manager = object : GridLayoutManager(context, 6) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }

        custom_color_item_rv = findViewById(R.id.custom_color_item_rv)
        custom_color_item_rv?.layoutManager = manager

        adapter = ColorsItemAdapter(context)

        custom_color_item_rv?.apply {
            val offsetDecoration = ItemOffsetDecoration(context, R.dimen.item_offset)
            addItemDecoration(offsetDecoration)
            // The grid's size does not depend on the adapter's contents, so item changes need not
            // trigger a relayout.
            setHasFixedSize(true)
            setAdapter(this@CustomColorItem.adapter)
            isFocusable = false //to not focus on elements on open fragment
        }
    }

    /**
     * Yields -1 only when the adapter is null; otherwise it returns whatever the adapter stores in
     * colorsSelected.
     */
    val currentColor: Int
        get() = adapter?.colorsSelected ?: -1

    /**
     * An empty or null string leaves the selection as it is.
     */
    fun setColorSelected(color: String?) {
        // isNullOrEmpty covers both the null and the "" case, so the adapter's setColor only ever
        // receives a non-empty string.
        if (!color.isNullOrEmpty()) {
            adapter?.setColor(color)
        }
    }
}

/*
 * Supplies a view pager with one grid fragment per entry in pages, and builds the matching tab
 * views. getCount follows pages, and getItem creates a new GridFragment that knows its page only
 * through a "position" argument. getItemPosition always returns POSITION_NONE, so every
 * notifyDataSetChanged after pages changes rebuilds all fragments. Tab taps and long presses go to
 * the listener with the tab's position.
 */
package com.cysavex.easyremotepro.ui.live.adapter

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.cysavex.easyremotepro.R
import com.cysavex.easyremotepro.ui.grid.GridFragment
import com.cysavex.remotesdk.models.Page

class LivePagerAdapter(fm: FragmentManager, private val context: Context,
                       private val listener: LivePagerAdapterListener) :
    FragmentStatePagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * Assigning a new list does not refresh the pager on its own; notifyDataSetChanged must
     * follow.
     */
    var pages: List<Page> = ArrayList()

    override fun getCount(): Int {
        return pages.size
    }

    /**
     * A call for position 2 gives a fresh fragment whose arguments hold position=2.
     */
    override fun getItem(position: Int): Fragment = GridFragment.newInstance().apply {
        val bundle = Bundle()
        Log.d("LivePagerAdapter", "Setting position for $this to $position")
        bundle.putInt("position", position)
        arguments = bundle
    }

    /**
     * Every existing fragment is treated as stale, so fragments are recreated rather than matched
     * to their old pages.
     */
    override fun getItemPosition(`object`: Any): Int = POSITION_NONE

    /**
     * position must index into pages, or pages[position] throws.
     */
    fun getTabView(position: Int): View {
        val v = LayoutInflater.from(context).inflate(R.layout.custom_tab_layout, null)
        val tv = v.findViewById<TextView>(R.id.custom_tab_layout_tv_title)
        val tab = v.findViewById<ImageView>(R.id.custom_tab_layout_iv)
        tab.setBackgroundResource(R.drawable.gray_circle_dot_view)
        tv.text = pages[position].pageName
        tv.isEnabled = false
        v.setOnClickListener { listener.onTabClick(position) }
        v.setOnLongClickListener {
            listener.onLongTabClick(position)
            true
        }
        return v
    }


}

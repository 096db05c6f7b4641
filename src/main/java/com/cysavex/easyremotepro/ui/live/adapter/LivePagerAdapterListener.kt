/*
 * Callback for tab taps and long presses, given the page position.
 */
package com.cysavex.easyremotepro.ui.live.adapter

interface LivePagerAdapterListener {

    fun onTabClick(position: Int)

    fun onLongTabClick(position: Int)

}

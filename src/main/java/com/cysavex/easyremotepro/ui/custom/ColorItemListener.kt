/*
 * Callback interface for a click on a color cell, given the clicked view and its position.
 */
package com.cysavex.easyremotepro.ui.custom

import android.view.View

interface ColorItemListener {
    fun onColorClick(view: View, position: Int)
}

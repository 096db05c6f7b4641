/*
 * Event carrying a clicked element's position, icon type and cell position array.
 */
package com.cysavex.easyremotepro.ui.edit.events

import com.cysavex.easyremotepro.ui.edit.adapter.ElementIconsAdapter

class OnElementClicked(
    val position: Int,
    val type: ElementIconsAdapter.IconElementType,
    val positionCell: IntArray
)

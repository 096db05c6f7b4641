/*
 * Callback that ElementIconViewHolder invokes after posting its click event.
 */
package com.cysavex.easyremotepro.ui.edit.adapter

interface ElementIconsListener {
    fun onElementIconsClicked()
}

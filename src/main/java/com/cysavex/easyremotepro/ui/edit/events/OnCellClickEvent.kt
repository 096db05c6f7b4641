/*
 * Event carrying a clicked cell view together with a layout view.
 */
package com.cysavex.easyremotepro.ui.edit.events

import android.view.View

class OnCellClickEvent(val layout: View, val cellView: View)

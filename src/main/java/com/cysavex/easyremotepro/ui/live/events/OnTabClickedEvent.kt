/*
 * Carries the position of a clicked tab as an event payload.
 */
package com.cysavex.easyremotepro.ui.live.events

class OnTabClickedEvent(val position : Int) {
}

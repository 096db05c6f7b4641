/*
 * Event that carries selected colors as ARGB ints for EventBus subscribers.
 */
package com.cysavex.easyremotepro.ui.custom.events

class OnColorSelectedEvent(val color: IntArray)

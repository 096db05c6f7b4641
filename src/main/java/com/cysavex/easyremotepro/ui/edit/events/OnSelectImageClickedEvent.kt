/*
 * Event with no data, signalling a request to select an image.
 */
package com.cysavex.easyremotepro.ui.edit.events

class OnSelectImageClickedEvent

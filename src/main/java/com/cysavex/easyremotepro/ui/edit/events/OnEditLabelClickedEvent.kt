/*
 * Event with no data, signalling that editing a label was requested.
 */
package com.cysavex.easyremotepro.ui.edit.events

class OnEditLabelClickedEvent

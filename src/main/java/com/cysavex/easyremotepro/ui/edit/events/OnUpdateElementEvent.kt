/*
 * Event carrying the selected Element for an update.
 */
package com.cysavex.easyremotepro.ui.edit.events

import com.cysavex.remotesdk.models.Element

class OnUpdateElementEvent(val elementSelected: Element)

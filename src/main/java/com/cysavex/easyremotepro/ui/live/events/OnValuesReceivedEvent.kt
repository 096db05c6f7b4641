/*
 * Carries a possibly null list of received commands as an event.
 */
package com.cysavex.easyremotepro.ui.live.events

import com.cysavex.remotesdk.models.Command
import java.util.ArrayList

class OnValuesReceivedEvent(val commands : ArrayList<Command>?) {
}

/*
 * Event carrying a SizeButton value defined in ParamsElementViewModel.
 */
package com.cysavex.easyremotepro.ui.edit.events

import com.cysavex.easyremotepro.ui.edit.dialogs.ParamsElementViewModel

class OnSizeChangeEvent (val sizeButton: ParamsElementViewModel.SizeButton)

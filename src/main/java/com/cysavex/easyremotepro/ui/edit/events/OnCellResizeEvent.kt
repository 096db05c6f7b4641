/*
 * Carries the square type posted by ResizeCellViewModel.applySize on EventBus.
 */
package com.cysavex.easyremotepro.ui.edit.events

import com.cysavex.graphicsremotesdk.grid.GridManagerImpl

class OnCellResizeEvent(val squareTypeSelected: GridManagerImpl.SquareType)

/*
 * Holds the cell size picked in the resize dialog, starting from the grid manager's current square
 * type. Each pick updates both a private field and the LiveData that the dialog observes.
 * applySize posts the private field as an OnCellResizeEvent on the default EventBus.
 */
package com.cysavex.easyremotepro.ui.edit.dialogs

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.cysavex.easyremotepro.ui.edit.events.OnCellResizeEvent
import com.cysavex.graphicsremotesdk.grid.GridManager
import com.cysavex.graphicsremotesdk.grid.GridManagerImpl
import org.greenrobot.eventbus.EventBus

class ResizeCellViewModel constructor(private val gridManager: GridManager) : ViewModel() {

    /**
     * Read once at construction, so later changes to the grid manager are not reflected here.
     */
    private var squareTypeSelected = gridManager.squareType
    var mutableSquareTypeSelected: MutableLiveData<GridManagerImpl.SquareType> = MutableLiveData()

    init {
        // Seeds the selected segment once. Later picks go to squareTypeSelected and to this
        // LiveData.
        mutableSquareTypeSelected.value = gridManager.squareType
    }

    fun applySize() {
        EventBus.getDefault().post(OnCellResizeEvent(squareTypeSelected))
    }

    fun changeSizeCell(squareType: GridManagerImpl.SquareType) {
        squareTypeSelected = squareType
        mutableSquareTypeSelected.value = squareType
    }

}

package com.cysavex.easyremotepro.ui.edit

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.gartaro.mobileappkit.app.ADeviceSpecificActivity
import com.cysavex.easyremotepro.R
import com.cysavex.easyremotepro.ui.edit.dialogs.ParamsElementViewModel
import com.cysavex.easyremotepro.ui.grid.GridViewModel
import com.cysavex.easyremotepro.ui.live.events.OnValuesReceivedEvent
import com.cysavex.easyremotepro.utils.LSCloudManager
import com.cysavex.easyremotepro.utils.SingleEvent
import com.cysavex.graphicsremotesdk.grid.GridManager
import com.cysavex.graphicsremotesdk.grid.GridManagerImpl
import com.cysavex.remotesdk.commands.CommandsManager
import com.cysavex.remotesdk.data.ProjectsManager
import com.cysavex.remotesdk.devices.DeviceListener
import com.cysavex.remotesdk.devices.DeviceManager
import com.cysavex.remotesdk.devices.DeviceManagerImpl
import com.cysavex.remotesdk.devices.models.Device
import com.cysavex.remotesdk.models.Command
import com.cysavex.remotesdk.models.Element
import com.cysavex.remotesdk.models.FaderCollection
import com.cysavex.remotesdk.models.GradientFader

import java.util.ArrayList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus

class EditViewModel(private val gridManager: GridManager, private val projectsManager: ProjectsManager, private val deviceManager: DeviceManager, commandsManager: CommandsManager,
                    private val lsCloudManager: LSCloudManager) : GridViewModel(gridManager, projectsManager, commandsManager), DeviceListener {

    /**
     * Enum which contains all status of the edit screen navigation
     */
    enum class EditNavigationStatus {
        LIVE_SCREEN, NEW_EDIT_SCREEN, CANT_SAVE_PAGE, CANT_DELETE_PAGE, PAGE_NOT_SAVED
    }

    /**
     * Enum which contains all status of the edit settings navigation
     */
    enum class EditSettingNavigationStatus {
        NEW_PAGE, DUPLICATE_PAGE, RESIZE_CELL, DELETE_PAGE, RENAME_PAGE
    }

    private val navigateSettingsMutable = MutableLiveData<SingleEvent<EditSettingNavigationStatus>>()
    val navigateSettings: LiveData<SingleEvent<EditSettingNavigationStatus>>
        get() = navigateSettingsMutable
    private val navigateEditMutable = MutableLiveData<SingleEvent<EditNavigationStatus>>()
    val navigateEdit: LiveData<SingleEvent<EditNavigationStatus>>
        get() = navigateEditMutable
    var mutableNewCoordinates = MutableLiveData<SingleEvent<Pair<Int, Int>>>()
    val newCoordinates: LiveData<SingleEvent<Pair<Int, Int>>>
        get() = mutableNewCoordinates
    var mutableElementsOutsideNewZone = MutableLiveData<Boolean>()
    var mutableLiveDataIsEditLabel = MutableLiveData<SingleEvent<Boolean>>()
    var mutableLivaDataNewSizeElement = MutableLiveData<SingleEvent<Pair<Pair<Int, Int>, Pair<Int, Int>>>>()
    var mutableLiveDataRefreshElement = MutableLiveData<SingleEvent<Element>>()
    var mutableLiveDataDevices = MutableLiveData<List<Device>>()
    var mutableLiveStatusDevice = MutableLiveData<DeviceManagerImpl.StatusDevice>()
    var mutableLiveDataShowPasswordDialog = MutableLiveData<SingleEvent<Boolean>>()
    var mutableLiveDataShowParamsDialog = MutableLiveData<SingleEvent<Pair<Element.TypeElement, Boolean>>>()
    var mutableLiveDataIsDeviceAddManuallyFound = MutableLiveData<Boolean>()
    var mutableElementsOutsideAfterSync = MutableLiveData<Boolean>()
    var mutableDiscardUnsavedElements = MutableLiveData<Boolean>()

    /**
     * Pixel gap added to every one-square step when moving or resizing.
     */
    private val marginSquare = 8
    /**
     * Pixel bounds of the editable zone, read by isCoordinateValid.
     */
    var limitsZone = IntArray(4)

    var elementsOverlapped = false
    var latestIpAddressAdd: String? = null

    init {
        isEditModeValue = true
        deviceManager.setListener(this)
    }

    override fun onAuthentificationResult(result: Boolean) {
        deviceManager.getCurrentDevice()
        // Listener callbacks use postValue, so they may run off the main thread. Values reach
        // observers later, on the main thread.
        if(result) mutableLiveStatusDevice.postValue(DeviceManagerImpl.StatusDevice.CONNECTED)
        else mutableLiveDataShowPasswordDialog.postValue(SingleEvent(true))
    }

    override fun onEnumerateEnd() {
        mutableLiveDataDevices.postValue(deviceManager.getEnumerateDevices())
        checkIfFoundDeviceAddedManually()
    }

    override fun onNetworkErrorOccured() {
        mutableLiveStatusDevice.postValue(DeviceManagerImpl.StatusDevice.ERROR)
    }

    override fun onSuccessReconnection() {
        mutableLiveStatusDevice.postValue(DeviceManagerImpl.StatusDevice.CONNECTED)
    }

    override fun onDeviceDisconnected() {
        mutableLiveStatusDevice.postValue(DeviceManagerImpl.StatusDevice.DISCONNECTED)
    }

    override fun onErrorOccured(e: Exception) {
        mutableLiveStatusDevice.postValue(DeviceManagerImpl.StatusDevice.ERROR)
    }

    override fun updateValue(commands: ArrayList<Command>?) {
        EventBus.getDefault().post(OnValuesReceivedEvent(commands))
    }

    override fun addElements(positions: List<IntArray>) {
        super.addElements(positions)
        // A non-empty elementsToRemove after the base class adds synced elements means some of
        // them do not fit the current grid.
        if (!elementsToRemove.isEmpty()) mutableElementsOutsideAfterSync.postValue(true)
    }

    /**
     * Function which checks if the new coordinate of an element is inside the limits zone
     *
     * @param newPosition: the new x and y position of the element
     * @param widthElement: the element width
     * @param heightElement: the element height
     * @return true if the coordinate is valid, false otherwise.
     */
    private fun isCoordinateValid(newPosition: Pair<Int, Int>, widthElement: Int, heightElement: Int): Boolean {
        // limitsZone is read as [0] left, [1] top, [2] right, [3] bottom. The top bound is shifted
        // up by yOffset because stored coordinates exclude that offset.
        return newPosition.first >= limitsZone[0] &&
                newPosition.first + widthElement <= limitsZone[2] &&
                newPosition.second >= limitsZone[1] - yOffset &&
                newPosition.second + heightElement <= limitsZone[3]
    }

    /**
     * Set the width and height of a new element size
     *
     * @param element    The element which want to change the size
     * @param newWidth   The new set width of the element
     * @param newHeight  The new set height of the element
     */
    private fun setSizeElement(element: Element, newWidth: Int, newHeight: Int) {
        // Integer division truncates pixels to whole squares. With 50 px squares, 130 px gives a
        // width of 2.
        element.width = newWidth / gridManager.getCurrentSquareSize()
        element.height = newHeight / gridManager.getCurrentSquareSize()
    }

    /**
     * Calculate the element move, shift the element by one square on the x or the y axis
     *
     * @param element    the element which want to the move
     * @param delta      the horizontal or vertical movement
     * @param axes       the x or y coordinate of the element
     * @param isXAxis    true if it is horizontal movement , false otherwise
     */
    private fun calculateMove(element: Element, delta: Float, axes: Int, isXAxis: Boolean) {
        // Forward steps need more than half a square of drag, backward steps need more than a
        // whole square. With a 50 px square that is over 25 px versus under -50 px. Each call
        // moves by at most one square, and the pixel coordinate shifts by one square plus
        // marginSquare (50 + 8 = 58 px).
        if (delta > gridManager.getCurrentSquareSize().div(2)) {
            if (isXAxis) {
                // The grid position only advances while the far edge stays inside the grid, so x +
                // width never exceeds the column count.
                if (element.x < gridManager.getNbColumns() - element.width) element.x++
                coordinateElement = coordinateElement.copy(first = axes + gridManager.getCurrentSquareSize() + marginSquare)
            } else {
                if (element.y < gridManager.getNbRows() - element.height) element.y++
                coordinateElement = coordinateElement.copy(second = axes + gridManager.getCurrentSquareSize() + marginSquare)
            }
        } else if (delta < -gridManager.getCurrentSquareSize()) {

            if (isXAxis) {
                if (element.x > 0) element.x--
                coordinateElement = coordinateElement.copy(first = axes - gridManager.getCurrentSquareSize() - marginSquare)
            } else {
                if (element.y > 0) element.y--
                coordinateElement = coordinateElement.copy(second = axes - gridManager.getCurrentSquareSize() - marginSquare)
            }
        }
    }

    /**
     * calculate the size of the element which resize when it is dragged by moving with the touch
     *
     * @param element    the element which want to change the size
     * @param delta      the horizontal or vertical movement
     * @param size       the width  or the height of the element
     * @param coordinate the x or the y coordinate
     * @param leftRight  true when the dragged edge is the left or the top one, the position of the element moves with its size
     * @param isWidth    true, X axe calculation; false, Y axe calculation
     * @return  the element size with or without add to it the size of a square
     */
    private fun calculateSizeElement(element: Element, delta: Float, size: Int, coordinate: Int, leftRight: Boolean, isWidth: Boolean): Int {
        // Outcomes depend on the drag. Dragging the left or top edge inward shrinks the element
        // and moves its origin one square. Dragging the right or bottom edge outward grows it.
        // Smaller drags keep the size.
        var newSize = 0
        if (delta > gridManager.getCurrentSquareSize().div(2)) {
            if (leftRight) {
                newSize = size - (gridManager.getCurrentSquareSize() + marginSquare)
                if (isWidth) {
                    element.x++
                    coordinateElement = coordinateElement.copy(first = coordinate + gridManager.getCurrentSquareSize() + marginSquare)
                } else {
                    element.y++
                    coordinateElement = coordinateElement.copy(second = coordinate + gridManager.getCurrentSquareSize() + marginSquare)
                }
            } else newSize = size + (gridManager.getCurrentSquareSize() + marginSquare)
        } else if (delta < -gridManager.getCurrentSquareSize()) {
            if (leftRight) {
                if (isWidth) {
                    // The left edge stops at column 0, and so does the top edge at row 0.
                    if (element.x >= 1) element.x--
                    coordinateElement = coordinateElement.copy(first = coordinate - gridManager.getCurrentSquareSize() - marginSquare)
                    newSize = size + (gridManager.getCurrentSquareSize() + marginSquare)
                } else {
                    if (element.y >= 1) element.y--
                    coordinateElement = coordinateElement.copy(second = coordinate - gridManager.getCurrentSquareSize() - marginSquare)
                    newSize = size + (gridManager.getCurrentSquareSize() + marginSquare)
                }
            } else newSize = size - (gridManager.getCurrentSquareSize() + marginSquare)
        } else newSize = size

        // A computed size of exactly 0 falls back to the unchanged size.
        if (newSize != 0) return newSize else return size
    }

    /**
     * Change the size of the element (width and heigth), convert the size of the element to square size
     * and draw the border with the new size
     *
     * @param element       the element which want to change the size
     * @param widthElement  the new width of the element
     * @param heightElement the new height of the element
     */
    private fun changeSizeElement(element: Element, widthElement: Int, heightElement: Int) {
        element.width = widthElement
        element.height = heightElement
        projectsManager.setElement(element)
        // coordinateElement must already hold this element's position, for example as set by
        // elementTouched, because the border is drawn from it.
        mutableLivaDataNewSizeElement.value = SingleEvent(Pair(coordinateElement, calculateWidthAndHeightElement(element.width, element.height, gridManager.getCurrentSquareSize(), element.type)))
    }

    /**
     * When the edit screen is created, check if the current device is already authenticated and if not, connect to it
     */
    fun checkDeviceConnected() {
        val device = deviceManager.getCurrentDevice()
        if(device != null) {
            if (device.isAuthenticated()) mutableLiveStatusDevice.postValue(DeviceManagerImpl.StatusDevice.CONNECTED)
            else deviceManager.connectDevice(device)
        }
    }

    fun disconnectDevice() {
        val device = deviceManager.getCurrentDevice()
        if(device != null) deviceManager.disconnectDevice(device)
    }

    /**
     * Public method which enumerate all devices
     */
    fun enumerate() {
        deviceManager.enumerate(projectsManager.getStaticIpList() as ArrayList<String>)
    }

    /**
     * Toggle the edit mode, saving the current project when leaving the edit mode
     */
    fun saveProject() {
        // Overlapping elements block saving and produce CANT_SAVE_PAGE instead.
        if (!elementsOverlapped) {
            // The toggle runs on the main thread, and the save is launched as a child on IO only
            // when leaving edit mode. The toggle does not wait for the save, and pageIsSaved
            // becomes true straight away.
            GlobalScope.launch(Dispatchers.Main) {
                if(isEditModeValue) launch(Dispatchers.IO) {
                    projectsManager.saveCurrentProject()
                    // The cloud copy is updated after the local save, in the same IO coroutine.
                    updateCloudProject()
                }
                isEditModeValue = !isEditModeValue
                mutableLiveDataIsEditMode.value = SingleEvent(isEditModeValue)
                pageIsSaved = true
            }
        } else navigateEditMutable.value = SingleEvent(EditNavigationStatus.CANT_SAVE_PAGE)
    }

    fun checkIfPageSaved() {
        if (pageIsSaved) navigateEditMutable.value = SingleEvent(EditNavigationStatus.LIVE_SCREEN)
        else navigateEditMutable.value = SingleEvent(EditNavigationStatus.PAGE_NOT_SAVED)
    }

    fun discardChanges() {
        mutableDiscardUnsavedElements.postValue(true)
    }

    /**
     * Manage the Click on the menu item selected
     *
     * @param itemId The id of the selected button
     */
    fun menuSettingItemClicked(itemId: Int) {
        when (itemId) {
            R.id.delete_page -> navigateSettingsMutable.value = SingleEvent(EditSettingNavigationStatus.DELETE_PAGE, mutableLiveDataPageName.value)
            R.id.duplicate_page -> navigateSettingsMutable.value = SingleEvent(EditSettingNavigationStatus.DUPLICATE_PAGE)
            R.id.new_page -> navigateSettingsMutable.value = SingleEvent(EditSettingNavigationStatus.NEW_PAGE)
            R.id.rename_page -> navigateSettingsMutable.value = SingleEvent(EditSettingNavigationStatus.RENAME_PAGE, mutableLiveDataPageName.value)
            R.id.resize_cell -> navigateSettingsMutable.value = SingleEvent(EditSettingNavigationStatus.RESIZE_CELL)
        }
    }

    /**
     * Apply the new cell size to the grid; when some elements no longer fit in the new grid,
     * they are kept to be removed and the cells outside the new zone are marked
     *
     * @param newSize: the new size of the cells
     */
    fun checkResize(newSize: GridManagerImpl.SquareType) {
        // Captures the old column count before gridManager recalculates. The cells array is still
        // laid out with the old width, so x and y below must be derived from it.
        val nbColumns = nbColumns
        gridManager.setSquareType(newSize)
        gridManager.calculateNbSquares(newSize, yOffset)
        val newNbColumns = gridManager.getNbColumns()
        val newNbRows = gridManager.getNbRows()
        var elementsOutside = false
        val elements = page?.elements
        if (elements != null) {
            for (element in elements) {
                // An element fits only if its far edge is within the new grid. For example, x = 4
                // and width = 3 ends at 7, which is outside a 6-column grid.
                if (element.x + element.width > newNbColumns || element.y + element.height > newNbRows) {
                    elementsToRemove.add(element)
                    elementsOutside = true
                }
            }
        }
        if (elementsOutside) {
            cells.forEachIndexed { i, _ ->
                val x = i % nbColumns
                val y = i / nbColumns
                // Cells beyond the new grid are marked 1. cancelResize resets every cell to 0.
                if (x >= newNbColumns || y >= newNbRows) cells[i] = 1
            }
        }
        // The new cell size is stored on the page only when nothing overflows. Otherwise it is
        // applied later by removeElementsOutsideNewZone, once the RESIZE_CELL dialog is confirmed.
        if(!elementsOutside) projectsManager.getCurrentPage().sizeCell = newSize.ordinal
        cellsAdapter.notifyDataSetChanged()

        mutableElementsOutsideNewZone.value = elementsOutside
    }

    /**
     * Function to cancel the resize when if the elements are going to be removed, and the user press cancel when having the dialog
     */
    fun cancelResize() {
        // Restores the previous square type and recomputes nbColumns so the cell indexing matches
        // the restored grid.
        gridManager.setSquareType(gridManager.getPreviousSquareType())
        gridManager.calculateNbSquares(gridManager.getSquareType(), yOffset)
        nbColumns = gridManager.getNbColumns()
        cells.forEachIndexed { i, _ -> cells[i] = 0 }
        elementsToRemove.clear()
        cellsAdapter.notifyDataSetChanged()
    }

    /**
     * Calculate the width and the height of an element label
     *
     * @param widthElement   global element width which is used to add to extend the label with ot without changing the x position to the left
     * @param heightElement  global element height which is used to add to extend the label with ot without changing the y position to the bottom
     * @param x2             the x position where the finger touched
     * @param y2             the y position where the finger touched
     * @param positionElement  the position of the selected element in the list
     * @param edgeSelected   enum which represents each edge of the element
     */
    fun calculateEditLabel(widthElement: Int, heightElement: Int, x2: Float, y2: Float, positionElement: Int, edgeSelected: LabelEdge) {
        val element = projectsManager.getCurrentPage().elements[positionElement]
        val oldPlacement = listOf(element.x, element.y, element.width, element.height)
        coordinateElement = coordinatesElements[positionElement]
        var intX = coordinateElement.first
        var intY = coordinateElement.second
        var leftRight = true
        var xorY = true
        if (edgeSelected == LabelEdge.RIGHTBOTTOM || edgeSelected == LabelEdge.RIGHTTOP || edgeSelected == LabelEdge.RIGHT) {
            // Right-side edges are measured from the element's right border, and bottom edges from
            // its bottom border. The flags tell calculateSizeElement that the origin stays put.
            intX = intX + widthElement
            leftRight = false
        }
        if (edgeSelected == LabelEdge.RIGHTBOTTOM || edgeSelected == LabelEdge.LEFTBOTTOM || edgeSelected == LabelEdge.BOTTOM) {
            intY = intY + heightElement
            xorY = false
        }
        // Touch y is in screen space, so yOffset and one square are added to the stored y before
        // taking the difference.
        val deltaMoveY = y2 - (yOffset + intY + gridManager.getCurrentSquareSize())
        val newWidth = if (edgeSelected == LabelEdge.BOTTOM || edgeSelected == LabelEdge.TOP) widthElement
        else calculateSizeElement(element, x2 - intX, widthElement, intX, leftRight, true)
            .let { if(it < gridManager.getCurrentSquareSize()) widthElement else it }
        val newHeight = if (edgeSelected == LabelEdge.LEFT || edgeSelected == LabelEdge.RIGHT) heightElement
        else calculateSizeElement(element, deltaMoveY, heightElement, intY, xorY, false)
            .let { if(it < gridManager.getCurrentSquareSize()) heightElement else it }
        setSizeElement(element,newWidth, newHeight)

        // The size and coordinate are stored and published only when the resized element stays
        // inside the zone. Otherwise coordinatesElements keeps its old value.
        if (isCoordinateValid(coordinateElement, newWidth, newHeight) && element.width >= 1 && element.height >= 1) {
            projectsManager.setElement(element)
            mutableLivaDataNewSizeElement.value = SingleEvent(Pair(coordinateElement, Pair(newWidth, newHeight)))
            coordinatesElements[positionElement] = coordinateElement
            pageIsSaved = false
        } else {
            // A refused resize leaves the page's element as it was.
            element.x = oldPlacement[0]; element.y = oldPlacement[1]
            element.width = oldPlacement[2]; element.height = oldPlacement[3]
        }
    }

    /**
     * Function used when the element is moved to display the element in the new position during the moving and calculate the new coordinates of the element
     *
     * @param widthElement   global element width used to check if the element is still in the previous zone
     * @param heightElement  global element height used to check if the element is still in the previous zone
     * @param x2             the x position where the finger touched
     * @param y2             the y position where the finger touched
     * @param positionElement  the position of the selected element in the list
     */
    fun calculateMoveElement(widthElement: Int, heightElement: Int, x2: Float, y2: Float, positionElement: Int) {
        val element = projectsManager.getSelectedElement()
        coordinateElement = coordinatesElements[positionElement]
        val x = coordinateElement.first
        val y = coordinateElement.second
        // Deltas are measured from one square past the element's stored origin, with yOffset added
        // on the y axis.
        val deltaMoveX = x2 - (gridManager.getCurrentSquareSize() + x)
        val deltaMoveY = y2 - (yOffset + y + gridManager.getCurrentSquareSize())
        // Only the dominant axis moves per touch event, so a diagonal drag alternates between
        // axes.
        if (Math.abs(deltaMoveX) > Math.abs(deltaMoveY)) calculateMove(element, deltaMoveX, x, true)
        else calculateMove(element, deltaMoveY, y, false)

        // The new coordinate is published and stored only when the element still lies inside the
        // limits zone.
        if (isCoordinateValid(coordinateElement, widthElement, heightElement)) {
            projectsManager.setElement(element)
            mutableNewCoordinates.value =  SingleEvent(coordinateElement)
            coordinatesElements[positionElement] = coordinateElement
            pageIsSaved = false
        }
    }

    /**
     * Apply the new cell size and remove the elements which are outside the new zone
     */
    fun removeElementsOutsideNewZone() {
        projectsManager.getCurrentPage().sizeCell = gridManager.getSquareType().ordinal
        for (element in elementsToRemove) {
            projectsManager.removeElement(element)
        }
        elementsToRemove.clear()
        mutableElementsOutsideNewZone.value = false
        pageIsSaved = false
    }

    /**
     * Method which add the color selected to the selected element by the user
     *
     * @param color the chosen colors by the user, a gradient fader takes all of them,
     *              any other element only the first one
     */
    fun onColorSelected(color: IntArray) {
        val selectedElement = projectsManager.getSelectedElement()
        // A gradient fader takes every colour. Any other element takes only color[0] as "#" plus
        // its hex value, so 0xFFFF0000 gives "#ffff0000". The array must hold at least one colour.
        if (selectedElement.type == Element.TypeElement.GRADIENT_FADER) (selectedElement as GradientFader).colors = color
        else selectedElement.colorElement = "#" + Integer.toHexString(color[0])
        mutableLiveDataRefreshElement.value = SingleEvent(selectedElement)
    }

    /**
     * Method to call when an element has been updated, check if the type of the element is a fader collection and change the size of the element
     * and notify the edit screen to refresh the element view
     */
    fun onUpdateElement(currentElement: Element) {
        if(currentElement.type == Element.TypeElement.FADER_COLLECTION) {
            // Sizes are in squares: 4 faders per bank gives 3 x 4, any other count gives 6 x 4.
            if((currentElement as FaderCollection).faderPerBank == 4) changeSizeElement(currentElement,3,4)
            else changeSizeElement(currentElement,6,4)
        }
        mutableLiveDataRefreshElement.value = SingleEvent(currentElement)
    }

    /**
     * Method to duplicate the selected element and update the list of the coordinates, width, height and the visual of the new element at a new position
     */
    fun onDuplicateElement() {
        val element = projectsManager.getSelectedElement()
        // The copy gets id elements.size + 1 and the same grid position. Its cell index is y *
        // nbColumns + x, so y = 2 and x = 3 on 10 columns gives 23.
        val newElement: Element = createElement(projectsManager.getCurrentPage().elements.size + 1, element.x,
            element.y, element.width, element.height, element.type)
        val place = newElement.y * nbColumns + newElement.x
        setAttributesElement(newElement, element)
        loadElement(place, positions, newElement)
        projectsManager.addElement(newElement)
    }

    /**
     * Function made when a positive button has been clicked, according the nature of the dialog,
     * the app will create a new page[@NEW_PAGE], duplicate the current page[@DUPLICATE_PAGE],
     * delete the current page[@DELETE_PAGE], rename it[@RENAME_PAGE] or remove the elements outside
     * the new grid size[@RESIZE_CELL]
     *
     * @param pageName: the name of the page entered in the dialog
     */
    fun onPositiveButtonDialogClicked(pageName: String) {
        // peekContent reads the last menu choice without consuming it, so the dialog acts on that
        // choice. A null status does nothing.
        val status = navigateSettingsMutable.value?.peekContent()
        when(status) {
            EditSettingNavigationStatus.NEW_PAGE -> {
                deviceManager.setCurrentDevice(null)
                projectsManager.addPage(pageName, if (isSmartphone || ADeviceSpecificActivity.isNATOUCH1()) 0 else 1)
                navigateEditMutable.value = SingleEvent(EditNavigationStatus.NEW_EDIT_SCREEN)

            }
            EditSettingNavigationStatus.DUPLICATE_PAGE -> {
                projectsManager.duplicatePage()
                navigateEditMutable.value = SingleEvent(EditNavigationStatus.NEW_EDIT_SCREEN)
            }
            EditSettingNavigationStatus.DELETE_PAGE -> {
                // The last remaining page can never be deleted.
                if (projectsManager.getProjectPages().size > 1) {
                    projectsManager.deleteCurrentPage()
                    navigateEditMutable.value = SingleEvent(EditNavigationStatus.LIVE_SCREEN)
                } else navigateEditMutable.value = SingleEvent(EditNavigationStatus.CANT_DELETE_PAGE)
            }
            EditSettingNavigationStatus.RENAME_PAGE -> {
                projectsManager.renamePage(pageName)
                mutableLiveDataPageName.value = pageName
            }
            EditSettingNavigationStatus.RESIZE_CELL -> removeElementsOutsideNewZone()
            null -> {}
        }
    }

    /**
     * Function called when an element is touched, the element will be edited by using an edit dialog
     *
     * @param positionElement:int, the index of the selected Element in order to be able to retrieve the element from 'elements'
     */
    fun elementTouched(positionElement: Int) {
        val element = projectsManager.getSelectedElement()
        coordinateElement = coordinatesElements[positionElement]
        mutableLiveDataShowParamsDialog.value = SingleEvent(Pair(element.type, false))
    }

    /**
     * Function which removes an element from the current page and its coordinates from the list
     *
     * @param positionElement:int, the index of the selected Element in order to be able to retrieve the element from 'elements'
     */
    fun removeElement(positionElement: Int) {
        projectsManager.removeElement(projectsManager.getCurrentPage().elements[positionElement])
        // coordinatesElements is indexed like the page's elements, so both must lose the same
        // index together.
        coordinatesElements.removeAt(positionElement)
        pageIsSaved = false
    }

    fun onEditLabelElement(isEditLabel: Boolean) {
        mutableLiveDataIsEditLabel.value = SingleEvent(isEditLabel)
        // A false event is immediately replaced by null, so observers must accept null. A true
        // event stays as the current value.
        if(!isEditLabel) mutableLiveDataIsEditLabel.value = null
    }

    fun onChangeButtonSize(sizeButton: ParamsElementViewModel.SizeButton) {
        val selectedElement = projectsManager.getSelectedElement()
        when(sizeButton) {
            // Sizes are in squares: Little 1 x 1, Long 2 x 1, Big 2 x 2. Other sizes are ignored.
            ParamsElementViewModel.SizeButton.Little -> changeSizeElement(selectedElement, 1, 1)
            ParamsElementViewModel.SizeButton.Long -> changeSizeElement(selectedElement, 2, 1)
            ParamsElementViewModel.SizeButton.Big -> changeSizeElement(selectedElement, 2, 2)
            else -> {}
        }
    }

    fun manageSelectedDevice(indexDeviceSelected: Int) {
        deviceManager.manageConnectionDevice(indexDeviceSelected)
        projectsManager.saveDevice(deviceManager.getCurrentDevice())
        projectsManager.saveCurrentProject()
        // setValue must run on the main thread. NO_DEVICE is reported only when no device remains
        // after the selection.
        if (deviceManager.getCurrentDevice() == null) mutableLiveStatusDevice.setValue(DeviceManagerImpl.StatusDevice.NO_DEVICE)
        pageIsSaved = true
    }

    fun tryAuthDevice(password: String) {
        deviceManager.authenticateDevice(password)
    }

    fun addDeviceManually(staticIp: String) {
        latestIpAddressAdd = staticIp
        projectsManager.addStaticIpList(staticIp)
        projectsManager.saveCurrentProject()
        enumerate()
        updateCloudProject()
    }

    fun getStaticIpList(): List<String> {
        return projectsManager.getStaticIpList()
    }

    fun checkIfFoundDeviceAddedManually() {
        // The check runs only after a manual add. Clearing the address afterwards means later
        // enumerations report nothing.
        if (latestIpAddressAdd == null) return
        var foundIpAddress = false
        for (device in deviceManager.getEnumerateDevices()) {
            val deviceIp = device.inetAddress?.hostAddress
            // Matching compares host address strings exactly, and devices without an address never
            // match.
            if (deviceIp == latestIpAddressAdd) foundIpAddress = true
        }
        mutableLiveDataIsDeviceAddManuallyFound.postValue(foundIpAddress)
        latestIpAddressAdd = null
    }

    fun moveElementsOutside() {
        for (element in elementsToRemove) {
            // Every overflowing element is moved to 0,0. Only images and labels are clamped to the
            // grid size; other types keep their size.
            element.x = 0
            element.y = 0
            if (element.type === Element.TypeElement.IMAGE || element.type === Element.TypeElement.LABEL) {
                if (element.width > nbColumns) element.width = nbColumns
                if (element.height > nbRows) element.height = nbRows
            }
            projectsManager.setElement(element)
        }
        elementsToRemove.clear()
        mutableElementsOutsideNewZone.value = false
        pageIsSaved = false
    }

    fun updateCloudProject() {
        val currentProject = projectsManager.getCurrentProject()
        if(currentProject != null) {
            // An empty dasuid triggers an upload; any other value updates the existing cloud file.
            if(currentProject.dasuid != "") lsCloudManager.updateProjectFile(currentProject)
            else lsCloudManager.uploadProjectFile(currentProject)
        }
    }

    fun elementsOverlapped(elementAreOverlapping: Boolean) {
        elementsOverlapped = elementAreOverlapping
    }

    /**
     * Enum which contains all the possibility a label can have
     */
    enum class LabelEdge {
        LEFT, RIGHT, TOP, BOTTOM, LEFTTOP, LEFTBOTTOM, RIGHTTOP, RIGHTBOTTOM, NONE
    }
}

/*
 * Lays out one project page as a grid of square cells, places the page's remote-control elements
 * on it and keeps their values in step with commands sent and received. initGrid must run first:
 * it picks the page and square type, sizes the grid through gridManager and stores the column
 * count, row count and y offset that every later placement uses. Each element placed is emitted on
 * mutableLiveDataElement and then its pixel position is appended to coordinatesElements, so both
 * grow in the same order. Incoming OnValuesReceivedEvent commands update matching elements in
 * place, persist them through projectsManager and post index-based updates on the main thread.
 * Outgoing values from the selected element become Command JSON via Moshi and go to
 * commandsManager only outside edit mode.
 */
package com.cysavex.easyremotepro.ui.grid

import android.graphics.Color
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.cysavex.easyremotepro.ui.edit.adapter.CellsAdapter
import com.cysavex.easyremotepro.ui.edit.adapter.ElementIconsAdapter.IconElementType
import com.cysavex.easyremotepro.ui.edit.events.OnElementClicked
import com.cysavex.easyremotepro.ui.live.events.OnValuesReceivedEvent
import com.cysavex.easyremotepro.utils.SingleEvent
import com.cysavex.graphicsremotesdk.grid.GridManager
import com.cysavex.graphicsremotesdk.grid.GridManagerImpl.SquareType
import com.cysavex.remotesdk.commands.CommandsManager
import com.cysavex.remotesdk.commands.CommandsManagerImpl.ElementStatus
import com.cysavex.remotesdk.data.ProjectsManager
import com.cysavex.remotesdk.models.Button
import com.cysavex.remotesdk.models.ColorFader
import com.cysavex.remotesdk.models.ColorSwatch
import com.cysavex.remotesdk.models.ColorWheel
import com.cysavex.remotesdk.models.Command
import com.cysavex.remotesdk.models.Element
import com.cysavex.remotesdk.models.Fader
import com.cysavex.remotesdk.models.FaderCollection
import com.cysavex.remotesdk.models.GradientFader
import com.cysavex.remotesdk.models.ImageElement
import com.cysavex.remotesdk.models.Label
import com.cysavex.remotesdk.models.NumberSelector
import com.cysavex.remotesdk.models.Page
import com.cysavex.remotesdk.models.RgbFader
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Open, with protected grid state and helpers, so subclasses can reuse layout and element
 * creation; the three managers are injected once and never replaced.
 */
open class GridViewModel(private val gridManager: GridManager, private val projectsManager: ProjectsManager, private val commandsManager: CommandsManager) : ViewModel() {

    /**
     * Both are copied from gridManager in initGrid. While they are still zero, every element of
     * positive size fails the fit checks in addElements and addElement.
     */
    protected var nbColumns: Int = 0
    protected var nbRows: Int = 0
    /**
     * Collects page elements that extend past the grid in addElements; this class only ever
     * appends to it.
     */
    var elementsToRemove = mutableListOf<Element>()
    /**
     * Action bar height, subtracted from each cell's y pixel position when coordinates are
     * computed.
     */
    protected var yOffset: Int = 0

    protected var page: Page? = null

    private var areaArray = arrayOf<String>()

    /**
     * One zero per grid square, rebuilt by initGrid and handed to the adapter by displayGrid.
     */
    protected var cells: MutableList<Int> = mutableListOf()

    /**
     * Labels are shifted 4 px up and left, which pairs with the 8 px added to their size in
     * calculateWidthAndHeightElement, so a label grows by 4 px on each side.
     */
    private val labelOffset: Int = 4

    protected var isEditModeValue: Boolean = false
    var mutableLiveDataIsEditMode: MutableLiveData<SingleEvent<Boolean>> = MutableLiveData()
    val liveDataIsEditMode: LiveData<SingleEvent<Boolean>>
        get() = mutableLiveDataIsEditMode
    var mutableLiveDataPaddingGrid: MutableLiveData<SingleEvent<Int>> = MutableLiveData()
    var mutableLiveDataElement: MutableLiveData<SingleEvent<Pair<Element, Pair<Int, Int>>>> = MutableLiveData()
    var mutableLiveDataPageName: MutableLiveData<String> = MutableLiveData()
    /**
     * Pixel position of each cell, indexed by cell number. It is set in addElements, so calling
     * addElement before it throws UninitializedPropertyAccessException inside
     * checkSpaceAvailableForElement.
     */
    lateinit var positions: List<IntArray>
    /**
     * The Int in these pairs and triples is the element's index in page.elements, as produced by
     * onEvent.
     */
    var mutableLiveUpdateValueElement: MutableLiveData<Pair<Int, Int>> = MutableLiveData()
    var mutableLiveUpdateValueButton: MutableLiveData<Pair<Int, Boolean>> = MutableLiveData()
    var mutableLiveUpdateValueFaderCollection: MutableLiveData<Triple<Int, Int, Int>> = MutableLiveData()
    var mutableElementTooBigForGrid: MutableLiveData<Boolean> = MutableLiveData()

    protected var isSmartphone: Boolean = false

    /**
     * Last computed pixel position. loadElement and checkSpaceAvailableForElement write it, and it
     * is then appended to coordinatesElements.
     */
    var coordinates: Pair<Int, Int> = Pair(0, 0)
    var coordinatesElements: MutableList<Pair<Int, Int>> = mutableListOf()
    val cellsAdapter = CellsAdapter()

    protected var coordinateElement: Pair<Int, Int> = Pair(0, 0)
    /**
     * Set to false whenever addElement adds an element to the current page.
     */
    protected var pageIsSaved: Boolean = true

    init {
        // Registration here is paired with unregister in onCleared, so the view model receives
        // events for its whole lifetime.
        EventBus.getDefault().register(this)
        isEditModeValue = false
    }

    override fun onCleared() {
        EventBus.getDefault().unregister(this)
        super.onCleared()
    }

    /**
     * Runs every command against every element, on the thread that posted the event, hence the hop
     * to Dispatchers.Main before touching LiveData.
     */
    @Subscribe
    fun onEvent(event: OnValuesReceivedEvent) {
        page?.elements?.forEachIndexed { i, element ->
            event.commands?.forEach { command ->
                when (element.type) {
                    Element.TypeElement.LABEL -> {
                        // This returns from the inner per-command lambda only, so labels are
                        // skipped for each command but the loop moves on.
                        return@forEach
                    }
                    // Buttons are checked for every command regardless of trigger type, and they
                    // still fall through to the trigger check below.
                    Element.TypeElement.BUTTON -> updateButton(i, element as Button, command)
                    else -> {}
                }
                if (element.triggerType == command.triggerType) {
                    when (element.type) {
                        Element.TypeElement.FADER_COLLECTION -> updateFaderCollection(i, element as FaderCollection, command)
                        else -> {
                            // "Selected Zone" and "Selected Scene" on the element act as wildcards
                            // that match any command area or scene.
                            if ((command.area == element.area || element.area == "Selected Zone") && (command.scene == element.scene || element.scene == "Selected Scene")) {
                                // The element object is changed in place and persisted before the
                                // UI is told, so observers reading the page see the new value.
                                element.value = command.value
                                projectsManager.setElement(element)
                                // update on main thread
                                CoroutineScope(Dispatchers.Main).launch {
                                    mutableLiveUpdateValueElement.value = Pair(i, element.value)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private fun updateFaderCollection(indexElement: Int, element: FaderCollection, command: Command) {
        // A collection covers nbBanks × faderPerBank consecutive scenes, starting at its own scene
        // number. With scene 1, 2 banks and 4 faders per bank, scenes 1 to 8 match. Scene 5 then
        // maps to fader index 4. A command with a non-numeric scene is ignored. The element's
        // scene must be numeric, or toInt throws NumberFormatException.
        val commandScene = command.scene.toIntOrNull() ?: return
        if (((command.area == element.area) || (element.area == "Selected Zone")) && (commandScene >= element.scene.toInt() && (commandScene < (element.scene.toInt() + (element.nbBanks * element.faderPerBank))))) {
            val indexFader = commandScene - element.scene.toInt()
            // The collection holds a single value, the last one received for any of its faders;
            // which fader changed travels only in the Triple.
            element.value = command.value
            projectsManager.setElement(element)
            CoroutineScope(Dispatchers.Main).launch {
                mutableLiveUpdateValueFaderCollection.value = Triple(indexElement, indexFader, command.value)
            }
        }
    }

    /**
     * Flash-mode buttons are never changed here. Any other button is set clicked or not clicked by
     * each command, so when one event carries several commands the last one decides: a match
     * followed by a non-match leaves it unclicked.
     */
    private fun updateButton(i: Int, elementB: Button, command: Command) {
        if (!elementB.isFlashMode) {
            if ((elementB.area == command.area || elementB.area == "Selected Zone") && (elementB.scene == command.scene || elementB.scene == "Selected Scene")) {
                elementB.isClicked = true
                projectsManager.setElement(elementB)
                CoroutineScope(Dispatchers.Main).launch {
                    mutableLiveUpdateValueButton.value = Pair(i, elementB.isClicked)
                }
            } else {
                elementB.isClicked = false
                projectsManager.setElement(elementB)
                CoroutineScope(Dispatchers.Main).launch {
                    mutableLiveUpdateValueButton.value = Pair(i, elementB.isClicked)
                }
            }
        }
    }

    /**
     * The position defaults to the selected page. The square type is set before anything is read
     * from gridManager.
     */
    fun initGrid(actionBarHeight: Int?, areas: Array<String>, isSmartphone: Boolean, position: Int = projectsManager.pageSelectedIndex) {
        areaArray = areas
        cells.clear()
        coordinatesElements.clear()
        // An out-of-range position leaves the previous page, which may still be null, in place.
        if (position < projectsManager.projectPages.size) {
            page = projectsManager.projectPages[position]
        }
        //we set the type of the squares according to the type of the project page
        setSquareTypePage()
        //we pass the size of the squares to the adapter
        cellsAdapter.squareSize = gridManager.currentSquareSize
        //we finish to set the grid and calculate the number of squares
        val squareType = gridManager.squareType
        // A null height counts as 0 both for the square count and for yOffset.
        val actionBarHeightUnwrapped = actionBarHeight ?: 0
        gridManager.calculateNbSquares(squareType, actionBarHeightUnwrapped)
        //we fill the grid with 0 to display some empty squares
        for (i in 0 until gridManager.nbSquares) {
            // The list was cleared above, so this appends one zero per square.
            cells.add(i, 0)
        }
        // postValue lets initGrid be called from any thread.
        mutableLiveDataPaddingGrid.postValue(SingleEvent(gridManager.padding))
        yOffset = actionBarHeightUnwrapped
        mutableLiveDataPageName.postValue(page?.pageName)
        nbColumns = gridManager.nbColumns
        nbRows = gridManager.nbRows
        this.isSmartphone = isSmartphone
    }

    fun displayGrid() {
        cellsAdapter.updateCells(cells)
    }

    /**
     * A cell number is y times the column count plus x: with 6 columns, x 2 and y 3 give cell 20.
     * An element 4 wide at x 3 ends at 7, past 6 columns, so it goes to elementsToRemove and is
     * never drawn.
     */
    open fun addElements(positions: List<IntArray>) {
        this.positions = positions
        page?.elements?.forEach {
            val cellPosition = it.y * nbColumns + it.x
            if (it.x + it.width <= nbColumns && it.y + it.height <= nbRows) {
                setSquareTypePage()
                loadElement(cellPosition, positions, it)
            } else {
                elementsToRemove.add(it)
            }
        }
    }

    /**
     * The selected element's value is updated and saved even in edit mode; only the send to
     * commandsManager is skipped.
     */
    open fun sendValueToDevice(value: Int, statusElement: ElementStatus) {
        val element = projectsManager.getSelectedElement()
        element.value = value
        projectsManager.setSelectedElement(element)
        val command = Command(
                element.id,
                element.value,
                element.triggerType,
                element.scene,
                element.area,
                projectsManager.getPageSelectedIndex()
        )
        // A new Moshi instance and adapter are built on every call.
        val moshi: Moshi = Moshi.Builder().build()
        val jsonAdapter: JsonAdapter<Command> = moshi.adapter(Command::class.java)
        if (!isEditModeValue) {
            commandsManager.receiveCommand(jsonAdapter.toJson(command), statusElement)
        }
    }

    /**
     * The index counts from 1 here: scene "1" and index 3 give scene "3". An empty scene sends the
     * index itself. A non-numeric scene throws NumberFormatException, and the status is always
     * END.
     */
    open fun sendValueFaderCollectionToDevice(index: Int, value: Int) {
        var newScene: String = index.toString();
        val element = projectsManager.getSelectedElement()
        if (element.scene != "") {
            newScene = (element.scene.toInt() + index - 1).toString()
        }
        element.value = value
        projectsManager.setSelectedElement(element)
        val command = Command(
                element.id,
                element.value,
                element.triggerType,
                newScene,
                element.area,
                projectsManager.getPageSelectedIndex()
        )
        val moshi: Moshi = Moshi.Builder().build()
        val jsonAdapter: JsonAdapter<Command> = moshi.adapter(Command::class.java)
        if (!isEditModeValue) {
            commandsManager.receiveCommand(jsonAdapter.toJson(command), ElementStatus.END)
        }
    }

    /**
     * The position indexes the current page's element list; an index out of range throws.
     */
    open fun setSelectedElement(positionElement: Int) {
        projectsManager.setSelectedElement(projectsManager.getCurrentPage().elements[positionElement])
    }

    /**
     * Maps each palette icon to a size in cells (width, height). The vertical fader is the only
     * one created with isHorizontal false, and a fader collection is 3 columns wide on a
     * smartphone instead of 6.
     */
    open fun onElementClicked(event: OnElementClicked) {
        when (event.type) {
            IconElementType.BUTTON -> addElement(event.position, 1, 1, Element.TypeElement.BUTTON)
            IconElementType.LONG_BUTTON -> addElement(event.position, 2, 1, Element.TypeElement.BUTTON)
            IconElementType.BIG_BUTTON -> addElement(event.position, 2, 2, Element.TypeElement.BUTTON)
            IconElementType.COLOR_WHEEL -> addElement(event.position, 4, 4, Element.TypeElement.COLOR_WHEEL)
            IconElementType.V_FADER -> addElement(event.position, 1, 4, Element.TypeElement.FADER, false)

            IconElementType.H_FADER -> addElement(event.position, 4, 1, Element.TypeElement.FADER)
            IconElementType.GRADIENT_FADER -> addElement(event.position, 4, 1, Element.TypeElement.GRADIENT_FADER)
            IconElementType.COLOR_FADER -> addElement(event.position, 4, 1, Element.TypeElement.COLOR_FADER)
            IconElementType.FADER_COLLECTION -> {
                if (isSmartphone) {
                    addElement(event.position, 3, 4, Element.TypeElement.FADER_COLLECTION)
                } else {
                    addElement(event.position, 6, 4, Element.TypeElement.FADER_COLLECTION)
                }
            }

            IconElementType.NUMBER_SELECTOR -> addElement(event.position, 3, 1, Element.TypeElement.NUMBER_SELECTOR)
            IconElementType.SWATCH -> addElement(event.position, 4, 4, Element.TypeElement.SWATCH)
            IconElementType.RGB_FADER -> addElement(event.position, 2, 4, Element.TypeElement.RGB_FADER)
            IconElementType.LABEL -> addElement(event.position, 2, 1, Element.TypeElement.LABEL)
            IconElementType.IMAGE -> addElement(event.position, 1, 1, Element.TypeElement.IMAGE)
            else -> {}
        }
    }
    /**
     * Adds 8 px for each gap between cells. With 100 px squares, 3 cells give 300 + 16 = 316 px,
     * and a 2×1 label gives 216 by 108 after its extra 8 px.
     */
    protected fun calculateWidthAndHeightElement(widthCell: Int, heightCell: Int, cellCurrentSize: Int, type: Element.TypeElement): Pair<Int, Int> {
        var width = widthCell * cellCurrentSize
        var height = cellCurrentSize * heightCell
        if (widthCell > 1) width += (widthCell - 1) * 8
        if (heightCell > 1) height += (heightCell - 1) * 8
        if (type == Element.TypeElement.LABEL) {
            width += 8
            height += 8
        }
        return Pair(width,height)
    }

    /**
     * The cell index is given by addElements. When it falls outside positions, the previous
     * coordinates are reused and appended again. The emission uses setValue, so this must run on
     * the main thread.
     */
    protected fun loadElement(positionListCell: Int, positions: List<IntArray>, elementLoaded: Element) {
        val (widthElement, heightElement) = calculateWidthAndHeightElement(elementLoaded.width, elementLoaded.height, gridManager.currentSquareSize, elementLoaded.type)
        if (positionListCell >= 0 && positions.size > positionListCell) {
            val offset = if (elementLoaded.type == Element.TypeElement.LABEL) labelOffset else 0
            coordinates = Pair(positions[positionListCell][0] - offset, positions[positionListCell][1] - yOffset - offset)
        }
        mutableLiveDataElement.value = SingleEvent(Pair(elementLoaded, Pair(widthElement, heightElement)))
        coordinatesElements.add(coordinates)
    }

    /**
     * Copies the shared fields, then the type-specific ones. The casts assume both elements have
     * the same type; otherwise they throw ClassCastException.
     */
    protected fun setAttributesElement(elementCreated: Element, elementLoaded: Element) {
        elementCreated.title = elementLoaded.title
        elementCreated.triggerType = elementLoaded.triggerType
        elementCreated.colorElement = elementLoaded.colorElement
        elementCreated.area = elementLoaded.area
        elementCreated.scene = elementLoaded.scene
        when (elementLoaded.type) {
            Element.TypeElement.FADER -> (elementCreated as Fader).isHorizontal = (elementLoaded as Fader).isHorizontal
            Element.TypeElement.FADER_COLLECTION -> {
                (elementCreated as FaderCollection).nbBanks = (elementLoaded as FaderCollection).nbBanks
                elementCreated.faderPerBank = elementLoaded.faderPerBank
            }
            Element.TypeElement.GRADIENT_FADER -> (elementCreated as GradientFader).colors = (elementLoaded as GradientFader).colors
            Element.TypeElement.NUMBER_SELECTOR -> {
                (elementCreated as NumberSelector).minValue = (elementLoaded as NumberSelector).minValue
                elementCreated.maxValue = elementLoaded.maxValue
            }

            Element.TypeElement.IMAGE -> (elementCreated as ImageElement).imageData = (elementLoaded as ImageElement).imageData
            else -> {}
        }
    }

    /**
     * Each new element starts with value 0. On a smartphone a fader collection gets 4 faders per
     * bank; otherwise the class default stays. A gradient fader starts with three fixed colors.
     */
    protected fun createElement(id: Int, x: Int, y: Int, widthCell: Int, heightCell: Int, type: Element.TypeElement, isHorizontal: Boolean = true): Element {
        return when (type) {
            Element.TypeElement.BUTTON -> Button(id, x, y, widthCell, heightCell, 0)
            Element.TypeElement.FADER -> Fader(id, x, y, widthCell, heightCell, 0).apply { this.isHorizontal = isHorizontal }
            Element.TypeElement.FADER_COLLECTION -> {
                val superElement = FaderCollection(id, x, y, widthCell, heightCell, 0)
                if (isSmartphone) {
                    superElement.faderPerBank = 4
                }
                superElement
            }
            Element.TypeElement.GRADIENT_FADER -> GradientFader(id, x, y, widthCell, heightCell, 0).apply {
                colors = intArrayOf(
                    Color.parseColor("#FFC134"),
                    Color.parseColor("#FFFFFF"),
                    Color.parseColor("#ACE9FF")
                )
            }
            Element.TypeElement.NUMBER_SELECTOR -> NumberSelector(id, x, y, widthCell, heightCell, 0)
            Element.TypeElement.IMAGE -> ImageElement(id, x, y, widthCell, heightCell, 0)
            Element.TypeElement.COLOR_WHEEL -> ColorWheel(id, x, y, widthCell, heightCell, 0)
            Element.TypeElement.COLOR_FADER -> ColorFader(id, x, y, widthCell, heightCell, 0)
            Element.TypeElement.SWATCH -> ColorSwatch(id, x, y, widthCell, heightCell, 0)
            Element.TypeElement.RGB_FADER -> RgbFader(id, x, y, widthCell, heightCell, 0)
            Element.TypeElement.LABEL -> Label(id, x, y, widthCell, heightCell, 0)
        }
    }

    /**
     * The area's index in areaArray minus one: with areas [p, q, r], "r" gives "1" and "p" gives
     * "-1". An unknown area gives "-2".
     */
    private fun convertAreaToId(area: String): String {
        return if (area == "Selected Zone") {
            area
        } else
            (areaArray.indexOf(area) - 1).toString()
    }

    /**
     * sizeCell is used as the ordinal into SquareType. A null page selects the first type, and a
     * sizeCell past the last type throws ArrayIndexOutOfBoundsException.
     */
    private fun setSquareTypePage() {
        val squareTypeArray = SquareType.values()
        gridManager.squareType = squareTypeArray[page?.sizeCell ?: 0]
    }

    /**
     * Only the grid size is checked, not whether cells are already taken. The id is one more than
     * the current page's element count.
     */
    private fun addElement(positionListCell: Int, widthCell: Int, heightCell: Int, type: Element.TypeElement, isHorizontal: Boolean = true) {
        if ((widthCell <= nbColumns) && (heightCell <= nbRows)) {
            val (widthElement, heightElement) = calculateWidthAndHeightElement(widthCell, heightCell, gridManager.currentSquareSize, type)
            val (x, y) = checkSpaceAvailableForElement(positionListCell, widthCell, heightCell, type)
            val id = 1 + projectsManager.getCurrentPage().elements.size
            val element = createElement(id, x, y, widthCell, heightCell, type, isHorizontal)
            //on donne ici par default la scene : "Selected scene" et l'area : "Selected zone"
            element.scene = "Selected Scene"
            element.area = "Selected Zone"
            // A fader collection needs a numeric scene, since updateFaderCollection and
            // sendValueFaderCollectionToDevice call toInt on it.
            if (type == Element.TypeElement.FADER_COLLECTION) element.scene = "1"
            projectsManager.addElement(element)
            pageIsSaved = false
            mutableLiveDataElement.value = SingleEvent(Pair(element, Pair(widthElement, heightElement)), "true")

            // coordinates was set by the checkSpaceAvailableForElement call above, so it matches
            // this element.
            coordinatesElements.add(coordinates)
            coordinateElement = coordinates
        } else {
            mutableElementTooBigForGrid.value = true
        }
    }

    /**
     * Pulls an element back inside the grid when it would overflow right or bottom, shifting both
     * its cell and its pixel position. With 6 columns, cell 10 gives x 4, y 1. A width of 4 ends
     * at 8, so x moves back 2 cells and the pixel x by 2 × (square size + 8).
     */
    private fun checkSpaceAvailableForElement(positionListCell: Int, widthCell: Int, heightCell: Int, type: Element.TypeElement): Pair<Int, Int> {
        val widthRatio = gridManager.nbColumns
        val heightRatio = gridManager.nbRows
        var x = positionListCell % widthRatio
        var y = positionListCell / widthRatio

        var outCoordinatesLive = intArrayOf()

        // shift the element back inside the grid when it overflows to the right
        val endX = x + widthCell
        if (endX > widthRatio) {
            val shift = endX - widthRatio
            x -= shift
            // The copy keeps the shared positions list unchanged. Shifting in place would move the
            // stored cell position used by later placements.
            outCoordinatesLive = positions[positionListCell].copyOf()
            outCoordinatesLive[0] -= shift * gridManager.currentSquareSize + shift * 8
        } else {
            outCoordinatesLive = positions[positionListCell].copyOf()
        }

        // shift the element back inside the grid when it overflows at the bottom
        val endY = y + heightCell
        if (endY > heightRatio) {
            val shiftY = endY - heightRatio
            y -= shiftY
            val yShiftPixels = shiftY * gridManager.currentSquareSize + shiftY * 8
            outCoordinatesLive[1] -= yShiftPixels
        }
        // Labels get the same 4 px offset here as in loadElement, so new and reloaded labels line
        // up.
        coordinates = if (type == Element.TypeElement.LABEL)
        {
            Pair(outCoordinatesLive[0] - labelOffset, outCoordinatesLive[1] - yOffset - labelOffset)
        } else {
            Pair(outCoordinatesLive[0], outCoordinatesLive[1] - yOffset)
        }
        return Pair(x, y)
    }
}

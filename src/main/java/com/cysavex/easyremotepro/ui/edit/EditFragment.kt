/*
 * Runs the screen where a remote page is edited. A RecyclerView of grid cells sits under a
 * RelativeLayout container, and element views such as buttons, faders, labels and images are
 * placed in that container. Touches, dialog buttons and EventBus events go to the shared
 * EditViewModel, which does the geometry and emits LiveData events; the observers here apply those
 * results to the views. The `elements` list keeps the same positions as the view model's element
 * indices, so every removal goes to the view model first, while its index is still valid.
 * `elementSelected` is the shared target of the move, resize, refresh and dialog observers, so it
 * must be assigned before any of them fire.
 */
package com.cysavex.easyremotepro.ui.edit

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.GridLayoutManager
import com.cysavex.easyremotepro.R
import com.cysavex.easyremotepro.databinding.FragmentEditBinding
import com.cysavex.easyremotepro.ui.custom.events.OnColorSelectedEvent
import com.cysavex.easyremotepro.ui.edit.dialogs.ParamsElementDialogFragment
import com.cysavex.easyremotepro.ui.edit.dialogs.ParamsElementDialogListener
import com.cysavex.easyremotepro.ui.edit.events.OnEditLabelClickedEvent
import com.cysavex.easyremotepro.ui.edit.events.OnSizeChangeEvent
import com.cysavex.easyremotepro.ui.edit.events.OnUpdateElementEvent
import com.cysavex.easyremotepro.ui.grid.GridViewModel
import com.cysavex.easyremotepro.utils.ScreenUtils
import com.cysavex.graphicsremotesdk.ButtonView
import com.cysavex.graphicsremotesdk.ElementView
import com.cysavex.graphicsremotesdk.ElementViewListener
import com.cysavex.graphicsremotesdk.FaderView
import com.cysavex.graphicsremotesdk.ImageView
import com.cysavex.graphicsremotesdk.LabelView
import com.cysavex.graphicsremotesdk.NumberSelectorView
import com.cysavex.graphicsremotesdk.RgbView
import com.cysavex.graphicsremotesdk.colorSwatch.ColorSwatchView
import com.cysavex.graphicsremotesdk.colorWheel.ColorWheelElement
import com.cysavex.graphicsremotesdk.faderCollection.FaderCollectionView
import com.cysavex.graphicsremotesdk.grid.GridManager
import com.cysavex.remotesdk.commands.CommandsManagerImpl
import com.cysavex.remotesdk.commands.TriggerType
import com.cysavex.remotesdk.models.Button
import com.cysavex.remotesdk.models.Element
import com.cysavex.remotesdk.models.Fader
import com.cysavex.remotesdk.models.FaderCollection
import com.cysavex.remotesdk.models.GradientFader
import com.cysavex.remotesdk.models.ImageElement
import com.cysavex.remotesdk.models.NumberSelector
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.koin.android.ext.android.getKoin
import org.koin.android.viewmodel.ext.android.getSharedViewModel

/**
 * Acts as the global-layout listener for the container, the listener for the params dialog and the
 * value listener for every element view it creates.
 */
class EditFragment : Fragment(), ViewTreeObserver.OnGlobalLayoutListener, ParamsElementDialogListener,
    ElementViewListener {

    /**
     * Assigned in onCreateView; every later lifecycle method and observer reads views through it.
     */
    private lateinit var binding: FragmentEditBinding
    /**
     * Assigned by addElementView and by every touch on an element. Reading it before either has
     * run throws UninitializedPropertyAccessException, which is why onGlobalLayout checks
     * isInitialized first.
     */
    private lateinit var elementSelected : ElementView
    /**
     * Resolved from the Koin root scope on first use; onViewCreated uses it for the column count
     * and isViewOverlapping uses its square size.
     */
    private val gridManager: GridManager by lazy {
        getKoin()._scopeRegistry.rootScope.get<GridManager>(GridManager::class)
    }
    /**
     * True while a label or image is in edit mode. During that mode, edge drags resize instead of
     * move and showParamsElementDialog opens nothing.
     */
    private var isEditLabel = false

    /**
     * Shown while a label or image is edited and hidden again when the view model turns label
     * editing off.
     */
    var edit_fragment_overlay: View?= null

    /**
     * Obtained through getSharedViewModel, so it is shared with the host activity rather than tied
     * to this fragment alone.
     */
    private val editViewModel: EditViewModel by lazy {
        getSharedViewModel<EditViewModel>()
    }

    companion object {
        const val TAG = "EditFragment"

        fun newInstance(): EditFragment {
            return EditFragment()
        }
    }

    /**
     * Views added, duplicated, saved or deleted since edit mode was last left. The discard
     * observer removes only those still present in `elements`, so deleted views stay deleted.
     */
    private var unsavedElements = mutableListOf<ElementView>()
    /**
     * The position of a view here is the index passed to the view model in removeElement,
     * setSelectedElement and calculateMoveElement, and the index used by the value-update
     * observers.
     */
    private val elements = mutableListOf<ElementView>()
    /**
     * Captured on ACTION_DOWN and read on every ACTION_MOVE while a label or image is being
     * edited.
     */
    private var elementTouchedEdge: EditViewModel.LabelEdge = EditViewModel.LabelEdge.NONE
    /**
     * Returns true, so every long click on an element is consumed and does nothing else.
     */
    private val onLongClickListener = View.OnLongClickListener { true }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Data binding inflates the layout and hands the view model to it for binding expressions.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_edit, container, false)
        binding.viewModel = editViewModel

        // The fragment instance can outlive its view, so both lists are emptied before a new view
        // is built and old views can't linger in them.
        elements.clear()
        unsavedElements.clear()

        Log.i(TAG, "on create ")
        // EventBus throws if the same subscriber registers twice, and onCreateView can run again
        // on the same instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }


        return binding.root
    }

    override fun onStart() {
        super.onStart()

        Log.i(TAG, "Edit start")
    }

    override fun onStop() {
        super.onStop()

        Log.i(TAG, "Edit stop")
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.i(TAG, "on destroy")
        // Unregisters in onDestroy, so events are still delivered to this fragment between
        // onDestroyView and onDestroy.
        EventBus.getDefault().unregister(this)

    }




    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        edit_fragment_overlay = view.findViewById(R.id.edit_fragment_overlay)

        val gridViewModel = editViewModel
        // Hands the view model the top bar height, the zone type names from resources and whether
        // the device counts as a phone.
        gridViewModel.initGrid(
            ScreenUtils.getTopBarHeight(activity),
            resources.getStringArray(R.array.zone_type),
            ScreenUtils.getScreenType(context) == ScreenUtils.ScreenType.PHONE
        )

        // The cell list is disabled; element views handle the touches.
        binding.editFragmentRvCellList.isEnabled = false

        // After every layout pass, onGlobalLayout rechecks the overlap state of the selected
        // element.
        binding.editFragmentRlContainer.viewTreeObserver.addOnGlobalLayoutListener(this)

        // The column count comes from the GridManager, so the cell layout matches the grid the
        // view model builds.
        binding.editFragmentRvCellList.layoutManager =
            GridLayoutManager(context, gridManager.getNbColumns())
        editViewModel.displayGrid()
        editViewModel.checkDeviceConnected()

    }

    /**
     * Posted, so it runs after the RecyclerView has laid out its children. Each attached cell's
     * position is turned into container coordinates: x plus the list's own x, y plus the top bar
     * height. Example: a cell at (40, 120) in a list at x = 10 with an 80 px bar gives [50, 200].
     * Only attached children are counted, so cells scrolled out of view are missing.
     */
    private fun addElementsGrid() {
        binding.editFragmentRvCellList.post {
            val mutableList = mutableListOf<IntArray>()
            for (i in 0 until binding.editFragmentRvCellList.childCount) {

                val viewHolder =
                    binding.editFragmentRvCellList.getChildViewHolder(binding.editFragmentRvCellList.getChildAt(i))
                val intArray = intArrayOf(
                    viewHolder.itemView.x.toInt() + binding.editFragmentRvCellList.x.toInt(),
                    viewHolder.itemView.y.toInt() + ScreenUtils.getTopBarHeight(activity)
                )
                mutableList.add(intArray)
            }
            editViewModel.addElements(mutableList)
        }
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Log.i("onActivity", "onActivityCreated")


        // A one-shot event. Its value is added to an 8 px top padding, and cell positions are then
        // collected again because the padding moves every cell.
        editViewModel.mutableLiveDataPaddingGrid.observe(viewLifecycleOwner) {
            it.contentIfNotHandled?.apply {
                binding.editFragmentRvCellList.setPadding(0, 8 + this, 0, 0)
                addElementsGrid()
            }
        }

        // Reads with peekContent, so every emission applies, whether handled or not. A null event
        // fails the `== false` test and takes the edit-mode branch.
        editViewModel.liveDataIsEditMode.observe(viewLifecycleOwner) {
            if (it?.peekContent() == false) {
                // Leaving edit mode saves the page: nothing recorded so far is unsaved any more.
                unsavedElements.clear()
                // In live mode the grid is hidden and each element is switched to live behaviour;
                // edit mode reverses both.
                binding.editFragmentRvCellList.visibility = View.INVISIBLE
                for (elem in elements) {
                    elem.setLiveMode(true)
                }
            } else {
                binding.editFragmentRvCellList.visibility = View.VISIBLE
                for (elem in elements) {
                    elem.setLiveMode(false)
                }

            }
        }

        // For each unsaved view still on the page, the view model entry is removed at that view's
        // current index before the view leaves `elements` and the container, keeping both lists
        // aligned.
        editViewModel.mutableDiscardUnsavedElements.observe(viewLifecycleOwner) {
            for (element in unsavedElements) {
                val index = elements.indexOf(element)
                if (index > -1) {
                    editViewModel.removeElement(index)
                    elements.remove(element)
                    binding.editFragmentRlContainer.removeView(element)
                }

            }
        }



        // The event carries an element model with its width and height; the position is read from
        // the view model's current coordinates when the event is handled. Element types without a
        // branch create no view, but can still open the dialog below.
        editViewModel.mutableLiveDataElement.observe(viewLifecycleOwner) {
            it?.apply {
                this.contentIfNotHandled?.apply {
                    val (coordX, coordY) = editViewModel.coordinates
                    val elementType = this.first
                    val width = this.second.first
                    val height = this.second.second

                    context?.apply {
                        when (elementType.type) {
                            Element.TypeElement.BUTTON -> {
                                addElementView(
                                    width,
                                    height,
                                    coordX,
                                    coordY,
                                    ButtonView(this),
                                    elementType
                                )
                            }
                            Element.TypeElement.COLOR_WHEEL -> {
                                addElementView(
                                    width,
                                    height,
                                    coordX,
                                    coordY,
                                    ColorWheelElement(this),
                                    elementType
                                )

                            }
                            Element.TypeElement.FADER -> {
                                FaderView(this).let {
                                    (elementType as Fader).apply {
                                        // A fader model that isn't horizontal gets a vertical
                                        // view.
                                        it.setVerticalFader(!this.isHorizontal)
                                    }
                                    addElementView(width, height, coordX, coordY, it, elementType)
                                }
                            }
                            Element.TypeElement.GRADIENT_FADER -> {
                                FaderView(this).let {
                                    it.setGradientFader(true)
                                    addElementView(width, height, coordX, coordY, it, elementType)
                                }
                            }
                            Element.TypeElement.FADER_COLLECTION -> {
                                addElementView(width, height, coordX, coordY, FaderCollectionView(this), elementType)
                            }
                            Element.TypeElement.NUMBER_SELECTOR -> {
                                NumberSelectorView(this).let {
                                    // Letters are shown only for the ZONE_NUMBER trigger type;
                                    // setAttributeElementView applies the same rule again on
                                    // refresh.
                                    it.setShowLetter(elementType.triggerType == TriggerType.ZONE_NUMBER)
                                    addElementView(width, height, coordX, coordY, it, elementType)
                                }
                            }
                            Element.TypeElement.SWATCH -> {
                                addElementView(width, height, coordX, coordY, ColorSwatchView(this), elementType)
                            }

                            Element.TypeElement.RGB_FADER -> {

                                addElementView(width, height, coordX, coordY, RgbView(this), elementType)
                            }
                            Element.TypeElement.LABEL -> {
                                addElementView(width, height, coordX, coordY, LabelView(this), elementType)

                            }
                            Element.TypeElement.COLOR_FADER -> {
                                FaderView(this).let {
                                    it.setColorFader(true)
                                    addElementView(width, height, coordX, coordY, it, elementType)
                                }
                            }
                            Element.TypeElement.IMAGE -> {
                                addElementView(width, height, coordX, coordY, ImageView(this), elementType)
                            }
                            else -> {}
                        }
                    }
                        // The argument "true" marks a freshly added element. The params dialog
                        // then opens at its bottom-right corner, for example (100, 200) with size
                        // 80×60 anchors at (180, 260).
                        if (it.arguments == "true") {
                            showParamsElementDialog(
                                elementType.type, true,
                                coordX + width, coordY + height
                            )

                        }


                }
            }
        }

        // The pair gives new left and top margins; the selected view keeps its current size.
        editViewModel.newCoordinates.observe(viewLifecycleOwner) {
            it.apply {
                this?.contentIfNotHandled?.apply {
                    val layoutParams =
                        RelativeLayout.LayoutParams(
                            elementSelected.width,
                            elementSelected.height
                        )
                    layoutParams.setMargins(first, second, 0, 0)
                    elementSelected.layoutParams = layoutParams
                    elementSelected.requestLayout()
                }
            }
        }

        // The pair gives the element type and whether it was just added; the dialog is anchored at
        // the selected view's bottom-right corner.
        editViewModel.mutableLiveDataShowParamsDialog.observe(viewLifecycleOwner) {
            it.apply {
                this?.contentIfNotHandled?.apply {
                    val typeElement = first
                    val isElementAdded = second
                    showParamsElementDialog(
                        typeElement, isElementAdded, elementSelected.x.toInt() + elementSelected.width,
                        elementSelected.y.toInt() + elementSelected.height
                    )
                }
            }

        }

        // The outer pair is (left, top) margins and (width, height) size, and it replaces the
        // selected view's layout params in full.
        editViewModel.mutableLivaDataNewSizeElement.observe(viewLifecycleOwner)
        {
            it.apply {
                this?.contentIfNotHandled?.apply {
                    val layoutParams = RelativeLayout.LayoutParams(second.first, second.second)
                    layoutParams.setMargins(first.first, first.second, 0, 0)
                    elementSelected.layoutParams = layoutParams
                    elementSelected.invalidate()

                }
            }
        }

        // Reads with peekContent, so it applies on every emission. Only labels and images enter
        // this mode through onEvent, so any selected view that isn't a label is treated as an
        // image.
        editViewModel.mutableLiveDataIsEditLabel.observe(viewLifecycleOwner)
        {
            it.apply {
                this?.apply {
                    val isEditLabel = this.peekContent()
                    Log.i("elementSelected", "$elementSelected $isEditLabel")
                    this@EditFragment.isEditLabel = isEditLabel
                    if (!isEditLabel) {
                        edit_fragment_overlay?.visibility = View.GONE
                        if (elementSelected is LabelView) {
                            (elementSelected as LabelView).labelIsInEditMode(false)
                        }
                        else {
                            (elementSelected as ImageView).imageIsInEditMode(false)
                        }
                        // onEvent moved the view to the top with bringToFront. Removing it and
                        // adding it again puts it back in its layer, below the other controls,
                        // keeping the layout params it has now.
                        binding.editFragmentRlContainer.removeView(elementSelected)
                        val layoutParams = elementSelected.layoutParams
                        addElementVieuOnGridView(elementSelected, layoutParams)
                        elementSelected.invalidate()
                    }
                }
            }
        }

        // Applies the changed model to the selected view again, for example after the params
        // dialog edits title, colour or range.
        editViewModel.mutableLiveDataRefreshElement.observe(
            viewLifecycleOwner
        ) {
            it.apply {
                this?.contentIfNotHandled?.apply {
                    val typeElement = this
                    setAttributeElementView(typeElement, elementSelected)
                    elementSelected.invalidate()
                }
            }
        }


        // Pair of element index and new value. Indices at or beyond the list size are ignored, so
        // stale updates for removed elements do nothing.
        editViewModel.mutableLiveUpdateValueElement.observe(viewLifecycleOwner)
        {
            it.apply {
                if (elements.isNotEmpty() && it.first < elements.size)
                {
                    val elementView = elements[it.first]
                    elementView.setValueElementView(it.second)
                }
            }
        }

        // Triple of element index and two values for the fader collection. The cast assumes the
        // index still points to a FaderCollectionView.
        editViewModel.mutableLiveUpdateValueFaderCollection.observe(viewLifecycleOwner)
        {
            it.apply {
                if (elements.isNotEmpty() && it.first < elements.size)
                {
                    val elementFaderView = elements[it.first] as FaderCollectionView
                    elementFaderView.setValueFaderCollection(it.second, it.third)
                    elementFaderView.invalidate()

                }
            }
        }

        // Pair of element index and clicked state; the cast assumes the index still points to a
        // ButtonView.
        editViewModel.mutableLiveUpdateValueButton.observe(viewLifecycleOwner) {
            it.apply {
                if (elements.isNotEmpty() && it.first < elements.size) {
                    val elementButton = elements[it.first] as ButtonView
                    elementButton.setIsClicked(it.second)
                }
            }

        }

    }

    /**
     * Runs after every layout pass of the container, so a view that moves or grows is checked for
     * overlap against its new bounds.
     */
    override fun onGlobalLayout() {
        if (this::elementSelected.isInitialized) {
            checkOverlappingCurrentElement(elementSelected)
        }

    }


    /**
     * Dialog confirmed: the selected view is laid out again with the attributes it now has.
     */
    override fun onPositiveBtnParamClicked() {
        elementSelected.requestLayout()
    }

    /**
     * Delete: the view model drops the entry at the current index before the view leaves
     * `elements`, so the indices stay aligned. The view is recorded as unsaved, and overlaps are
     * checked again because the removed view may have been the only overlapping one.
     */
    override fun onNegativeBtnParamsClicked() {
        editViewModel.removeElement(elements.indexOf(elementSelected))
        elements.remove(elementSelected)
        unsavedElements.add(elementSelected)
        binding.editFragmentRlContainer.removeView(elementSelected)
        checkOverlapping()

    }

    /**
     * Duplicating goes through the view model; the selected view is recorded as unsaved.
     */
    override fun onNeutralBtnParamClicked() {
        editViewModel.onDuplicateElement()
        unsavedElements.add(elementSelected)
    }

    override fun onSaveClicked() {
        unsavedElements.add(elementSelected)
    }


    /**
     * Touch-down position in the element's own coordinates, kept for the click-distance test
     * during moves.
     */
    private var pressedX = 0f
    private var pressedY = 0f
    /**
     * Compared with the dp value that distance() returns.
     */
    private val maxClickDistance = 15
    private var stayedWithinClickDistance = false




    /**
     * The listener returns false for every event, whatever the mode.
     */
    private fun setTouchListenerElement(elementView: ElementView)
    {
        elementView.setTouchListener { _, event ->
            val index : Int = elements.indexOf(elementView)
            editViewModel.setSelectedElement(index)
            elementSelected = elements[index]
            if (!elementView.isLiveMode()) {

                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {

                        // Edge zones cover 30% of the element's width and height
                        val widthMarginEdge =  elementSelected.width*30/100
                        val heightMarginEdge =  elementSelected.height*30/100

                        val tv = TypedValue()
                        // Subtracting the theme's action bar height from the raw screen Y lets it
                        // be compared with the view's y. When the attribute doesn't resolve, the
                        // offset is 0.
                        val actionBarHeight: Int = if (requireActivity().theme.resolveAttribute(android.R.attr.actionBarSize, tv, true))
                            TypedValue.complexToDimensionPixelSize(tv.data, resources.displayMetrics)
                        else
                            0                        // Offset for the action bar
                        val rawY = event.rawY - actionBarHeight

                        val rightTop: Boolean = event.rawX > elementSelected.x + elementSelected.width - widthMarginEdge && rawY < elementSelected.y + heightMarginEdge
                        val rightBottom: Boolean = event.rawX > elementSelected.x + elementSelected.width - widthMarginEdge && rawY > elementSelected.y + elementSelected.height - heightMarginEdge
                        val leftTop: Boolean = event.rawX < elementSelected.x + widthMarginEdge && rawY < elementSelected.y + heightMarginEdge
                        val leftBottom: Boolean = event.rawX < elementSelected.x + widthMarginEdge && rawY > elementSelected.y + elementSelected.height -  heightMarginEdge
                        val right: Boolean = event.rawX > elementSelected.x + elementSelected.width - widthMarginEdge
                        val left: Boolean = event.rawX < elementSelected.x + widthMarginEdge
                        val top: Boolean = rawY < elementSelected.y + heightMarginEdge
                        val bottom: Boolean = rawY > elementSelected.y + elementSelected.height - heightMarginEdge

                        // Corners are tested first, so a touch in both a side band and a top or
                        // bottom band becomes a corner. Outside all bands, NONE means a plain
                        // move.
                        elementTouchedEdge = when {
                            leftTop -> EditViewModel.LabelEdge.LEFTTOP
                            leftBottom -> EditViewModel.LabelEdge.LEFTBOTTOM
                            rightTop -> EditViewModel.LabelEdge.RIGHTTOP
                            rightBottom -> EditViewModel.LabelEdge.RIGHTBOTTOM
                            left -> EditViewModel.LabelEdge.LEFT
                            top -> EditViewModel.LabelEdge.TOP
                            right -> EditViewModel.LabelEdge.RIGHT
                            bottom -> EditViewModel.LabelEdge.BOTTOM
                            else -> EditViewModel.LabelEdge.NONE
                        }
                        pressedX = event.x
                        pressedY = event.y
                        // Remember that the user hasn't moved too far yet
                        stayedWithinClickDistance = true
                    }

                    MotionEvent.ACTION_MOVE -> {
                        // Unlike ACTION_DOWN, raw coordinates go to the view model here without
                        // the action bar offset.
                        val rawX = event.rawX
                        val rawY = event.rawY
                        // The limits are refreshed before every move calculation, so the view
                        // model always bounds moves by the cell list's current visible area.
                        setLimitZone()


                        if (!isEditLabel)
                        {
                            // Once the finger travels more than maxClickDistance dp from the press
                            // point, the gesture stops counting as a click. Only the next
                            // ACTION_DOWN sets the flag back.
                            if (stayedWithinClickDistance && distance(
                                    pressedX,
                                    pressedY,
                                    event.x,
                                    event.y
                                ) > maxClickDistance
                            ) {
                                stayedWithinClickDistance = false


                            }
                            // The element follows the finger whether or not the gesture still
                            // counts as a click.
                            editViewModel.calculateMoveElement(
                                elementSelected.width,
                                elementSelected.height,
                                rawX,
                                rawY,
                                index
                            )
                            checkOverlapping()
                        }

                        else if (isEditLabel)
                        {
                            // In label edit mode, a drag that started in the centre moves the view
                            // and a drag that started in an edge band resizes from that edge.
                            if (elementTouchedEdge == EditViewModel.LabelEdge.NONE)
                            {
                                editViewModel.calculateMoveElement(
                                    elementSelected.width,
                                    elementSelected.height,
                                    rawX,
                                    rawY,
                                    index
                                )
                                checkOverlapping()
                            }
                            else {
                                editViewModel.calculateEditLabel(
                                    elementSelected.width,
                                    elementSelected.height,
                                    rawX,
                                    rawY,
                                    index,
                                    elementTouchedEdge
                                )
                            }
                        }
                        }

                    MotionEvent.ACTION_UP -> {
                        // A press that never left the click distance is reported to the view model
                        // as a tap on this index.
                        if (stayedWithinClickDistance) {
                            editViewModel.elementTouched(index)
                        }


                    }
                }
            }
            false
        }
    }

    /**
     * Selects the element, then sends BEGIN and END with the same value back to back.
     */
    override fun onValueUpdated(newValue: Int, element: ElementView) {
        val index : Int = elements.indexOf(element)
        editViewModel.setSelectedElement(index)
        editViewModel.sendValueToDevice(newValue, CommandsManagerImpl.ElementStatus.BEGIN)
        editViewModel.sendValueToDevice(newValue, CommandsManagerImpl.ElementStatus.END)
    }

    /**
     * Selects the collection element, then sends the value for the fader at indexFader.
     */
    override fun onValueUpdatedFaderCollection(newValue: Int, indexFader: Int, element: ElementView) {
        val index : Int = elements.indexOf(element)
        editViewModel.setSelectedElement(index)
        editViewModel.sendValueFaderCollectionToDevice(indexFader, newValue)
    }

    @Subscribe
    fun onEvent(event: OnEditLabelClickedEvent) {
        // Closes the params dialog that raised the request. The overlay is then brought in front
        // of every element, and the selected view in front of the overlay, so only that view can
        // be reached.
        paramsElementDialogFragment.dismiss()
        edit_fragment_overlay?.bringToFront()
        edit_fragment_overlay?.visibility = View.VISIBLE
        elementSelected.bringToFront()
        if (elementSelected is LabelView) {
            (elementSelected as LabelView).labelIsInEditMode(true)
        }
        else{
            (elementSelected as ImageView).imageIsInEditMode(true)
        }
        isEditLabel = true

    }



    @Subscribe
    fun onEvent(event: OnSizeChangeEvent) {
        // Size, colour and update events from other screens are passed straight to the view model,
        // which acts on its selected element.
        editViewModel.onChangeButtonSize(event.sizeButton)
    }

    @Subscribe
    fun onEvent(event: OnColorSelectedEvent) {
        editViewModel.onColorSelected(event.color)
    }

    @Subscribe
    fun onEvent(event: OnUpdateElementEvent) {
        editViewModel.onUpdateElement(event.elementSelected)
    }

    /**
     * Euclidean distance in pixels, converted to dp. For example, dx = 30 and dy = 40 give 50 px,
     * which ScreenUtils.pxToDp converts before it is compared with maxClickDistance.
     */
    private fun distance(x1: Float, y1: Float, x2: Float, y2: Float): Float {
        val dx = x1 - x2
        val dy = y1 - y2
        val distanceInPx =
            Math.sqrt((dx * dx + dy * dy).toDouble()).toFloat()
        return ScreenUtils.pxToDp(distanceInPx, resources)
    }



    private lateinit var paramsElementDialogFragment: ParamsElementDialogFragment
    /**
     * Opens nothing during label edit mode. The dialog is stored in a field so the edit-label
     * event can dismiss it later.
     */
    private fun showParamsElementDialog(type: Element.TypeElement, isElementAdded: Boolean, x: Int, y: Int) {
        if (!isEditLabel) {
            paramsElementDialogFragment = ParamsElementDialogFragment.newInstance(
                type,
                this,
                isElementAdded,
                x,
                y
            )
            paramsElementDialogFragment.show(childFragmentManager, "ParamsElementDialogFragment")
        }
    }





    /**
     * Labels and images are never tinted and never set the flag themselves. An overlapping view
     * turns light pink and sets the flag. A clear view turns white, and the flag is recomputed
     * over all other controls, so one clear view can't hide an overlap elsewhere.
     */
    private fun checkOverlappingCurrentElement(currentElementView: ElementView) {
        context?.apply {
            if ((currentElementView !is LabelView) && (currentElementView !is ImageView) && (isViewOverlapping(currentElementView)))
            {
                editViewModel.elementsOverlapped(true)
                currentElementView.setBackgroundColorOverlapping(ContextCompat.getColor(this, R.color.light_pink))
            }
            else if ((currentElementView !is LabelView) && (currentElementView !is ImageView)) {
                currentElementView.setBackgroundColorOverlapping(ContextCompat.getColor(this, R.color.white))
                editViewModel.elementsOverlapped(elements.any { it !is LabelView && it !is ImageView && isViewOverlapping(it) })
            }

        }
    }

    /**
     * Runs the check for every element. The last call decides the flag, and either branch of that
     * call gives the page-wide result.
     */
    private fun checkOverlapping() {
        for (currentElementView: ElementView in elements) {
            checkOverlappingCurrentElement(currentElementView)
        }
    }

    /**
     * Compares screen rectangles built from the measured sizes. A location with 0 on either axis
     * is treated as not yet placed and returns false. Rect.intersect shrinks currentViewRect when
     * it returns true, which is harmless because the method returns at once.
     */
    private fun isViewOverlapping(currentElementView: ElementView): Boolean {

        val currentViewArray = IntArray(2)
        currentElementView.getLocationOnScreen(currentViewArray)
        if (currentViewArray[0] != 0 && currentViewArray[1] != 0) {
            val currentViewRect = Rect(
                currentViewArray[0], currentViewArray[1],
                currentViewArray[0] + currentElementView.measuredWidth, currentViewArray[1] + currentElementView.measuredHeight
            )


            Log.i(TAG, "$elements")
            for (elementView: ElementView in elements) {
                if (elementView != currentElementView) {
                    val elementViewArray = IntArray(2)
                    elementView.getLocationOnScreen(elementViewArray)
                    val elemenViewRect = Rect(
                        elementViewArray[0], elementViewArray[1],
                        elementViewArray[0] + elementView.measuredWidth, elementViewArray[1] + elementView.measuredHeight
                    )

                    if (elementView !is LabelView && elementView !is ImageView && currentViewRect.intersect(elemenViewRect)) {
                        return true
                    }
                    else if (elementView is LabelView)
                    {
                        // For a label, only a square of the current grid square size at its
                        // top-left corner counts, so most of a large label can sit under controls
                        // without being an overlap.
                        val rect = Rect(elementViewArray[0], elementViewArray[1], elementViewArray[0]+gridManager.currentSquareSize,
                            elementViewArray[1]+ gridManager.currentSquareSize)
                        if (currentViewRect.intersect(rect))
                        {
                            return true
                        }
                    }
                    else if (elementView is ImageView)
                    {

                    }

                }
            }
        }
        return false
    }


    /**
     * Left, top and right come from the list's visible rectangle on screen; bottom comes from its
     * local visible rectangle.
     */
    private fun setLimitZone() {
        val leftRightTopBottomRectGlobal = Rect()
        val bottomRectLocal = Rect()

        binding.editFragmentRvCellList.getLocalVisibleRect(bottomRectLocal)
        binding.editFragmentRvCellList
            .getGlobalVisibleRect(leftRightTopBottomRectGlobal)

        editViewModel.limitsZone = intArrayOf(leftRightTopBottomRectGlobal.left, leftRightTopBottomRectGlobal.top,
            leftRightTopBottomRectGlobal.right, bottomRectLocal.bottom)
    }


    /**
     * The view is configured and added to `elements` before it joins the container, because label
     * placement counts the images already in `elements`. The new view then becomes the selection.
     */
    private fun addElementView(
        width: Int,
        height: Int,
        coordX: Int,
        coordY: Int,
        element: ElementView,
        elementType: Element,

        ) {



        // The margins place the view at coordX and coordY inside the RelativeLayout container, at
        // the given width and height.
        val layoutParams = RelativeLayout.LayoutParams(width, height)
        layoutParams.setMargins(coordX, coordY, 0, 0)


        element.setThemeElement(ElementView.ThemeElement.WHITE)
        element.setListener(this)
        element.setLongClickListener(onLongClickListener)

        setAttributeElementView(elementType, element)
        setTouchListenerElement(element)
        elements.add(element)

        addElementVieuOnGridView(element, layoutParams)
        elementSelected = element



    }

    /**
     * Moves every control above labels and images, so labels stay under buttons and faders.
     */
    private fun bringElementsToFront()
    {
        for (elem: ElementView in elements)
        {
            if ((elem !is LabelView) && (elem !is ImageView))
                elem.bringToFront()
        }
    }

    /**
     * Images go in at child index 2, below earlier images. Labels go in right after all images, so
     * with 3 images a label lands at index 5; with none, the index is also 2. Other views are
     * appended at the top.
     */
    private fun addElementVieuOnGridView(element: ElementView, layoutParameter: ViewGroup.LayoutParams)
    {
        if (element is ImageView) {
            binding.editFragmentRlContainer.addView(element, 2, layoutParameter
            )
        }
        else if (element is LabelView)
        {
            val listImages : MutableList<ElementView> = mutableListOf()
            for (elem: ElementView in elements)
            {
                if (elem is ImageView)
                    listImages.add(elem)
            }
            if (listImages.size != 0) {
                binding.editFragmentRlContainer.addView(element, 2+listImages.size, layoutParameter)
            }
            else
            {
                binding.editFragmentRlContainer.addView(element, 2, layoutParameter
                )
            }
            bringElementsToFront()
        }
        else {
            binding.editFragmentRlContainer.addView(element, layoutParameter)
        }
        Log.i(TAG, "$element ${binding.editFragmentRlContainer.indexOfChild(element)} ${binding.editFragmentRlContainer.childCount}")
    }

    /**
     * Sets the title and, if the colour string is not empty, the colour bar. Color.parseColor
     * throws IllegalArgumentException on a string it can't parse. Type-specific settings follow,
     * and the casts assume the view type matches the model type.
     */
    private fun setAttributeElementView(
        elementType: Element,
        elementView: ElementView
    ) {
        elementView.setLabelText(elementType.title)

        if (elementType.colorElement != "")
            elementView.setColorBar(Color.parseColor(elementType.colorElement))
        when (elementType.type) {
            Element.TypeElement.BUTTON -> {
                (elementView as ButtonView).isFlashMode((elementType as Button).isFlashMode())

            }
            Element.TypeElement.GRADIENT_FADER -> {
                (elementType as GradientFader).colors.apply {
                    // An empty gradient colour list leaves the fader's gradient unchanged.
                    if (this.isNotEmpty())
                    {
                        (elementView as FaderView).setColorGradient(this)

                    }
                }
            }
            Element.TypeElement.FADER_COLLECTION -> {
                (elementView as FaderCollectionView).setNbBanks((elementType as FaderCollection).nbBanks)
                elementView.setNbFaderPerBank(elementType.faderPerBank)
                elementView.isPercentage(elementType.isPercent)
            }
            Element.TypeElement.NUMBER_SELECTOR -> {
                (elementView as NumberSelectorView).setMinNumber((elementType as NumberSelector).minValue)
                elementView.setMaxNumber(elementType.maxValue)
                elementView.setShowLetter(elementType.triggerType == TriggerType.ZONE_NUMBER)
            }

            Element.TypeElement.IMAGE -> {
                (elementType as ImageElement)
                // With no image data, or data that doesn't decode to a bitmap, the image view
                // keeps whatever it showed.
                elementType.imageData?.apply {
                    val bitmap = loadBitmap(this)
                    bitmap?.let {
                        (elementView as ImageView).setImage(it)
                    }

                }
            }
            else -> {}
        }
    }

    /**
     * Base64.decode throws IllegalArgumentException on malformed input; BitmapFactory returns null
     * when the bytes aren't a supported image.
     */
    fun loadBitmap(imageData: String): Bitmap? {
        val imageByte: ByteArray = Base64.decode(imageData, Base64.NO_WRAP)
        return BitmapFactory.decodeByteArray(imageByte, 0, imageByte.size)
    }



}

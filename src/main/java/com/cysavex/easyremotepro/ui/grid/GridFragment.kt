/*
 * Shows one zone of a remote-control layout. An invisible RecyclerView grid of cells is laid out
 * only to measure where the cells are, and element views from the graphics SDK are then placed at
 * absolute margins in a RelativeLayout over it. Setup runs in a set order: onViewCreated
 * initialises the GridViewModel and asks it to display the grid, the padding event triggers
 * measurement of the laid-out cells, and the measured positions go back to the view model before
 * element events arrive. Each created view is appended to elements, and its index in that list is
 * the key shared with the view model. Incoming value updates find views by that index, and user
 * input is reported back with it before values are sent to the device.
 */
package com.cysavex.easyremotepro.ui.grid

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.core.view.ViewCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import com.cysavex.easyremotepro.R
import com.cysavex.easyremotepro.databinding.FragmentGridBinding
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
import org.koin.android.ext.android.getKoin
import org.koin.android.viewmodel.ext.android.getViewModel

/**
 *
 * Fragment container of the grid
 * Display the elements created
 *
 */
class GridFragment : Fragment(), ElementViewListener {
    companion object {
        const val TAG: String = "GridFragment"
        /**
         * Creates the fragment without arguments, so onViewCreated falls back to zone position 0.
         */
        fun newInstance() = GridFragment()
    }

    private lateinit var binding: FragmentGridBinding

    /**
     * Resolved from the Koin container on first use; onViewCreated reads its nbColumns to set the
     * column count.
     */
    private val gridManager: GridManager by lazy { getKoin().get<GridManager>() }
    /**
     * Obtained through Koin on first access; the binding, the observers and the listener callbacks
     * all use this one instance.
     */
    private val gridViewModel: GridViewModel by lazy { getViewModel<GridViewModel>() }
    /**
     * Views in the order they were added. A view's position in this list is the index the update
     * observers look up and the index onValueUpdated passes to setSelectedElement.
     */
    private val elements: MutableList<ElementView> = mutableListOf<ElementView>()

    /**
     * Top padding of the cell list in pixels; starts at 8 and becomes the padding event's value
     * plus 8.
     */
    private var paddingTop = 8

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_grid, container, false)
        // Gives the layout's data binding expressions access to the view model.
        binding.viewModel = gridViewModel
        return binding.root
    }

    /**
     * Init the grid with the top bar height, the zone types and the screen type
     * Init the column number of the list from the grid manager
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Drops views from an earlier view hierarchy, since the fragment instance can outlive its
        // view and stale entries would shift every index.
        elements.clear()

        //Init The number zone for this fragment
        val position = arguments?.getInt("position", 0) ?: 0

        // Passes the top bar height, the zone type names from resources, whether the screen is a
        // phone, and the zone position, before the grid is displayed below.
        gridViewModel.initGrid(
            ScreenUtils.getTopBarHeight(activity), //Margin bar
            resources.getStringArray(R.array.zone_type),
            ScreenUtils.getScreenType(context) == ScreenUtils.ScreenType.PHONE,
            position
        )

        // Uses the column count held by GridManager, so cells wrap into rows of nbColumns.
        binding.gridFragmentRvCellList.layoutManager = GridLayoutManager(this.context, gridManager.nbColumns)
        // INVISIBLE rather than GONE: the cells are still measured and laid out, which
        // addElementsGrid needs in order to read their positions, but they are not drawn.
        binding.gridFragmentRvCellList.visibility = View.INVISIBLE
        gridViewModel.displayGrid()
    }

    /**
     * Fill the elements of grid with the positions of the cells
     */
    private fun addElementsGrid() {
        // Posting defers the read until after the pending layout pass, when the children have
        // their final x and y.
        binding.gridFragmentRvCellList.post {
            val positions = arrayListOf<IntArray>()
            // Only cells currently attached as children are measured, in child order, giving one
            // position per cell.
            for (i in 0 until binding.gridFragmentRvCellList.childCount) {
                val v = binding.gridFragmentRvCellList.getChildViewHolder(binding.gridFragmentRvCellList.getChildAt(i))

                val cellPosition = IntArray(2)
                // Cell x is relative to the list, so the list's own x is added. Example: a cell at
                // x 120 in a list at x 16 gives 136.
                cellPosition[0] = v.itemView.x.toInt() + binding.gridFragmentRvCellList.x.toInt()
                // The y adds the top bar height instead. With a cell at y 48 and a 56-pixel bar,
                // the stored y is 104.
                cellPosition[1] = (v.itemView.y.toInt() + ScreenUtils.getTopBarHeight(activity))
                positions.add(cellPosition)
            }

            // Hands the cell positions back to the view model; element views are created only when
            // mutableLiveDataElement later emits.
            gridViewModel.addElements(positions)
        }
    }

    /**
     * Activity Created:
     * Binding Observer for the views models liveData
     * - mutableLiveDataPaddingGrid: the top padding of the grid
     * - mutableLiveDataElement: Add a sdk elements views for each elements
     * - mutableLiveUpdateValueElement: Update the value for the element
     * - mutableLiveUpdateValueButton
     * - mutableLiveUpdateValueFaderCollection
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        //Create the elements with the coordinates
        gridViewModel.mutableLiveDataPaddingGrid.observe(
            viewLifecycleOwner,
            {
                // Example: a padding value of 40 sets paddingTop to 48. The cells are measured
                // only after this padding is applied, so their positions include it.
                it.contentIfNotHandled?.let { value ->
                    paddingTop = value + 8
                    binding.gridFragmentRvCellList.setPadding(0, paddingTop, 0, 0)
                    addElementsGrid()
                }
            }
        )

        //Add the element views
        gridViewModel.mutableLiveDataElement.observe(viewLifecycleOwner, androidx.lifecycle.Observer {
            // Each event carries the element and its width and height in pixels, which become the
            // layout parameters in addElementView.
            it?.contentIfNotHandled?.let { value ->
                //Get the position for add the element view
                val x = gridViewModel.coordinates.first
                val y = gridViewModel.coordinates.second

                //Add the element
                val element = value.first
                val elementWidth = value.second.first
                val elementHeight = value.second.second
                // Without an attached context no view is created for the event.
                context?.let {
                    // Each branch builds the SDK view that matches the element type and sets any
                    // variant flag before addElementView. A type with no branch creates no view,
                    // so elements does not grow for it.
                    when (element.type) {
                        Element.TypeElement.BUTTON -> {
                            addElementView(
                                elementWidth,
                                elementHeight,
                                x,
                                y,
                                ButtonView(it),
                                element
                            )
                        }
                        Element.TypeElement.COLOR_WHEEL -> {
                            addElementView(
                                elementWidth,
                                elementHeight,
                                x,
                                y,
                                ColorWheelElement(it),
                                element
                            )
                        }
                        Element.TypeElement.FADER -> {
                            val faderView = FaderView(it)
                            // The cast requires FADER elements to be Fader models; a fader that is
                            // not horizontal is drawn vertically.
                            faderView.setVerticalFader(!(element as Fader).isHorizontal)
                            addElementView(
                                elementWidth,
                                elementHeight,
                                x,
                                y,
                                faderView,
                                element
                            )
                        }
                        Element.TypeElement.GRADIENT_FADER -> {
                            val view = FaderView(it)
                            // Gradient, colour and plain faders all use FaderView and differ only
                            // by the flag set on it.
                            view.setGradientFader(true)
                            addElementView(
                                elementWidth,
                                elementHeight,
                                x,
                                y,
                                view,
                                element
                            )
                        }
                        Element.TypeElement.FADER_COLLECTION -> {
                            addElementView(
                                elementWidth,
                                elementHeight,
                                x,
                                y,
                                FaderCollectionView(it),
                                element
                            )
                        }
                        Element.TypeElement.NUMBER_SELECTOR -> {
                            val numberElement = NumberSelectorView(it)
                            // Letters are shown only for selectors whose trigger type is
                            // ZONE_NUMBER.
                            numberElement.setShowLetter(element.triggerType == TriggerType.ZONE_NUMBER)
                            addElementView(
                                elementWidth,
                                elementHeight,
                                x,
                                y,
                                numberElement,
                                element
                            )
                        }
                        Element.TypeElement.SWATCH -> {
                            addElementView(
                                elementWidth,
                                elementHeight,
                                x,
                                y,
                                ColorSwatchView(it),
                                element
                            )
                        }
                        Element.TypeElement.RGB_FADER -> {
                            addElementView(
                                elementWidth,
                                elementHeight,
                                x,
                                y,
                                RgbView(it),
                                element
                            )
                        }
                        Element.TypeElement.LABEL -> {
                            addElementView(
                                elementWidth,
                                elementHeight,
                                x,
                                y,
                                LabelView(it),
                                element
                            )
                        }
                        Element.TypeElement.COLOR_FADER -> {
                            val view = FaderView(it)
                            view.setColorFader(true)
                            addElementView(
                                elementWidth,
                                elementHeight,
                                x,
                                y,
                                view,
                                element
                            )
                        }
                        Element.TypeElement.IMAGE -> {
                            addElementView(
                                elementWidth,
                                elementHeight,
                                x,
                                y,
                                ImageView(it),
                                element
                            )
                        }
                        else -> {}
                    }
                }
            }
        })

        gridViewModel.mutableLiveUpdateValueElement.observe(viewLifecycleOwner, androidx.lifecycle.Observer {
            // An update for an index not yet in elements is dropped, which covers events that
            // arrive before the views are created.
            if (elements.isNotEmpty() && it.first < elements.size)
                elements[it.first].setValueElementView(it.second)

        })

        gridViewModel.mutableLiveUpdateValueButton.observe(viewLifecycleOwner, androidx.lifecycle.Observer {
            // The index must point at a ButtonView, because the cast fails for any other view.
            if (elements.isNotEmpty() && it.first < elements.size) {
                (elements[it.first] as ButtonView).setIsClicked(it.second)
            }
        })

        gridViewModel.mutableLiveUpdateValueFaderCollection.observe(
            viewLifecycleOwner,
            androidx.lifecycle.Observer {
                if (elements.isNotEmpty() && it.first < elements.size) {
                    val faderGroup = elements[it.first] as FaderCollectionView
                    // Passes the second and third values of the event to the collection, and
                    // invalidate forces a redraw.
                    faderGroup.setValueFaderCollection(it.second, it.third)
                    faderGroup.invalidate()
                }
            })
    }

    /**
     * Add the element on the RelativeLayout and add the element in the ElementsGrid
     */
    @Suppress("LongParameterList")
    private fun addElementView(elementWidth: Int, elementHeight: Int, x: Int, y: Int, elementView: ElementView, element: Element) {
        // Width and height are the element size from the event. x and y become left and top
        // margins, placing the view at an absolute position from the container's top-left corner.
        val layoutParameter = RelativeLayout.LayoutParams(elementWidth, elementHeight)
        layoutParameter.setMargins(x, y, 0, 0)

        // Every element gets the white theme and live mode, and reports input back to this
        // fragment through ElementViewListener.
        elementView.setThemeElement(ElementView.ThemeElement.WHITE)
        elementView.setLiveMode(true)
        elementView.setListener(this)
        setAttributeElementView(element, elementView)
        // The view is appended before it is added to the container, so the LabelView branch counts
        // ImageViews in a list that already includes this view.
        elements.add(elementView)

        addElementViewOnGridView(elementView, layoutParameter)
    }

    private fun setAttributeElementView(element: Element, elementView: ElementView) {
        elementView.setLabelText(element.title)
        // An empty colorElement leaves the colour bar unset. Any other value goes to
        // Color.parseColor, which throws IllegalArgumentException for a string it cannot parse.
        if (element.colorElement != "") elementView.setColorBar(Color.parseColor(element.colorElement))

        // Applies per-type settings. Each cast assumes the view was built for the same type in the
        // element observer.
        when (element.type) {
            Element.TypeElement.BUTTON -> {
                (elementView as ButtonView).isFlashMode((element as Button).isFlashMode)
            }
            Element.TypeElement.GRADIENT_FADER -> {
                val gradientFader = element as GradientFader
                // An empty colour list leaves the fader's gradient untouched.
                if (gradientFader.colors.isNotEmpty())
                    (elementView as FaderView).setColorGradient(gradientFader.colors)
            }
            Element.TypeElement.FADER_COLLECTION -> {
                (elementView as FaderCollectionView)
                val faderCollection = element as FaderCollection
                elementView.setNbBanks(faderCollection.nbBanks)
                elementView.setNbFaderPerBank(faderCollection.faderPerBank)
                elementView.isPercentage(faderCollection.isPercent)
            }
            Element.TypeElement.NUMBER_SELECTOR -> {
                (elementView as NumberSelectorView)
                val numberSelector = element as NumberSelector
                elementView.setMinNumber(numberSelector.minValue)
                elementView.setMaxNumber(numberSelector.maxValue)
            }
            Element.TypeElement.IMAGE -> {
                val imageElement = element as ImageElement
                // A null imageData, or bytes that do not decode to a bitmap, leave the ImageView
                // without an image.
                imageElement.imageData?.let { encodedString ->
                    loadBitmap(encodedString)?.let {
                        (elementView as ImageView).setImage(it)
                    }
                }
            }
            else -> {}
        }
    }

    private fun addElementViewOnGridView(element: ElementView, layoutParameter: RelativeLayout.LayoutParams) {
        // Child order sets drawing order in the RelativeLayout, with index 0 drawn first.
        // ImageViews therefore sit beneath everything, labels just above them, and other views on
        // top.
        when (element) {
            is com.cysavex.graphicsremotesdk.ImageView -> {
                binding.gridFragmentRlContainer.addView(element, 0, layoutParameter)
            }
            is LabelView -> {
                // We want to add the label above every other views except ImageView
                val index = elements.filterIsInstance<com.cysavex.graphicsremotesdk.ImageView>().size

                // With two ImageViews in elements, index is 2 and the label goes right after them.
                // Each later label takes that same slot, so it sits beneath labels added earlier.
                if (index != 0) { // move label above all ImageView
                    binding.gridFragmentRlContainer.addView(element, index, layoutParameter)
                } else { // fallback, move label at first position
                    binding.gridFragmentRlContainer.addView(element, 0, layoutParameter)
                }
            }
            else -> {
                // Appended last, so it draws above images and labels.
                binding.gridFragmentRlContainer.addView(element, layoutParameter)
            }
        }
    }

    /**
     * Raise the views other than labels to the top
     */
    private fun bringElementsToFront() {
        // Iterates in insertion order. Each bringToFront moves the view to the end of its parent's
        // children, so the last non-label element ends up drawn on top.
        for (element in elements) {
            when (element) {
                !is LabelView -> {
                    element.bringToFront()
                }

                is com.cysavex.graphicsremotesdk.ImageView -> {
                    ViewCompat.setTranslationZ(element, 0f)
                }
            }
        }
    }

    /**
     * Load the image from text base 64 for the element image
     */
    fun loadBitmap(imageData: String): Bitmap? {
        // Base64.decode throws IllegalArgumentException when the string is not valid base64, and
        // that is not caught here.
        val decodedString = Base64.decode(imageData, Base64.NO_WRAP)
        // decodeByteArray returns null when the bytes are not a supported image format, which
        // setAttributeElementView treats as no image.
        val decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
        return decodedByte
    }

    /**
     * Interface implementation from ElementViewListener: send the new value of the element
     * to the ViewModel
     */
    override fun onValueUpdated(newValue: Int, element: ElementView) {
        // The index is the view's position in elements, the same index the update observers use.
        val index = elements.indexOf(element)
        gridViewModel.setSelectedElement(index)
        // Each change is sent twice with the same value, BEGIN first and then END.
        gridViewModel.sendValueToDevice(newValue, CommandsManagerImpl.ElementStatus.BEGIN)
        gridViewModel.sendValueToDevice(newValue, CommandsManagerImpl.ElementStatus.END)
    }

    override fun onValueUpdatedFaderCollection(newValue: Int, indexFader: Int, element: ElementView) {
        // The collection is found the same way, and indexFader picks the fader inside it. The
        // value goes out in a single send with no BEGIN or END status.
        val index = elements.indexOf(element)
        gridViewModel.setSelectedElement(index)
        gridViewModel.sendValueFaderCollectionToDevice(indexFader, newValue)
    }
}

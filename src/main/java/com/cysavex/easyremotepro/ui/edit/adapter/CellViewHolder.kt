/*
 * Shows one square of the edit grid and, when it is tapped, offers a grid of element icons to put
 * in it. bind sizes the cell and swaps between the red look, with the plus icon hidden, and the
 * selectable look, with it shown. onCellClick is wired in as the layout's binding handler. It
 * inflates the picker, hands the cell's screen and list position to an ElementIconsAdapter and
 * shows the picker in a popup on tablets, or posts it on the EventBus otherwise. Picking an icon
 * calls back into onElementIconsClicked, which closes the popup and clears the selection.
 */
package com.cysavex.easyremotepro.ui.edit.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cysavex.easyremotepro.R
import com.cysavex.easyremotepro.databinding.CellEditLayoutBinding
import com.cysavex.easyremotepro.ui.custom.SquareView
import com.cysavex.easyremotepro.ui.edit.events.OnCellClickEvent
import com.cysavex.easyremotepro.utils.GridSpacingItemDecoration
import com.cysavex.easyremotepro.utils.ScreenUtils
import com.cysavex.graphicsremotesdk.utils.Utils
import org.greenrobot.eventbus.EventBus

class CellViewHolder(private val cellEditLayoutBinding: CellEditLayoutBinding) :
        RecyclerView.ViewHolder(cellEditLayoutBinding.root), ElementIconsListener {

    /**
     * Assigned only in onCellClick, so onElementIconsClicked must not run before a click or the
     * lateinit read throws.
     */
    private lateinit var context: Context
    /**
     * Created only on tablets, and read only behind the same tablet check.
     */
    private lateinit var popupWindow: PopupWindow
    /**
     * Reused buffer for getLocationOnScreen, holding x at index 0 and y at index 1. The same array
     * object is given to elementIconsAdapter, so later refills show through there.
     */
    private val positionCell = IntArray(2)
    private val elementIconsAdapter = ElementIconsAdapter(this)

    init {
        cellEditLayoutBinding.handler = this
    }

    fun bind(squareSize: Int, cellIsRed: Boolean) {
        val params = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        // These margins are raw pixels, not dp.
        params.setMargins(4, 4, 4, 4)
        itemView.findViewById<RelativeLayout>(R.id.cell_edit_layout_container)?.apply {
            params.width = squareSize
            params.height = squareSize
            setLayoutParams(params)
        }
        itemView.findViewById<SquareView>(R.id.cell_edit_layout_square)?.layoutParams?.width = squareSize

        // onCellClick reads the position again before using it, since scrolling moves the cell
        // after binding.
        itemView.getLocationOnScreen(positionCell)
        if (cellIsRed) {
            itemView.findViewById<ImageView>(R.id.cell_edit_layout_iv_plus)?.visibility = View.GONE
            itemView.findViewById<SquareView>(R.id.cell_edit_layout_square)
                    ?.setBackgroundResource(R.drawable.background_cell_edit_resize)
        } else {
            itemView.findViewById<ImageView>(R.id.cell_edit_layout_iv_plus)?.visibility = View.VISIBLE
            itemView.findViewById<SquareView>(R.id.cell_edit_layout_square)
                    ?.setBackgroundResource(R.drawable.selector_background_cell_edit)
        }
    }

    fun onCellClick(view: View) {
        // The cast throws ClassCastException if the view is not hosted in an AppCompatActivity.
        context = view.context as AppCompatActivity
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The parent only supplies layout params; attachToRoot is false, so the popup or the event
        // receiver decides where the view goes.
        val layout = inflater.inflate(R.layout.dialog_add_element, cellEditLayoutBinding.root.parent as ViewGroup, false)
        // The selected state stays set until the popup is dismissed or an icon is picked.
        itemView.isSelected = true
        itemView.getLocationOnScreen(positionCell)
        elementIconsAdapter.positionCell = positionCell
        elementIconsAdapter.positionCellList = adapterPosition
        setRecyclerView(layout, context)
        if (ScreenUtils.getScreenType(context) == ScreenUtils.ScreenType.TABLET) {
            showPopupWindow(context, layout)
        } else {
            EventBus.getDefault().post(OnCellClickEvent(layout, itemView))
        }
    }

    private fun showPopupWindow(context: Context, layout: View) {
        val sizePopupWindows = Utils.convertDpToPX(270f, context)
        popupWindow = PopupWindow(layout, sizePopupWindows, sizePopupWindows, true)
        initPopupWindow(popupWindow, layout)
        setPositionPopup(popupWindow, context, sizePopupWindows, positionCell)
    }

    private fun initPopupWindow(popupWindow: PopupWindow, layout: View) {
        popupWindow.contentView = layout
        popupWindow.isOutsideTouchable = true
        popupWindow.setBackgroundDrawable(null)
        popupWindow.isFocusable = true
        popupWindow.setOnDismissListener { itemView.isSelected = false }
    }

    private fun setPositionPopup(popupWindow: PopupWindow, context: Context,
                                 sizePopupWindows: Int, positionCell: IntArray) {
        val displayMetrics = context.resources.displayMetrics
        // These are the largest y and x at which a popup of this size still fits below or beside
        // the cell. For example, a 1920-pixel-tall screen with a 540-pixel popup gives 1380, so a
        // cell at y 1500 gets its popup moved upward.
        val toolbarHeight = displayMetrics.heightPixels - sizePopupWindows
        val widthPopup = displayMetrics.widthPixels - sizePopupWindows
        if (positionCell[1] > toolbarHeight) {
            if (positionCell[0] > widthPopup) {
                popupWindow.showAsDropDown(itemView, -sizePopupWindows, -sizePopupWindows)
            } else {
                // Lifting by the popup size plus the cell height puts the popup's bottom edge at
                // the cell's top edge.
                popupWindow.showAsDropDown(itemView, 0, -sizePopupWindows - itemView.height)
            }
        } else {
            popupWindow.showAsDropDown(itemView, 0, 0)
        }
    }

    private fun setRecyclerView(layout: View, context: Context) {
        val recyclerView = layout
                .findViewById<RecyclerView>(R.id.dialog_add_element_rv_elements)
        // The column count matches the span count passed to the spacing decoration.
        recyclerView.layoutManager = GridLayoutManager(context, 3)
        recyclerView.addItemDecoration(
                GridSpacingItemDecoration(3, context
                        .resources
                        ?.getDimensionPixelOffset(R.dimen.grid_project_offset) ?: 4, true, 0))
        recyclerView.adapter = elementIconsAdapter
    }

    /**
     * ElementIconsAdapter calls this after an icon is chosen.
     */
    override fun onElementIconsClicked() {
        if (ScreenUtils.getScreenType(context) == ScreenUtils.ScreenType.TABLET) {
            popupWindow.dismiss()
        }
        itemView.isSelected = false
    }
}

/*
 * Abstract RecyclerView adapter that shows a collection of items and tracks which are selected.
 * Selection is held by item value in an insertion-ordered set, so it is independent of positions
 * and item replacement. Clicks from the inner ViewHolder go through onItemClicked, which toggles
 * selection. The selection size is capped by maxSelectionCount, with the oldest selections evicted
 * first. Changes rebind all rows, and each row reads its selected state from the set at bind time.
 */
package com.gartaro.mobileappkit.widget

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.gartaro.mobileappkit.extensions.removeOldest
import com.gartaro.mobileappkit.extensions.safeSwap

abstract class AVersatileSelectionAdaptor<I, VH : AVersatileSelectionAdaptor<I, VH>.ViewHolder>(
  protected val context: Context,
  itemArray: Array<I>? = null,
  items: Collection<I>? = null,
  private val maxSelectionCount: Int,
  private val unselectAllowed: Boolean
) :
  RecyclerView.Adapter<AVersatileSelectionAdaptor<I, VH>.ViewHolder>() {
  companion object {
    const val LOG_TAG = "AVersatileSelectionAdaptor"
    const val UNLIMITED_MAX_SELECTION_COUNT = -1
  }

  var onItemClickedListener: ((I) -> Unit)? = null
  var onItemLongClickedListener: ((I) -> Unit)? = null
  var onSelectionChangedListener: ((I, Boolean) -> Unit)? = null

  /**
   * An array argument takes precedence over the collection; if both are null, the adapter reports
   * zero items.
   */
  private var _items: Collection<I>? = itemArray?.toList() ?: items

  /**
   * Insertion order makes first() the oldest selection, which is what the eviction in selectItem
   * relies on.
   */
  private var selectedItemSet = LinkedHashSet<I>()

  override fun getItemCount(): Int {
    return getItems()?.size ?: 0
  }

  /**
   * For collections that are not lists, elementAt walks the collection up to the position.
   */
  override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
    getItems()?.elementAt(position)?.apply {
      viewHolder.bindItem(position, this)
    }
  }

  open fun setItems(items: Collection<I>?) {
    _items = items
    notifyDataSetChanged()
  }

  open fun clearItems() {
    setItems(null)
  }

  /**
   * When unselectAllowed is false, clicking a selected item leaves it selected, but the click
   * listener still fires.
   */
  fun onItemClicked(item: I) {
    if (selectedItemSet.contains(item)) {
      unselectItem(item, true)
    } else {
      selectItem(item, true)
    }

    onItemClickedListener?.invoke(item)
  }

  fun setSelectedItems(items: Collection<I>) {
    selectedItemSet.clear()
    selectedItemSet.addAll(items)
    notifyDataSetChanged()
  }

  fun addSelectedItems(items: Collection<I>) {
    selectedItemSet.addAll(items)
    notifyDataSetChanged()
  }

  fun removeSelectedItems(items: Collection<I>) {
    selectedItemSet.removeAll(items)
    notifyDataSetChanged()
  }

  fun selectItem(item: I, publish: Boolean) {
    // Example: with max 2 and {a, b} selected, selecting c evicts a and gives {b, c}. With max 0,
    // the set is emptied and nothing is added. A negative max never evicts.
    while (
      (maxSelectionCount > 0 && selectedItemSet.size >= maxSelectionCount) ||
      (maxSelectionCount == 0 && selectedItemSet.size > 0)
    ) {
      // The oldest item is read before removal so the listener can be told which item was dropped.
      val oldest = selectedItemSet.first()
      selectedItemSet.removeOldest()
      if (publish) {
        onSelectionChangedListener?.invoke(oldest, false)
      }
    }

    if (maxSelectionCount != 0) {
      selectedItemSet.add(item)
      if (publish) {
        onSelectionChangedListener?.invoke(item, true)
      }
    }

    notifyDataSetChanged()
  }

  /**
   * This overload ignores maxSelectionCount and never notifies the selection listener.
   */
  fun selectItem(item: I) {
    selectedItemSet.add(item)
    notifyDataSetChanged()
  }

  /**
   * Positions out of range are ignored because elementAtOrNull yields null.
   */
  fun selectPosition(position: Int, publish: Boolean = false) {
    getItems()?.elementAtOrNull(position)?.apply {
      selectItem(this, publish)
    }
  }

  fun unselectItem(item: I, publish: Boolean) {
    if (unselectAllowed) {
      selectedItemSet.remove(item)
      notifyDataSetChanged()

      if (publish) {
        onSelectionChangedListener?.invoke(item, false)
      }
    }
  }

  /**
   * This overload removes the item even when unselectAllowed is false, and publishes nothing.
   */
  fun unselectItem(item: I) {
    selectedItemSet.remove(item)
    notifyDataSetChanged()
  }

  fun unselectPosition(position: Int, publish: Boolean = false) {
    getItems()?.elementAtOrNull(position)?.apply {
      unselectItem(this, publish)
    }
  }

  fun moveItem(fromPosition: Int, toPosition: Int) {
    // Only mutable item collections can be reordered
    (getItems() as? MutableCollection<*>)?.apply {
      if (fromPosition < toPosition) {
        // The item bubbles forward by adjacent swaps; for example, moving 1 to 3 swaps (1,2), then
        // (2,3).
        for (i in fromPosition until toPosition) {
          safeSwap(i, i + 1)
        }
      } else {
        // Moving 3 to 1 swaps (3,2), then (2,1).
        for (i in fromPosition downTo toPosition + 1) {
          safeSwap(i, i - 1)
        }
      }

      notifyItemMoved(fromPosition, toPosition)
    }
  }

  fun clearSelectedItems() {
    selectedItemSet.clear()
    notifyDataSetChanged()
  }

  open fun getItems(): Collection<I>? {
    return _items
  }

  abstract inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * This is null until the first bind, so clicks on a row that has not been bound are ignored.
     */
    protected var boundPosition: Int? = null
    protected var boundItem: I? = null

    init {
      view.setOnClickListener {
        boundPosition?.let {
          boundItem?.apply {
            onItemClicked(this)
          }
        }
      }

      // The long click is consumed only when a listener exists; otherwise the chain yields null
      // and falls back to false.
      view.setOnLongClickListener {
        boundPosition?.let {
          boundItem?.let { item ->
            onItemLongClickedListener?.let { listener ->
              listener(item)
              true
            }
          }
        } ?: false
      }
    }

    fun bindItem(position: Int, item: I) {
      boundPosition = position
      boundItem = item
      // The selected flag is a snapshot taken at bind time; later changes reach the row only by
      // rebinding.
      bindItem(position, item, selectedItemSet.contains(item))
    }

    abstract fun bindItem(position: Int, item: I, isSelected: Boolean)
  }
}

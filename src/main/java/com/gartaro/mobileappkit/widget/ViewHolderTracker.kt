package com.gartaro.mobileappkit.widget

import android.util.SparseArray
import androidx.recyclerview.widget.RecyclerView
import java.util.HashMap

/**
 * Keeps a two-way mapping between adapter positions and the holders currently bound to them.
 */
class ViewHolderTracker<VH : RecyclerView.ViewHolder> {
    companion object {
        const val LOG_TAG = "ViewHolderTracker"
    }

    // лямбда, вызываемая при привязке ViewHolder'а к позиции
    var onBoundListener: ((position: Int, vh: VH)->Unit)? = null

    // лямбда, вызываемая при отвязке ViewHolder'а от позиции
    var onUnboundListener: ((position: Int, vh: VH)->Unit)? = null

    private val viewHolderSparseArray = SparseArray<VH>()
    private val viewHolderPositionMap = HashMap<VH, Int>()

    /**
     * Метод, который должен быть первым в [Adapter.onBindViewHolder]. Он вызывает слушатель onBoundListener и
     * реализует функционал [ViewHolderTracker].
     * @param [position] - позиция, на которую привязывается [ViewHolder]
     * @param [viewHolder] - ViewHolder, привязываемый к позиции [position]
     */
    fun onBind(position: Int, viewHolder: VH) {
        // A holder reused for a new position first loses its old position entry and fires
        // onUnboundListener. This keeps both maps pointing at each other. Rebinding to the same
        // position still fires unbound, then bound.
        viewHolderPositionMap[viewHolder]?.let {
            if (viewHolderSparseArray[it] === viewHolder) viewHolderSparseArray.remove(it)
            onUnboundListener?.invoke(it, viewHolder)
        }
        // A holder still recorded at this position is displaced: it loses its entry and fires
        // onUnboundListener now, so its own later rebind cannot clear this position.
        viewHolderSparseArray[position]?.let {
            if (it !== viewHolder) {
                viewHolderPositionMap.remove(it)
                onUnboundListener?.invoke(position, it)
            }
        }
        viewHolderSparseArray.put(position, viewHolder)
        viewHolderPositionMap[viewHolder] = position
        // Both maps are already updated here, so the listener can call getPositionFor and
        // getViewHolderFor.
        onBoundListener?.invoke(position, viewHolder)
    }

    /**
     * Возвращает позицию объекта, к которому привязан [viewHolder].
     * Если [viewHolder] не привязан к объекту, возвращает null.
     */
    fun getPositionFor(viewHolder: VH): Int? {
        return viewHolderPositionMap[viewHolder]
    }

    /**
     * Возвращает viewHolder, привязанный к объекту в позиции [position].
     * Если [position] не содержит в себе данных, возвращает null.
     */
    fun getViewHolderFor(position: Int): VH? {
        return viewHolderSparseArray[position]
    }

}

/*
 * Turns a list of integer cell codes into CellViewHolders: a code of 1 draws the red variant and
 * any other value the normal one. getItemCount reports zero until updateCells first supplies a
 * list, and each update redraws the whole grid. squareSize is read at bind time, so it should be
 * set before updateCells.
 */
package com.cysavex.easyremotepro.ui.edit.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.cysavex.easyremotepro.R
import com.cysavex.easyremotepro.databinding.CellEditLayoutBinding

class CellsAdapter : RecyclerView.Adapter<CellViewHolder>() {

    lateinit var cellList: List<Int>
    var squareSize: Int = 0

    override fun getItemCount(): Int {
        return if (::cellList.isInitialized) cellList.size else 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CellViewHolder {
        val binding = DataBindingUtil.inflate<CellEditLayoutBinding>(LayoutInflater.from(parent.context),
                R.layout.cell_edit_layout, parent, false)
        return CellViewHolder(binding)
    }

    override fun onBindViewHolder(holder: CellViewHolder, position: Int) {
        val cell = cellList[position]
        holder.bind(squareSize, cell == 1)
    }

    fun updateCells(cellList: List<Int>) {
        this.cellList = cellList
        notifyDataSetChanged()
    }
}

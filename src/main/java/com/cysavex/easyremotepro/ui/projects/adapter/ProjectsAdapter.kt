/*
 * Feeds the projects list with one row per ProjectCellViewModel followed by a single footer row.
 * updateProjects replaces the list and redraws everything. renameProject and removeProjectAtIndex
 * only send change notices, so the list given to updateProjects must already show the change.
 */
package com.cysavex.easyremotepro.ui.projects.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView

import com.cysavex.easyremotepro.R
import com.cysavex.easyremotepro.databinding.CellProjectLayoutBinding
import com.cysavex.easyremotepro.databinding.FooterProjectLayoutBinding
import com.cysavex.easyremotepro.ui.projects.ProjectCellViewModel

class ProjectsAdapter(
    private var callback: OnProjectCallback) : RecyclerView.Adapter<ProjectViewHolder>() {
    /**
     * View type ids; onCreateViewHolder compares against them to choose the row or the footer
     * layout.
     */
    private var CELL_TYPE_REGULAR_ITEM = 0
    private val CELL_TYPE_FOOTER = 1
    private lateinit var projectListMV : List<ProjectCellViewModel>

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProjectViewHolder {
        return if (viewType == CELL_TYPE_REGULAR_ITEM) {
            val binding = DataBindingUtil.inflate<CellProjectLayoutBinding>(
                LayoutInflater.from(parent.context),
                R.layout.cell_project_layout, parent, false
            )
            ProjectViewHolder(binding, callback)
        } else {
            val binding = DataBindingUtil.inflate<FooterProjectLayoutBinding>(
                LayoutInflater.from(parent.context),
                R.layout.footer_project_layout, parent, false
            )
            ProjectViewHolder(binding, callback)
        }
    }

    /**
     * With three projects the count is 4; before updateProjects runs it is 0, so neither rows nor
     * a footer are shown.
     */
    override fun getItemCount(): Int {
        // One extra cell for the footer once the list is set
        return if (::projectListMV.isInitialized) projectListMV.size + 1 else 0
    }

    override fun onBindViewHolder(holder: ProjectViewHolder, position: Int) {
        // Footer holders have no row binding, so only regular rows are bound; position indexes the
        // list directly because the footer comes last.
        if (holder.itemViewType == CELL_TYPE_REGULAR_ITEM) {
            val name = projectListMV[position].name
            holder.bind(name, projectListMV[position].isSync)
        }
    }

    fun updateProjects(projectList: List<ProjectCellViewModel>) {
        projectListMV = projectList
        notifyDataSetChanged()
    }

    fun renameProject(position: Int) {
        notifyItemChanged(position)
    }

    fun removeProjectAtIndex(position: Int) {
        notifyItemRemoved(position)
    }

    override fun getItemViewType(position: Int): Int {
        // The footer sits at index size, e.g. position 3 with three projects; RecyclerView only
        // asks about positions below getItemCount, so the list is set by then.
        return if (position == projectListMV.size) {
            CELL_TYPE_FOOTER
        } else {
            CELL_TYPE_REGULAR_ITEM
        }
    }

}

/*
 * Serves both as a project row and as the footer of the projects list, depending on which binding
 * its constructor gets. The layouts call onProjectClick and onNewProjectClick through the handler
 * variable. A long press on a row opens a context menu for rename, duplicate and delete. Each
 * action goes to the shared OnProjectCallback, carrying the name stored by bind or the holder's
 * adapter position.
 */
package com.cysavex.easyremotepro.ui.projects.adapter

import android.view.ContextMenu
import android.view.MenuItem
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.cysavex.easyremotepro.R
import com.cysavex.easyremotepro.databinding.CellProjectLayoutBinding
import com.cysavex.easyremotepro.databinding.FooterProjectLayoutBinding
import com.cysavex.remotesdk.models.Project

class ProjectViewHolder : RecyclerView.ViewHolder, View.OnCreateContextMenuListener,
    MenuItem.OnMenuItemClickListener {
    private val projectViewModel = ProjectViewModel()
    private var callbackProjectViewHolder: OnProjectCallback? = null
    /**
     * Set only by the row constructor, so bind must never be called on a footer holder.
     */
    private lateinit var cellProjectLayoutBinding: CellProjectLayoutBinding
    private var projectName: String = ""
    private var projectSync = Project.SyncStatus.notSynced

    /**
     * Row holder: registering as the context menu listener makes a long press on the row build the
     * menu.
     */
    constructor (binding: CellProjectLayoutBinding, callback: OnProjectCallback) : super(binding.root) {
        cellProjectLayoutBinding = binding
        callbackProjectViewHolder = callback
        binding.handler = this
        binding.root.setOnCreateContextMenuListener(this)
    }

    constructor (binding: FooterProjectLayoutBinding, callback: OnProjectCallback)  : super(binding.root) {
        callbackProjectViewHolder = callback
        binding.handler = this
    }

    override fun onCreateContextMenu(
        contextMenu: ContextMenu,
        view: View,
        contextMenuInfo: ContextMenu.ContextMenuInfo?
    ){
        // The order argument sorts the menu as rename, duplicate, delete, whatever order the items
        // are added in; the ids 1, 2 and 3 are what onMenuItemClick switches on.
        contextMenu.add(0, 1, 1, view.context.getString(R.string.menu_project_rename))
            .setOnMenuItemClickListener(this)
        contextMenu.add(0, 3, 3, view.context.getString(R.string.menu_project_delete))
            .setOnMenuItemClickListener(this)
        contextMenu.add(0, 2, 2, view.context.getString(R.string.menu_project_duplicate))
            .setOnMenuItemClickListener(this)
    }

    /**
     * adapterPosition is read at click time, so it reflects moves or removals since bind.
     * Returning true marks the click as handled.
     */
    override fun onMenuItemClick(menuItem: MenuItem) : Boolean{
        when (menuItem.itemId) {
            1 ->
                callbackProjectViewHolder?.onRenameProjectClick(adapterPosition, projectName)
            2 ->
                callbackProjectViewHolder?.onDuplicateProjectClick(adapterPosition)
            3 ->
                callbackProjectViewHolder?.onDeleteProjectClick(adapterPosition)
            else -> { }
        }
        return true
    }

    fun bind(projectName: String, projectSync: Project.SyncStatus) {
        this.projectName = projectName
        this.projectSync = projectSync
        projectViewModel.bind(projectName, projectSync)
        cellProjectLayoutBinding.viewModel = projectViewModel
    }

    fun onProjectClick() {
        callbackProjectViewHolder?.onProjectClick(projectName)
    }

    fun onNewProjectClick() {
        callbackProjectViewHolder?.onNewProjectClick()
    }
}

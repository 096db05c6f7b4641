/*
 * Receives taps and context-menu actions from project list rows and the footer, identified by
 * project name or adapter position.
 */
package com.cysavex.easyremotepro.ui.projects.adapter

interface OnProjectCallback {
    fun onProjectClick(projectName: String)

    fun onNewProjectClick()

    fun onRenameProjectClick(positionProject: Int, projectName: String)

    fun onDeleteProjectClick(position: Int)

    fun onDuplicateProjectClick(positionProject: Int)
}

/*
 * Shows the user's projects in a grid and lets them open, create, rename, delete or duplicate a
 * project, sign in to the cloud, and pull to sync. The Koin-provided view model holds the data:
 * its LiveData feeds the adapter, the sort menu title, the cloud popup and the refresh spinner.
 * Adapter callbacks open one shared confirmation dialog and first store the target position in the
 * view model. onPositiveButtonClicked later reads that position and picks its action from the open
 * dialog's type. Opening a project is deferred: the name is kept until the next refresh ends, then
 * saved to preferences before LiveActivity starts.
 */
package com.cysavex.easyremotepro.ui.projects

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import com.gartaro.mobileappkit.cloud.CloudAgent
import com.gartaro.mobileappkit.utils.NameChecker
import com.cysavex.easyremotepro.R
import com.cysavex.easyremotepro.databinding.FragmentProjectsBinding
import com.cysavex.easyremotepro.ui.base.BaseDialogFragment
import com.cysavex.easyremotepro.ui.base.BaseDialogListener
import com.cysavex.easyremotepro.ui.edit.EditActivity
import com.cysavex.easyremotepro.ui.live.LiveActivity
import com.cysavex.easyremotepro.ui.projects.adapter.OnProjectCallback
import com.cysavex.easyremotepro.ui.projects.adapter.ProjectsAdapter
import com.cysavex.easyremotepro.utils.GridSpacingItemDecoration
import com.cysavex.easyremotepro.utils.PreferenceHelper
import com.cysavex.easyremotepro.utils.ScreenUtils
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel

class ProjectsFragment : Fragment(), BaseDialogListener, OnProjectCallback {

    /**
     * Assigned in onCreateView; methods that read it, such as updateLightcloudButton, must not run
     * before that.
     */
    private lateinit var binding : FragmentProjectsBinding
    private val projectsViewModel: ProjectsViewModel by viewModel()
    /**
     * Built when the fragment is constructed, with the fragment as its callback, so project clicks
     * and menu actions come back to the On*Click overrides below.
     */
    val projectsAdapter = ProjectsAdapter(this)
    /**
     * String resource shown as the sort menu title. It starts as alphabetical, is replaced by the
     * textMenuSort observer, and is applied in onPrepareOptionsMenu.
     */
    private var textMenuId = R.string.menu_projects_settings_sort_alphabetical
    private var cloudLoginPopup: CloudAccountPopup? = null
    /**
     * The most recently shown dialog. Its type chooses the branch in onPositiveButtonClicked, and
     * its text supplies the entered name.
     */
    private var currentDialog : BaseDialogFragment?= null
    /**
     * Non-null while an open request is pending. The refresh observer then calls goToLiveScreen,
     * which clears it.
     */
    private var projectSelectedName: String? = null
    /**
     * Kept from onCreateOptionsMenu so the cloud icon can be tinted outside menu callbacks. While
     * it is null, the tint step is skipped.
     */
    private var menu: Menu? = null


    private val cloudAgent : CloudAgent by inject()

    /**
     * Property initializers run during construction, so authorisationResultListener already exists
     * when it is registered here.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity?.let {
            cloudAgent.prepareForLogIn(
                    it,
                    authorisationResultListener
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, none of the options menu callbacks below would be called.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // Phones get 2 columns. Tablets get 4, and so does an unknown type or a missing context.
        val spanCount = when(context?.let { ScreenUtils.getScreenType(it) }) {
            ScreenUtils.ScreenType.TABLET -> {
               4
            }
            ScreenUtils.ScreenType.PHONE -> {
               2
            }
            else -> {
               4
            }
        }
        binding = DataBindingUtil.inflate<FragmentProjectsBinding>(
            inflater,
            R.layout.fragment_projects,
            container,
            false
        ).apply {

            with(projectsFragmentRvProjectList) {
                layoutManager =  GridLayoutManager(this@ProjectsFragment.context, spanCount)
                // If context or resources are null, the offset falls back to 4 pixels.
                val spacing = this@ProjectsFragment.context?.resources?.getDimensionPixelOffset(R.dimen.grid_project_offset)
                addItemDecoration(GridSpacingItemDecoration(spanCount,spacing ?: 4, true, 0))
            }

            adapter = projectsAdapter

            // The popup starts hidden; onCloudIconClicked toggles it.
            cloudLoginPopup = loginPopup.apply {
                setVisibility(false)
                onDisconnectButtonClicked = {
                    projectsViewModel.onCloudLogOutClicked()
                }
            }

            // The spinner is turned off by the mutableIsProjectsRefreshing observer, not here.
            swipeToRefresh.apply {
                setOnRefreshListener {
                    projectsViewModel.syncProjects()
                }
            }
        }
        // Creates the view model before the view is returned
        projectsViewModel
        return binding.root
    }

    /**
     * Reached again whenever the textMenuSort observer invalidates the options menu, so the new
     * title shows.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        val item = menu.findItem(R.id.project_sort)
        item?.setTitle(textMenuId)
        updateLightcloudButton()
        super.onPrepareOptionsMenu(menu)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Resets the stored loaded-project name. goToLiveScreen and the create branch write the
        // chosen name under the same key.
        context?.let {
            PreferenceHelper.defaultPrefs(it).edit().putString("PROJECT_NAME_LOADED_KEY", "")
                .apply()
        }

        projectsViewModel.textMenuSort.observe(viewLifecycleOwner, Observer {
            textMenuId = it
            activity?.invalidateOptionsMenu()
        })

        projectsViewModel.projects.observe(viewLifecycleOwner, Observer {
            it?.let {
                projectsAdapter.updateProjects(it)
            }
        })

        projectsViewModel.user.observe(viewLifecycleOwner, Observer {user ->

            cloudLoginPopup?.setUserInfo(user)

            updateLightcloudButton()
        })

        // Example: the user taps "A", so projectSelectedName becomes "A" and projectClicked runs.
        // When false arrives here, goToLiveScreen opens it. A false that arrives while no name is
        // pending only stops the spinner.
        projectsViewModel.mutableIsProjectsRefreshing.observe(viewLifecycleOwner, Observer {
            Log.i("Refreshing", it.toString())
            binding.swipeToRefresh.isRefreshing = it
            // Once the refresh is over, open the project that was clicked
            if (!it && projectSelectedName != null) goToLiveScreen()

        })

        // Runs on every view creation, not only the first.
        projectsViewModel.syncProjects()

    }

    override fun onDetach() {
        super.onDetach()
        Log.i("proeject frag", "onDetach")
        projectsViewModel.viewIsDetached()
    }

    private val authorisationResultListener = object :
            CloudAgent.IAuthorisationResultListener {
        override fun onCloudLoginAuthorisationCodeReceived() {

        }

        override fun onCloudLoginFail(throwable: Throwable?) {

        }

        override fun onCloudLogoutFinished() {

        }

    }

    /**
     * Each call builds a new dialog and replaces currentDialog. The listener routes its buttons
     * back to this fragment. etText pre-fills the field for rename, and delete and duplicate add
     * an explanatory text.
     */
    private fun displayDialog(
        title : String,
        etIsDisplayed : Boolean,
        textButton : String,
        hint: String,
        type : BaseDialogFragment.ProjectDialogType,
        etText: String ="") {
        currentDialog = BaseDialogFragment
            .newInstance(
                title,
                etIsDisplayed,
                textButton,
                hint = hint
            ).apply {
                setListener(this@ProjectsFragment)
                this.type = type
            }
        currentDialog?.setEtText(etText)
        if(type == BaseDialogFragment.ProjectDialogType.DELETE_PROJECT){
            currentDialog?.setTextTv(getString(R.string.delete_project_dialog_tv_text))
        }
        else if(type == BaseDialogFragment.ProjectDialogType.DUPLICATE_PROJECT){
            currentDialog?.setTextTv(getString(R.string.duplicate_project_dialog_tv_text))
        }
        currentDialog?.show(childFragmentManager,"CurrentDialog")
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        this.menu = menu
    }

    /**
     * The two checks are independent, and the superclass result is always returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if(item.itemId == R.id.project_sort)
            projectsViewModel.sortProject()
        if(item.itemId  == R.id.cloudButton)
            onCloudIconClicked()
        return super.onOptionsItemSelected(item)
    }

    /**
     * A signed-in user toggles the account popup; otherwise the cloud login starts with the host
     * activity.
     */
    fun onCloudIconClicked() {
        if (projectsViewModel.user.value != null) {
            cloudLoginPopup?.let { it.setVisibility(!it.isVisible()) }
        } else {
            activity?.let { cloudAgent.logIn(it) }
        }
    }

    /**
     * The cloud icon is green when a user is present and gray otherwise. Pull-to-refresh is
     * enabled only while signed in.
     */
    fun updateLightcloudButton() {
        if (projectsViewModel.user.value != null) {
            menu?.findItem(R.id.cloudButton)?.icon?.setTint(ContextCompat.getColor(requireContext(), R.color.textGreen))
        } else {
            menu?.findItem(R.id.cloudButton)?.icon?.setTint(ContextCompat.getColor(requireContext(), R.color.gray))
        }

        binding.swipeToRefresh.isEnabled = projectsViewModel.user.value != null
    }

    /**
     * The project only opens after the view model's refresh flag turns false.
     */
    override fun onProjectClick(projectName: String) {
        Log.i("onProjectClick", projectName)
        projectSelectedName = projectName
        projectsViewModel.projectClicked(projectName)
    }

    /**
     * The stored name is read by whichever screen loads the project. The host activity is finished
     * even if context is null.
     */
    fun goToLiveScreen() {
        context?.let {
            PreferenceHelper.defaultPrefs(it).edit().putString("PROJECT_NAME_LOADED_KEY", projectSelectedName)
                .apply()
            projectSelectedName = null
            startActivity(LiveActivity.getIntent(it))
        }
        activity?.finish()
    }

    /**
     * Shows the name field with no pre-filled text.
     */
    override fun onNewProjectClick() {
        val title = getString(R.string.create_project_dialog_tv_title)
        val textButton = getString(R.string.create_project_dialog_positive_btn)
        val hint = getString(R.string.project_name)
        displayDialog(title, true, textButton, hint, BaseDialogFragment.ProjectDialogType.CREATE_PROJECT)
    }

    /**
     * The dialog is shown before the position is stored. Both happen in this call, so the position
     * is set before the user can confirm.
     */
    override fun onRenameProjectClick(positionProject: Int, projectName: String) {
        val title = getString(R.string.rename_project_dialog_tv_title)
        val textButton = getString(R.string.rename_project_dialog_positive_btn)
        val hint = getString(R.string.project_name)
        displayDialog(title, true, textButton, hint, BaseDialogFragment.ProjectDialogType.RENAME_PROJECT, projectName)
        projectsViewModel.projectPositionToRename(positionProject)
    }

    /**
     * Delete has no text field, so the hint is empty.
     */
    override fun onDeleteProjectClick(position: Int) {
        val title = getString(R.string.delete_project_dialog_tv_title)
        val textButton = getString(R.string.delete_project_dialog_positive_btn)
        displayDialog(title, false, textButton, "", BaseDialogFragment.ProjectDialogType.DELETE_PROJECT)
        projectsViewModel.projectPositionToDelete(position)
    }

    override fun onDuplicateProjectClick(positionProject: Int) {
        val title = getString(R.string.duplicate_project_dialog_tv_title)
        val textButton = getString(R.string.duplicate_project_dialog_positive_btn)
        displayDialog(title, false, textButton, "", BaseDialogFragment.ProjectDialogType.DUPLICATE_PROJECT)
        projectsViewModel.projectPositionToDuplicate(positionProject)
    }

    /**
     * Create and rename first validate the name with NameChecker and show its error message as a
     * toast. A false result from the view model is reported as a name that already exists. Create
     * passes true for phones and, on success, saves the name, starts LiveActivity and then
     * EditActivity, and finishes the host activity.
     */
    override fun onPositiveButtonClicked() {
        when(currentDialog?.type){
            BaseDialogFragment.ProjectDialogType.CREATE_PROJECT -> {
                activity?.let {
                    val name = currentDialog?.text ?: ""
                    val error = NameChecker.checkProjectName(it, name)
                    if (error != null) {
                        Toast.makeText(it, error, Toast.LENGTH_LONG).show()
                    } else {
                        val result = projectsViewModel.createProject(name, ScreenUtils.getScreenType(context) == ScreenUtils.ScreenType.PHONE)
                        if (!result) {
                            Toast.makeText(it, R.string.project_name_already_exists, Toast.LENGTH_LONG).show()
                        } else {
                            currentDialog?.dismiss()
                            context?.let {
                                PreferenceHelper.defaultPrefs(it).edit().putString("PROJECT_NAME_LOADED_KEY", currentDialog?.text)
                                    .apply()
                            }
                            startActivity(context?.let { LiveActivity.getIntent(it)})
                            startActivity(context?.let { EditActivity.getIntent(it)})
                            it.finish()

                        }
                    }
                }
            }
            BaseDialogFragment.ProjectDialogType.RENAME_PROJECT -> {
                activity?.let {
                    val name = currentDialog?.text ?: ""
                    val error = NameChecker.checkProjectName(it, name)
                    if (error != null) {
                        Toast.makeText(it, error, Toast.LENGTH_LONG).show()
                    } else {
                        val result = projectsViewModel.renameProject(name)
                        if (!result) {
                            Toast.makeText(it, R.string.project_name_already_exists, Toast.LENGTH_LONG).show()
                        } else {
                            currentDialog?.dismiss()
                            // Uses the position stored by onRenameProjectClick.
                            projectsAdapter.renameProject(projectsViewModel.positionProjectToRename)
                        }
                    }
                }
            }
            BaseDialogFragment.ProjectDialogType.DELETE_PROJECT -> {
                // The row is removed from the adapter before the view model deletes the project,
                // both using the position stored by onDeleteProjectClick.
                projectsAdapter.removeProjectAtIndex(projectsViewModel.positionProjectToDelete)
                projectsViewModel.deleteProject()
                currentDialog?.dismiss()
            }
            BaseDialogFragment.ProjectDialogType.DUPLICATE_PROJECT -> {
                // The adapter is not changed here; the grid only changes through the projects
                // LiveData.
                projectsViewModel.duplicateProject()
                currentDialog?.dismiss()
            }
            else -> {

            }
        }
    }

    /**
     * Only closes the dialog; the position stored for rename, delete or duplicate is left in the
     * view model.
     */
    override fun onNegativeButtonClicked() {
        currentDialog?.dismiss()
    }

    companion object {
        const val TAG = "ProjectsFragment"

         /**
          * Takes no arguments, so there is no Bundle to restore.
          */
         fun newInstance(): ProjectsFragment {
            return ProjectsFragment()
        }
    }

}

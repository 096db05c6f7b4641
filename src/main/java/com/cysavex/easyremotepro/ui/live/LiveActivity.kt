/*
 * Shows a project's pages as a ViewPager with a TabLayout and sends user actions to LiveViewModel.
 * The LiveData observers set up in setObservers drive most of the screen. Page-list updates
 * rebuild the tab views and their long-click listeners. Status events open the editor, the lock or
 * options dialogs, or the text dialogs. Device-status updates recolor the dot icon on each tab.
 * Every text dialog goes through displayDialog, which keeps the instance in currentDialog;
 * onPositiveButtonClicked later reads that dialog's type and text to choose between device
 * authentication and the view model's page action.
 */
package com.cysavex.easyremotepro.ui.live

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.databinding.DataBindingUtil
import androidx.viewpager.widget.ViewPager
import com.cysavex.easyremotepro.R
import com.cysavex.easyremotepro.databinding.ActivityLiveBinding
import com.cysavex.easyremotepro.ui.base.BaseActivity
import com.cysavex.easyremotepro.ui.base.BaseDialogFragment
import com.cysavex.easyremotepro.ui.base.BaseDialogListener
import com.cysavex.easyremotepro.ui.dialogs.LockDialogFragment
import com.cysavex.easyremotepro.ui.edit.EditActivity
import com.cysavex.easyremotepro.ui.live.adapter.LivePagerAdapter
import com.cysavex.easyremotepro.ui.live.adapter.LivePagerAdapterListener
import com.cysavex.easyremotepro.ui.live.dialogs.PageOptionsDialog
import com.cysavex.easyremotepro.ui.projects.ProjectsActivity
import com.cysavex.easyremotepro.ui.splashScreen.SplashScreenActivity
import com.cysavex.easyremotepro.utils.PreferenceHelper
import com.cysavex.easyremotepro.utils.ScreenUtils
import com.cysavex.remotesdk.devices.DeviceManagerImpl
import org.koin.android.viewmodel.ext.android.viewModel

/**
 * Activity for live purpose
 * It displays a tabLayout of pages
 * It can duplicate pages, edit pages, delete pages, create page
 */
class LiveActivity : BaseActivity(), BaseDialogListener, LivePagerAdapterListener,
    ViewPager.OnPageChangeListener {

    /**
     * Only the most recent dialog from displayDialog is kept here; opening another replaces the
     * reference, so the button callbacks always act on the latest one.
     */
    private var currentDialog: BaseDialogFragment? = null
    /**
     * Koin supplies the view model lazily, on first access.
     */
    private val liveViewModel: LiveViewModel by viewModel()
    /**
     * Both lateinit fields are set in onCreate, so onResume and onPause depend on onCreate having
     * completed.
     */
    private lateinit var binding: ActivityLiveBinding
    private lateinit var livePagerAdapter: LivePagerAdapter

    /**
     * Clearing the bundle before super means the superclass gets no saved state to restore, so
     * pages are rebuilt from the view model rather than from restored pager fragments.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        savedInstanceState?.clear()
        super.onCreate(savedInstanceState, false)
        Log.i("Live activity", liveViewModel.isProjectsAreLoaded.toString())
        // Without loaded projects the splash screen is started with CLEAR_TOP, so an existing
        // instance of it above the back stack is reused instead of stacking a new one.
        if (!liveViewModel.isProjectsAreLoaded){
            finish()
            val intent = Intent(this, SplashScreenActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
        }
        binding = DataBindingUtil.setContentView(this, R.layout.activity_live)
        supportActionBar?.hide()
        setObservers()
        livePagerAdapter = LivePagerAdapter(supportFragmentManager, this, this)
        // One page on each side of the visible one stays alive; pages further away have their
        // views torn down.
        binding.liveActivityVp.offscreenPageLimit = 1
        binding.liveActivityVp.adapter = livePagerAdapter
        binding.liveActivityTl.setupWithViewPager(binding.liveActivityVp)
        // Swipes and programmatic jumps both reach onPageSelected through this listener.
        binding.liveActivityVp.addOnPageChangeListener(this)
        binding.liveActivityTl.setupWithViewPager(binding.liveActivityVp)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        liveViewModel.hasNavBar(ScreenUtils.hasNavBar(this))
    }

    /**
     * Reattaching the adapter makes the pager query its pages again, and loadPages feeds
     * mutableLivePages, whose observer rebuilds the tabs.
     */
    override fun onResume() {
        super.onResume()
        livePagerAdapter.notifyDataSetChanged()
        binding.liveActivityVp.adapter = livePagerAdapter
        liveViewModel.loadPages()
    }


    /**
     * Auto-reconnection stops whenever the screen leaves the foreground.
     */
    override fun onPause() {
        livePagerAdapter.notifyDataSetChanged()
        super.onPause()
        liveViewModel.stopAutoReconnection()
    }


    private fun setObservers() {
        // A null list is treated as empty. Because the tabs are rebuilt from the adapter,
        // setTabLayoutValues must run after notifyDataSetChanged. Only then is the view model
        // asked for the selected tab.
        liveViewModel.mutableLivePages.observe(this) {
            livePagerAdapter.pages = it ?: arrayListOf()
            livePagerAdapter.notifyDataSetChanged()
            setTabLayoutValues()
            liveViewModel.getSelectedTab()
        }
        // Only content not yet handled is acted on, so a re-delivered event does not reopen a
        // screen or dialog.
        liveViewModel.mutableLiveStatus.observe(this) { event ->
            event?.contentIfNotHandled?.let {
                when (it) {
                    LiveViewModel.Status.EDIT_PAGE -> startActivity(
                        EditActivity.getIntent(
                            this
                        )
                    )
                    LiveViewModel.Status.LOCK_PAGE -> LockDialogFragment.newInstance(true)
                        .show(supportFragmentManager, "LockDialogFragment")
                    LiveViewModel.Status.DUPLICATE_PAGE -> liveViewModel.duplicatePage()
                    LiveViewModel.Status.NEW_PAGE -> displayDialog(
                        getString(R.string.new_page_dialog_tv_title),
                        true,
                        getString(R.string.new_page_dialog_positive_btn),
                        getString(R.string.new_page_dialog_hint),
                        BaseDialogFragment.PageDialogType.NEW_PAGE
                    )
                    // Devices are disconnected before leaving for the project list, and this
                    // activity is finished so back does not return to it.
                    LiveViewModel.Status.BROWSE_PROJECTS -> {
                        liveViewModel.disconnectAllDevices()
                        finish()
                        startActivity(ProjectsActivity.getIntent(this))
                    }
                    // The event's argument fills the placeholder in the delete message, or a blank
                    // is used when it is null.
                    LiveViewModel.Status.DELETE_PAGE -> displayDialog(
                        getString(R.string.delete_page_dialog_tv_title),
                        false,
                        getString(R.string.delete_page_dialog_btn_positive),
                        "",
                        BaseDialogFragment.PageDialogType.DELETE_PAGE,
                        tvText = getString(
                            R.string.delete_page_dialog_text,
                            event.arguments ?: ""
                        )
                    )
                }
            }
        }
        // Jumping without animation still fires onPageSelected when the index changes, which
        // reports the page back through setPageSelected.
        liveViewModel.mutableLiveIndexPageSelected.observe(this) {
            it?.let {
                binding.liveActivityVp.setCurrentItem(it, false)
            }
        }

        liveViewModel.mutableLiveGoToEdit.observe(this) {
            // Only an explicit false is ignored; both true and null open the editor.
            if (it != false) {
                startActivity(EditActivity.getIntent(this))
                livePagerAdapter.notifyDataSetChanged()
            }
        }
        // The emitted value is not inspected; any emission shows the cannot-delete dialog.
        liveViewModel.mutableLiveCantDeletePage.observe(this) {
            displayDialog(
                getString(R.string.delete_page_tv_title_cannot_be_deleted),
                false,
                getString(R.string.delete_page_dialog_btn_positive),
                "",
                BaseDialogFragment.PageDialogType.CANT_DELETE_PAGE,
                tvText = getString(R.string.delete_page_tv_text_one_page)
            )
        }
        liveViewModel.mutableLiveIsProjectLock.observe(this) { event ->
            event?.contentIfNotHandled?.let {
                // The pressed page is shown first, locked or not, so the options act on it. With
                // no argument the pager falls back to page 0; a non-numeric argument makes toInt()
                // throw.
                binding.liveActivityVp.setCurrentItem(event.arguments?.toInt() ?: 0, false)
                // A locked project shows the lock dialog instead of the page options.
                if (it) {
                    LockDialogFragment.newInstance(true)
                        .show(supportFragmentManager, "LockDialogFragment")
                } else {
                    PageOptionsDialog.newInstance().show(supportFragmentManager, PageOptionsDialog.TAG)
                }
            }
        }
        // A single device status recolors only the dot of the tab currently shown.
        liveViewModel.mutableLiveStatusDevice.observe(this) { statusDevice ->
            Log.i("dott auth", statusDevice.toString())
            when (statusDevice) {
                DeviceManagerImpl.StatusDevice.DISCONNECTED -> {
                    changeImageRessourceTab(
                        binding.liveActivityVp.currentItem,
                        R.drawable.red_circle_dot_view
                    )
                }
                DeviceManagerImpl.StatusDevice.CONNECTED -> {
                    changeImageRessourceTab(
                        binding.liveActivityVp.currentItem,
                        R.drawable.green_circle_dot_view
                    )
                }
                DeviceManagerImpl.StatusDevice.ERROR -> {
                    changeImageRessourceTab(
                        binding.liveActivityVp.currentItem,
                        R.drawable.red_circle_dot_view
                    )
                }
                DeviceManagerImpl.StatusDevice.NO_DEVICE -> {
                    changeImageRessourceTab(
                        binding.liveActivityVp.currentItem,
                        R.drawable.gray_circle_dot_view
                    )
                }
                else -> {
                }
            }
        }

        // List position i maps to tab i. A null list throws at the !!, and indices past the last
        // tab are skipped because getTabAt returns null. For example, [CONNECTED, NO_DEVICE] makes
        // tab 0 green and tab 1 gray.
        liveViewModel.mutableLiveStatusDeviceForPage.observe(this) { statusDeviceForEachPage ->
            statusDeviceForEachPage!!.forEachIndexed { index, statusDevice ->
                when (statusDevice) {
                    DeviceManagerImpl.StatusDevice.DISCONNECTED -> {
                        changeImageRessourceTab(
                            index,
                            R.drawable.red_circle_dot_view
                        )
                    }
                    DeviceManagerImpl.StatusDevice.CONNECTED -> {
                        changeImageRessourceTab(
                            index,
                            R.drawable.green_circle_dot_view
                        )
                    }
                    DeviceManagerImpl.StatusDevice.ERROR -> {
                        changeImageRessourceTab(
                            index,
                            R.drawable.red_circle_dot_view
                        )
                    }
                    DeviceManagerImpl.StatusDevice.NO_DEVICE -> {
                        changeImageRessourceTab(
                            index,
                            R.drawable.gray_circle_dot_view
                        )
                    }
                    else -> {
                    }
                }
            }
        }

        // The password typed here is later sent to tryAuthDevice by onPositiveButtonClicked.
        liveViewModel.mutableLiveDataShowPasswordDialog.observe(this) {
            it?.contentIfNotHandled?.let {
                displayDialog(
                    getString(R.string.password_device_dialog_tv_title),
                    true,
                    getString(R.string.password_device_dialog_btn_positive),
                    getString(R.string.password_device_dialog_et_password),
                    BaseDialogFragment.PageDialogType.PASSWORD_DEVICE
                )
            }
        }
    }

    /**
     * If the tab, its custom view or the image view is missing, the safe-call chain changes
     * nothing.
     */
    private fun changeImageRessourceTab(indexTab: Int, ressourceId: Int) {
        binding.liveActivityTl.getTabAt(indexTab)?.customView?.findViewById<ImageView>(R.id.custom_tab_layout_iv)?.setBackgroundResource(
            ressourceId
        )
    }

    private fun setTabLayoutValues() {
        // The tabs' custom views come from the adapter for each position. The first child of the
        // TabLayout is cast to the LinearLayout holding the tab views, so strip child i matches
        // tab i for the long-click listener.
        for (i in 0 until binding.liveActivityTl.tabCount)
            binding.liveActivityTl.getTabAt(i)?.customView = livePagerAdapter.getTabView(i)
        val tabStrip = binding.liveActivityTl.getChildAt(0) as LinearLayout
        for (i in 0 until tabStrip.childCount) {
            tabStrip.getChildAt(i).setOnLongClickListener {
                onLongTabClick(i);
                true
            }
        }
    }

    /**
     * The optional texts default to empty. The listener and type are set before show, so the
     * button callbacks can identify which dialog was answered.
     */
    private fun displayDialog(
        title: String,
        showEditText: Boolean,
        positiveText: String,
        hint: String,
        type: BaseDialogFragment.PageDialogType,
        etText: String = "",
        tvText: String = "",
        negativeText: String = ""
    ) {
        // The negative text goes before the hint here, which is the reverse of this method's
        // parameter order.
        currentDialog = BaseDialogFragment.newInstance(
            title,
            showEditText,
            positiveText,
            negativeText,
            hint
        )
        currentDialog?.setListener(this)
        currentDialog?.type = type
        currentDialog?.setEtText(etText)
        currentDialog?.setTextTv(tvText)
        currentDialog?.show(supportFragmentManager, "CurrentDialog")
    }

    /**
     * The view model is told of every page change, including ones caused by setCurrentItem.
     */
    override fun onPageSelected(position: Int) {
        liveViewModel.setPageSelected(position)
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
    }

    /**
     * Dismissing does not clear currentDialog, so its type and text can still be read afterwards.
     * A PASSWORD_DEVICE dialog authenticates, CANT_DELETE_PAGE does nothing more, and every other
     * type goes to the page handler. For example, a new-page dialog with "Stage" on a phone calls
     * onPositiveButtonDialogClicked("Stage", true).
     */
    override fun onPositiveButtonClicked() {
        currentDialog?.dismiss()
        if (currentDialog?.type == BaseDialogFragment.PageDialogType.PASSWORD_DEVICE) {
            liveViewModel.tryAuthDevice(currentDialog?.text ?: "")
        } else if (currentDialog?.type != BaseDialogFragment.PageDialogType.CANT_DELETE_PAGE) {
            liveViewModel.onPositiveButtonDialogClicked(
                currentDialog?.text ?: "",
                ScreenUtils.getScreenType(applicationContext) == ScreenUtils.ScreenType.PHONE
            )
        }
    }

    override fun onNegativeButtonClicked() {
        currentDialog?.dismiss()
    }

    /**
     * Any stored value under the password key counts as a password; only a missing entry (null)
     * means none.
     */
    override fun onLongTabClick(position: Int) {
        val projectHasPassword = PreferenceHelper.defaultPrefs(this)
            .getString("PROJECT_PWD_KEY", null) != null
        liveViewModel.onLongPageClick(position, projectHasPassword)
    }

    /**
     * A tab tap jumps straight to its page; onPageSelected then reports it.
     */
    override fun onTabClick(position: Int) {
        binding.liveActivityVp.setCurrentItem(position, false)
    }

    /**
     * Callers start this screen through getIntent rather than building the Intent themselves.
     */
    companion object {
        fun getIntent(context: Context): Intent = Intent(context, LiveActivity::class.java)
    }
}

/*
 * Hosts the editing screen: it places EditFragment in the container, sets up a custom action bar
 * with the page name and a connection dot, and adds three menu action views (connection, settings,
 * save). User actions are passed to EditViewModel, which replies through LiveData observed in
 * setObservers; those observers update the header, open dialogs through displayDialog, or
 * navigate. Dialog button presses come back through BaseDialogListener and are routed by the type
 * of currentDialog. EventBus events from the fragment and dialogs arrive only between onResume and
 * onPause. Observers are attached in onCreateOptionsMenu because several of them write into the
 * menu's action views.
 */
package com.cysavex.easyremotepro.ui.edit

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ShapeDrawable
import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.PopupMenu
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.cysavex.easyremotepro.R
import com.cysavex.easyremotepro.ui.base.BaseActivity
import com.cysavex.easyremotepro.ui.base.BaseDialogFragment
import com.cysavex.easyremotepro.ui.base.BaseDialogFragment.PageDialogType
import com.cysavex.easyremotepro.ui.base.BaseDialogListener
import com.cysavex.easyremotepro.ui.base.BaseFullScreenDialog
import com.cysavex.easyremotepro.ui.edit.adapter.DevicesAdapter
import com.cysavex.easyremotepro.ui.edit.dialogs.ResizeCellDialogFragment
import com.cysavex.easyremotepro.ui.edit.events.OnCellClickEvent
import com.cysavex.easyremotepro.ui.edit.events.OnCellResizeEvent
import com.cysavex.easyremotepro.ui.edit.events.OnEditLabelClickedEvent
import com.cysavex.easyremotepro.ui.edit.events.OnElementClicked
import com.cysavex.easyremotepro.utils.ScreenUtils
import com.cysavex.graphicsremotesdk.utils.Utils
import com.cysavex.remotesdk.devices.DeviceManager
import com.cysavex.remotesdk.devices.DeviceManagerImpl.StatusDevice

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel

class EditActivity : BaseActivity(), BaseDialogListener, DialogInterface.OnDismissListener {


    /**
     * Resolved lazily by Koin on first access; the device adapter below is built from it.
     */
    private val deviceManager: DeviceManager by inject()

    /**
     * Activity-scoped view model that drives every menu, dialog and navigation decision here.
     */
    private val editViewModel: EditViewModel by viewModel()

    /**
     * Starts true and is flipped by each unhandled edit-mode event; it enables or disables the
     * resize-cell entry in the settings popup.
     */
    private var isEdit = true

    /**
     * Mirrors the view model's label-edit flag. While it is true the save button ends label
     * editing instead of saving the project.
     */
    private var isEditLabel = false

    private var actionConnectionView: View? = null

    private var actionSettingsView: View? = null

    private var actionSaveView: View? = null

    private var tvTitle: TextView? = null

    private var ivIcon: ImageView? = null

    private var dotIvPage: ImageView? = null

    /**
     * Device list container on tablets; phones use fullScreenDialog instead.
     */
    private var devicePopupWindow: PopupWindow? = null

    /**
     * Shared by the device list and the element picker, so it holds whichever full-screen dialog
     * was shown last.
     */
    private var fullScreenDialog: BaseFullScreenDialog? = null

    private var resizeCellMenuItem: MenuItem? = null

    /**
     * Only the most recently shown dialog is kept, and its type decides what the positive and
     * negative buttons do.
     */
    private var currentDialog: BaseDialogFragment? = null

    /**
     * Cell view from the last OnCellClickEvent; its selection is cleared when the dialog is
     * dismissed.
     */
    private var cellItemClicked: View? = null

    private var menu: Menu? = null

    /**
     * One adapter instance is reused across every device popup, so its data survives between
     * openings.
     */
    private var deviceAdapter: DevicesAdapter = DevicesAdapter(deviceManager)

    /**
     * Observer on the last device layout, kept so it can be unregistered before a new layout takes
     * over.
     */
    private var deviceAdapterObserver: RecyclerView.AdapterDataObserver? = null

    override fun onPause() {
        super.onPause()
        // Pairs with the register call in onResume, so @Subscribe handlers run only while the
        // screen is resumed.
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
        // Refreshes the connection state on every resume, which updates the bolt icon and dot
        // through mutableLiveStatusDevice.
        editViewModel.checkDeviceConnected()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit)
        // The adapter needs the view model before any device list is shown.
        deviceAdapter.editViewModel = editViewModel
        supportActionBar?.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
        supportActionBar?.setCustomView(R.layout.action_bar_edit_layout)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        supportFragmentManager.beginTransaction()
            .replace(R.id.edit_activity_fl_container, EditFragment.newInstance(), "EditFragment")
            .commit()

        // The dot comes from the custom action bar view, so it can only be looked up after
        // setCustomView above.
        dotIvPage = getSupportActionBar()?.getCustomView()
            ?.findViewById<ImageView>(R.id.action_bar_edit_iv_device_connected)

        // Starts gray (not connected) until the device status observer reports something else.
        changeBackgroundImage(R.drawable.gray_circle_dot_view, dotIvPage)
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        Log.i("editActivity", "item selected")
        when (item.itemId) {
            R.id.save_menu_edit -> {
                Log.i("editActivity", "is labelEdit$isEditLabel")
                // In label-edit mode the save item acts as a "done" button: it ends label editing
                // and restores the normal save title, the green tick and the hidden connection and
                // settings items.
                if (!isEditLabel) {
                    editViewModel.saveProject()
                } else {
                    Log.i("editActivity", "item selected")
                    editViewModel.onEditLabelElement(false)
                    tvTitle?.text = getString(R.string.menu_edit_save)
                    ivIcon?.setBackgroundResource(R.drawable.ticker_green)
                    actionSettingsView?.visibility = View.VISIBLE
                    actionConnectionView?.visibility = View.VISIBLE
                }
            }
            // Menu items with custom action views reach this method through setListenerMenuItem,
            // so the anchor view is their actionView.
            R.id.connection_menu_edit -> item.actionView?.let { view ->
                showPopupDevices(view)
            }
            R.id.settings_menu_edit -> {
                item.actionView?.let { view ->
                    showPopupMenu(view)
                }
            }
            android.R.id.home -> {
                // The Up button goes through the same unsaved-page check as the back key.
                editViewModel.checkIfPageSaved()
            }
            else -> return super.onOptionsItemSelected(item)
        }
        // Handled items still return the superclass result.
        return super.onOptionsItemSelected(item)
    }


    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Title and icon are looked up again on every preparation, and the icon is set to
        // ticker_green each time.
        val item = menu?.findItem(R.id.save_menu_edit)
        tvTitle = item?.actionView?.findViewById(R.id.custom_action_bar_save_title)
        ivIcon = item?.actionView?.findViewById(R.id.custom_action_bar_save_iv)
        ivIcon?.setBackgroundResource(R.drawable.ticker_green)
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        this@EditActivity.menuInflater.inflate(R.menu.menu_edit, menu)

        this.menu = menu

        // Custom action views take the click themselves, so without these listeners the items
        // would never reach onOptionsItemSelected.
        setListenerMenuItem(R.id.connection_menu_edit, menu)

        setListenerMenuItem(R.id.settings_menu_edit, menu)

        setListenerMenuItem(R.id.save_menu_edit, menu)

        actionSaveView = menu?.findItem(R.id.save_menu_edit)?.actionView

        actionConnectionView = menu?.findItem(R.id.connection_menu_edit)?.actionView

        actionSettingsView = menu?.findItem(R.id.settings_menu_edit)?.actionView

        changeBackgroundImage(
            R.drawable.bolt,
            actionConnectionView?.findViewById(R.id.custom_action_bar_bolt_iv)
        )

        // Observers are attached here rather than in onCreate because they change visibility and
        // images on the action views found just above.
        setObservers()

        return true
    }

    override fun onBackPressed() {
        editViewModel.checkIfPageSaved()
    }

    private fun setObservers() {

        // Label-edit events hide the connection and settings items and relabel save as "done"; the
        // reverse happens in onOptionsItemSelected.
        editViewModel.mutableLiveDataIsEditLabel.observe(this, Observer { event ->
            val isEditLabel = event?.contentIfNotHandled ?: return@Observer
            this.isEditLabel = isEditLabel
            if (isEditLabel) {
                actionSettingsView?.visibility = View.GONE
                actionConnectionView?.visibility = View.GONE
                tvTitle?.text = getString(R.string.menu_edit_done)
            }
        })

        // The event value is only used to check that the event is unhandled. The flag is flipped
        // and title and icon follow: true shows "save" with a green tick, false shows "edit" with
        // the edition icon. The flag is ignored while label editing is active.
        editViewModel.liveDataIsEditMode.observe(this, Observer { event ->
            val isEdit = event?.contentIfNotHandled ?: return@Observer
            if (!this.isEditLabel) {
                this.isEdit = !this@EditActivity.isEdit
                if (this.isEdit) {
                    tvTitle?.text = getString(R.string.menu_edit_save)
                    ivIcon?.setBackgroundResource(R.drawable.ticker_green)
                } else {
                    tvTitle?.text = getString(R.string.menu_edit_edit)
                    ivIcon?.setBackgroundResource(R.drawable.edition)
                }
            }
        })


        // Turns settings-menu choices into dialogs. Each dialog's PageDialogType later decides how
        // onPositiveButtonClicked handles it.
        editViewModel.navigateSettings.observe(this, Observer { event ->
            when (event?.contentIfNotHandled ?: return@Observer) {
                EditViewModel.EditSettingNavigationStatus.NEW_PAGE -> {
                    displayDialog(
                        getString(R.string.new_page_dialog_tv_title),
                        true,
                        getString(R.string.new_page_dialog_positive_btn),
                        getString(R.string.new_page_dialog_hint),
                        PageDialogType.NEW_PAGE
                    )
                }
                EditViewModel.EditSettingNavigationStatus.DUPLICATE_PAGE -> {
                    displayDialog(
                        getString(R.string.duplicate_page_dialog_tv_title),
                        false,
                        getString(R.string.duplicate_page_dialog_btn_positive),
                        "",
                        PageDialogType.DUPLICATE_PAGE,
                        tvText = getString(R.string.duplicate_page_dialog_text)
                    )
                }
                EditViewModel.EditSettingNavigationStatus.RESIZE_CELL -> {
                    ResizeCellDialogFragment.newInstance()
                        .show(supportFragmentManager, "ResizeCellDialogFragment")
                }
                // event.arguments is used as the format argument of the delete confirmation text.
                EditViewModel.EditSettingNavigationStatus.DELETE_PAGE -> {
                    displayDialog(
                        getString(R.string.delete_page_dialog_tv_title),
                        false,
                        getString(R.string.delete_page_dialog_btn_positive),
                        "",
                        PageDialogType.DELETE_PAGE,
                        tvText = getString(R.string.delete_page_dialog_text, event.arguments)
                    )
                }
                // Rename pre-fills the edit text with event.arguments, or "" when that is null.
                EditViewModel.EditSettingNavigationStatus.RENAME_PAGE -> {
                    displayDialog(
                        getString(R.string.rename_page_dialog_tv_title),
                        true,
                        getString(R.string.rename_page_dialog_btn_positive),
                        getString(R.string.rename_page_dialog_hint),
                        PageDialogType.RENAME_PAGE,
                        event.arguments ?: ""
                    )
                }
                else -> return@Observer
            }
        })


        // Looks up the page-name view on each update instead of caching it.
        editViewModel.mutableLiveDataPageName.observe(this, Observer { name ->
            val tvPageName =
                supportActionBar?.customView?.findViewById<TextView>(R.id.action_bar_edit_tv_page_name)
            tvPageName?.text = name
        })

        editViewModel.navigateEdit.observe(this, Observer { event ->
            val status = event?.contentIfNotHandled ?: return@Observer
            manageNavigation(status)
        })

        // True means the resize would leave elements outside the new zone, so confirmation is
        // asked; Cancel calls cancelResize. False reloads the fragment at once to show the new
        // cell size.
        editViewModel.mutableElementsOutsideNewZone.observe(this, Observer { isOutside ->
            if (isOutside) {
                displayDialog(
                    getString(R.string.resize_cell_dialog_tv_delete_some_elements_title),
                    false,
                    getString(R.string.resize_cell_dialog_btn_positive),
                    "",
                    PageDialogType.ELEMENTS_OUT_OF_ZONE,
                    tvText = getString(R.string.resize_cell_dialog_tv_delete_some_elements_text)
                )
            } else {
                reloadCurrentFragment()
            }
        })

        // Updates the shared adapter and stops the refresh spinner in the container in use: the
        // popup window on tablets, the full-screen dialog on phones.
        editViewModel.mutableLiveDataDevices.observe(this, Observer { devices ->
            deviceAdapter.updateDevices(devices, editViewModel.getStaticIpList())
            val screenType = ScreenUtils.getScreenType(this)
            if (screenType == ScreenUtils.ScreenType.TABLET) {
                devicePopupWindow?.contentView?.findViewById<SwipeRefreshLayout>(R.id.dialog_devices_swipe_refresh)?.isRefreshing = false
            } else {
                fullScreenDialog?.view?.findViewById<SwipeRefreshLayout>(R.id.dialog_devices_swipe_refresh)?.isRefreshing = false
            }
        })

        // The emitted value is only used to check that the event is unhandled; each unhandled
        // event opens the password dialog.
        editViewModel.mutableLiveDataShowPasswordDialog.observe(this, Observer { event ->
            val show = event?.contentIfNotHandled ?: return@Observer
            displayDialog(
                getString(R.string.password_device_dialog_tv_title),
                true,
                getString(R.string.password_device_dialog_btn_positive),
                getString(R.string.password_device_dialog_et_password),
                PageDialogType.PASSWORD_DEVICE
            )
        })

        // CONNECTED gives a green bolt and green dot, ERROR gives red for both, and DISCONNECTED
        // or NO_DEVICE gives the plain bolt and gray dot. Any other status returns before either
        // image changes.
        editViewModel.mutableLiveStatusDevice.observe(this, Observer { statusDevice ->
            val drawableId = when (statusDevice) {
                StatusDevice.CONNECTED -> R.drawable.bolt_green
                StatusDevice.ERROR -> R.drawable.bolt_red
                StatusDevice.DISCONNECTED, StatusDevice.NO_DEVICE -> R.drawable.bolt
                else -> return@Observer
            }
            val drawablePageId = when (statusDevice) {
                StatusDevice.CONNECTED -> R.drawable.green_circle_dot_view
                StatusDevice.ERROR -> R.drawable.red_circle_dot_view
                else -> R.drawable.gray_circle_dot_view
            }
            changeBackgroundImage(
                drawableId,
                actionConnectionView?.findViewById(R.id.custom_action_bar_bolt_iv)
            )
            changeBackgroundImage(
                drawablePageId,
                dotIvPage
            )
        })

        // Only a false result shows feedback: a custom error toast near the top of the screen, 100
        // px down.
        editViewModel.mutableLiveDataIsDeviceAddManuallyFound.observe(this, Observer { isFound ->
            if (!isFound) {
                val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val layout: View =
                    inflater.inflate(R.layout.custom_error_toast, findViewById<ViewGroup>(R.id.custom_toast_container))
                val text = layout.findViewById<TextView>(R.id.text)
                text.text = getString(R.string.no_device_found_with_this_ip_address)
                val toast = Toast(applicationContext)
                toast.setGravity(Gravity.TOP, 0, 100)
                toast.duration = Toast.LENGTH_LONG
                toast.view = layout
                toast.show()
            }
        })
        // Confirm moves the outside elements (moveElementsOutside) and the negative button removes
        // them (removeElementsOutsideNewZone).
        editViewModel.mutableElementsOutsideAfterSync.observe(this, Observer { isOutside ->
            if (isOutside) {
                displayDialog(
                    getString(R.string.elements_outside_dialog_title),
                    false,
                    getString(R.string.elements_outside_dialog_btn_positive),
                    "",
                    PageDialogType.ELEMENTS_OUT_AFTER_SYNC,
                    tvText = getString(R.string.elements_outside_dialog_text),
                    negativeText = getString(R.string.elements_outside_dialog_btn_negative)
                )
            }
        })
        // Passes a null negative label, unlike the "" default the other dialogs use; confirming
        // does nothing beyond dismissing.
        editViewModel.mutableElementTooBigForGrid.observe(this, Observer { isTooBig ->
            if (isTooBig) {
                displayDialog(
                    getString(R.string.element_too_large_dialog_title),
                    false,
                    getString(R.string.element_too_large_dialog_btn_positive),
                    "",
                    PageDialogType.ELEMENT_TOO_LARGE,
                    tvText = getString(R.string.element_too_large_dialog_text),
                    negativeText = null
                )
            }
        })
    }

    /**
     * Handles navigation results from the view model, such as leaving, restarting, or explaining
     * why a save or delete was refused.
     */
    private fun manageNavigation(navigationStatus: EditViewModel.EditNavigationStatus) {
        when (navigationStatus) {
            // From this dialog, confirm saves (see onPositiveButtonClicked) and the negative
            // button discards changes; both can end the activity.
            EditViewModel.EditNavigationStatus.PAGE_NOT_SAVED -> {
                displayDialog(
                    getString(R.string.page_not_saved_dialog_tv_title),
                    false,
                    getString(R.string.page_not_saved_dialog_btn_positive),
                    "",
                    PageDialogType.PAGE_NOT_SAVED,
                    tvText = getString(R.string.page_not_saved_dialog_tv_text),
                    negativeText = getString(R.string.page_not_saved_dialog_btn_negative)
                )
            }
            // Finishes and relaunches this activity with its own intent, so a fresh edit screen is
            // built.
            EditViewModel.EditNavigationStatus.NEW_EDIT_SCREEN -> {
                finish()
                startActivity(intent)
            }
            EditViewModel.EditNavigationStatus.LIVE_SCREEN -> {
                // The cloud update is requested before finish so the view model starts it while
                // the activity still exists.
                editViewModel.updateCloudProject()
                finish()
            }
            EditViewModel.EditNavigationStatus.CANT_SAVE_PAGE -> {
                displayDialog(
                    getString(R.string.cant_save_page_dialog_tv_title),
                    false,
                    getString(R.string.cant_save_page_dialog_btn_positive),
                    "",
                    PageDialogType.CANT_SAVE_PAGE,
                    tvText = getString(R.string.cant_save_page_dialog_tv_text),
                    negativeText = ""
                )
            }
            EditViewModel.EditNavigationStatus.CANT_DELETE_PAGE -> {
                displayDialog(
                    getString(R.string.delete_page_tv_title_cannot_be_deleted),
                    false,
                    getString(R.string.delete_page_dialog_btn_positive),
                    "",
                    PageDialogType.CANT_DELETE_PAGE,
                    tvText = getString(R.string.delete_page_tv_text_one_page),
                    negativeText = ""
                )
            }
            else -> return
        }
    }


    /**
     * Does nothing when the menu or item is missing; items without an action view get no listener.
     */
    private fun setListenerMenuItem(id: Int, menu: Menu?) {
        val item = menu?.findItem(id) ?: return
        item.actionView?.setOnClickListener {
            onOptionsItemSelected(item)
        }
    }

    private fun changeBackgroundImage(resId: Int, imageView: ImageView?) {
        imageView?.setBackgroundResource(resId)
    }

    /**
     * Each call replaces currentDialog. The type, edit text and body text are set before show, and
     * the dialog is made non-cancelable so it can only close through its buttons and the listener
     * callbacks.
     */
    private fun displayDialog(
        title: String,
        showEditText: Boolean,
        positiveText: String,
        hint: String,
        type: PageDialogType,
        etText: String = "",
        tvText: String = "",
        negativeText: String? = ""
    ) {
        currentDialog =
            BaseDialogFragment.newInstance(title, showEditText, positiveText, negativeText, hint)
        currentDialog?.setListener(this)
        currentDialog?.type = type
        currentDialog?.setEtText(etText)
        currentDialog?.setTextTv(tvText)

        // Every dialog uses the same fragment tag.
        currentDialog?.show(supportFragmentManager, "CurrentDialog")
        currentDialog?.isCancelable = false
    }

    /**
     * Inflates a new device layout on each opening, wires refresh and list, shows it as a popup on
     * tablets or a full-screen dialog on phones, then starts device discovery with enumerate.
     */
    private fun showPopupDevices(view: View) {
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val layout = inflater.inflate(R.layout.dialog_devices, null)
        setSwipeRefresh(layout)
        setRecyclerViewDevice(layout)

        if (ScreenUtils.getScreenType(this).equals(ScreenUtils.ScreenType.TABLET)) {
            displayPopupWindow(layout, view)
        } else {
            val bundle = Bundle().apply {
                putString("TITLE_KEY", getString(R.string.device_dialog_tv_title))
                // Flag passed to BaseFullScreenDialog together with the title.
                putBoolean("HIDE_TOOLBAR ", true)
            }
            fullScreenDialog = BaseFullScreenDialog().apply {
                arguments = bundle
            }
            fullScreenDialog?.setContainer(layout)
            fullScreenDialog?.show(supportFragmentManager, "BaseFullScreenDialog")
        }
        // Both dismiss calls are null-safe, so the same handler closes whichever container is
        // showing.
        layout.findViewById<TextView>(R.id.dialog_devices_tv_save)?.setOnClickListener {
            devicePopupWindow?.dismiss()
            fullScreenDialog?.dismiss()
        }

        layout.findViewById<Button>(R.id.dialog_devices_btn_add_device)?.setOnClickListener {

            displayDialog(
                getString(R.string.add_device_manually_dialog_tv_title),
                true,
                getString(R.string.add_device_manually_dialog_btn_positive),
                getString(R.string.add_device_manually_dialog_hint),
                PageDialogType.ADD_DEVICE_MANUALLY
            )
        }
        editViewModel.enumerate()
    }

    /**
     * Anchors the popup under the action view, shifted left by half its width; for example a 300
     * px width gives an x offset of -150, and the y offset is 8 dp converted to pixels.
     */
    private fun displayPopupWindow(layout: View, view: View) {
        val height = resources.getDimension(R.dimen.dialog_device_size_height)
        val width = resources.getDimension(R.dimen.dialog_device_size_width)
        devicePopupWindow = PopupWindow(layout, (width).toInt(), (height).toInt(), true).apply {
            contentView = layout
        }
        devicePopupWindow?.isOutsideTouchable = true
        // A background drawable is set together with isOutsideTouchable, so a touch outside the
        // popup can close it.
        devicePopupWindow?.setBackgroundDrawable(ShapeDrawable())

        devicePopupWindow?.showAsDropDown(
            view,
            -(width / 2).toInt(),
            Utils.convertDpToPX(8f, view.context)
        )
        // Focus is turned off after showAsDropDown, although the window was built focusable.
        devicePopupWindow?.isFocusable = false
    }


    /**
     * Pull-to-refresh hides the "no devices" label and runs enumerate again. The spinner is
     * started right away because showPopupDevices starts a discovery, and the devices observer
     * stops it.
     */
    private fun setSwipeRefresh(layout: View) {
        val swipeRefresh = layout.findViewById<SwipeRefreshLayout>(R.id.dialog_devices_swipe_refresh)
        swipeRefresh.setOnRefreshListener {
            layout.findViewById<TextView>(R.id.dialog_devices_tv_no_devices).visibility =
                View.GONE
            editViewModel.enumerate()
        }
        layout.findViewById<SwipeRefreshLayout>(R.id.dialog_devices_swipe_refresh).isRefreshing =
            true
    }

    /**
     * Because the adapter is shared, the observer from the last layout is removed first, so only
     * the current layout's "no devices" label follows the item count.
     */
    private fun setRecyclerViewDevice(layout: View) {
        val recyclerView = layout.findViewById<RecyclerView>(R.id.dialog_devices_rv_devices)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.addItemDecoration(
            DividerItemDecoration(
                recyclerView.context,
                DividerItemDecoration.VERTICAL
            )
        )
        deviceAdapterObserver?.let { deviceAdapter.unregisterAdapterDataObserver(it) }
        val observer = object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                super.onChanged()
                checkEmpty()
            }

            // Shows the empty label when itemCount is 0 and hides it otherwise; it runs only on
            // full data-set changes.
            fun checkEmpty() {
                layout.findViewById<TextView>(R.id.dialog_devices_tv_no_devices).visibility =
                    if (deviceAdapter.itemCount == 0)
                        View.VISIBLE
                    else
                        View.GONE
            }
        }
        deviceAdapter.registerAdapterDataObserver(observer)
        deviceAdapterObserver = observer
        recyclerView.adapter = deviceAdapter
    }


    /**
     * The dialog is dismissed first, but its type is still read from currentDialog to choose the
     * action.
     */
    override fun onPositiveButtonClicked() {
        currentDialog?.dismiss()
        if (currentDialog?.type == PageDialogType.PAGE_NOT_SAVED) {
            editViewModel.saveProject()
            // Finishes only when the save left no overlapping elements; otherwise the user stays
            // on the page.
            if(!editViewModel.elementsOverlapped)
            {
                finish()
            }
        } else if (currentDialog?.type == PageDialogType.PASSWORD_DEVICE) {
            editViewModel.tryAuthDevice(currentDialog?.text ?: "")
        } else if (currentDialog?.type == PageDialogType.ADD_DEVICE_MANUALLY) {
            editViewModel.addDeviceManually(currentDialog?.text ?: "")
            // Only the tablet popup is updated; the refresh spinner and empty label are changed in
            // a post so they run after the current UI pass.
            devicePopupWindow?.contentView?.findViewById<SwipeRefreshLayout>(R.id.dialog_devices_swipe_refresh)
                ?.post {
                    devicePopupWindow?.contentView?.findViewById<SwipeRefreshLayout>(R.id.dialog_devices_swipe_refresh)
                        ?.isRefreshing = true
                    devicePopupWindow?.contentView?.findViewById<TextView>(R.id.dialog_devices_tv_no_devices)?.visibility =
                        View.GONE
                }
        } else if (currentDialog?.type == PageDialogType.ELEMENTS_OUT_AFTER_SYNC) {
            editViewModel.moveElementsOutside()
        } else if (currentDialog?.type == PageDialogType.ELEMENT_TOO_LARGE) {
            //Nothing
        } else if (currentDialog?.type == PageDialogType.CANT_DELETE_PAGE) {
            // Nothing
        } else {
            // Covers the remaining types, such as new, duplicate, rename and delete page, elements
            // out of zone and can't save page; the entered text, or "", goes to the view model.
            editViewModel.onPositiveButtonDialogClicked(currentDialog?.text ?: "")
        }
    }

    /**
     * Types without a branch here are only dismissed.
     */
    override fun onNegativeButtonClicked() {
        currentDialog?.dismiss()
        if (currentDialog?.type == PageDialogType.ELEMENTS_OUT_OF_ZONE) {
            editViewModel.cancelResize()
        } else if (currentDialog?.type == PageDialogType.PAGE_NOT_SAVED) {
            editViewModel.discardChanges()
            finish()
        } else if (currentDialog?.type == PageDialogType.PASSWORD_DEVICE) {
            // Declining the password clears the adapter's selected device (-1 means none).
            deviceAdapter.selectedPos = -1
        } else if (currentDialog?.type == PageDialogType.ELEMENTS_OUT_AFTER_SYNC) {
            editViewModel.removeElementsOutsideNewZone()
        }
    }

    /**
     * Builds the settings popup each time. The delete entry is drawn in red over its whole length,
     * and resize is enabled only in edit mode.
     */
    private fun showPopupMenu(view: View) {
        val popup = PopupMenu(view.context, view)
        popup.menuInflater.inflate(R.menu.popup_menu_setting_edit, popup.menu)
        val spanString = SpannableString(getString(R.string.menu_edit_setting_delete_page))
        spanString.setSpan(
            ForegroundColorSpan(Color.RED),
            0,
            spanString.length,
            0
        )
        popup.menu.findItem(R.id.delete_page).title = spanString
        resizeCellMenuItem = popup.menu.findItem(R.id.resize_cell)
        resizeCellMenuItem?.isEnabled = isEdit
        popup.setOnMenuItemClickListener { item ->
            editViewModel.menuSettingItemClicked(item.itemId)
            return@setOnMenuItemClickListener true
        }
        popup.show()
    }


    /**
     * Detaching and then attaching the fragment in two transactions rebuilds its view so it shows
     * the new layout. It is unregistered from EventBus first. commitAllowingStateLoss lets this
     * run even after the state is saved.
     */
    private fun reloadCurrentFragment() {
        val fragment = supportFragmentManager.findFragmentByTag("EditFragment")
        EventBus.getDefault().unregister(fragment)
        if (fragment != null) {
            supportFragmentManager.beginTransaction().detach(fragment)
                .commitAllowingStateLoss()
            supportFragmentManager.beginTransaction().attach(fragment)
                .commitAllowingStateLoss()
        }
    }

    companion object {

        /**
         * Builds the intent that opens this activity; it carries no extras.
         */
        fun getIntent(context: Context): Intent {
            val intent = Intent(context, EditActivity::class.java)
            return intent
        }
    }

    /**
     * Removes the highlight from the cell that opened the element dialog.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        cellItemClicked?.isSelected = false
    }

    /**
     * Passes the chosen square type to the view model, which decides whether the resize needs
     * confirmation.
     */
    @Subscribe
    fun onEvent(event: OnCellResizeEvent) {
        editViewModel.checkResize(event.squareTypeSelected)
    }

    /**
     * After the element choice is forwarded, the full-screen picker is closed.
     */
    @Subscribe
    fun onEvent(event: OnElementClicked) {
        editViewModel.onElementClicked(event)
        fullScreenDialog?.dismiss()
    }

    /**
     * Starts label editing; the header changes come back through mutableLiveDataIsEditLabel.
     */
    @Subscribe
    fun onEvent(event: OnEditLabelClickedEvent) {
        editViewModel.onEditLabelElement(true)
    }

    /**
     * Shows the event's layout in a full-screen dialog and remembers the clicked cell so onDismiss
     * can clear its selection.
     */
    @Subscribe
    fun onEvent(event: OnCellClickEvent) {
        val bundle = Bundle().apply {
            putString("TITLE_KEY", getString(R.string.dialog_element_tv_title))
        }
        fullScreenDialog = BaseFullScreenDialog().apply {
            arguments = bundle
        }
        fullScreenDialog?.setContainer(event.layout)
        fullScreenDialog?.show(supportFragmentManager, "BaseFullScreenDialog")
        cellItemClicked = event.cellView
    }


}

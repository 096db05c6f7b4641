/*
 * Drives the live screen of the current project: it publishes the project's pages, connects the
 * devices those pages name and reports each device's state through LiveData. It also acts as the
 * DeviceManager listener, so connection, authentication and error callbacks become status posts,
 * and received command values are forwarded on the EventBus. loadPages must run first: it connects
 * the devices and starts a Timer chain in which every checkDeviceConnected run rebuilds the
 * per-page status list and reschedules itself. The chain continues until stopAutoReconnection sets
 * the stop flag. Menu clicks are stored as Status events, and the positive dialog button acts on
 * the last stored one.
 */
package com.cysavex.easyremotepro.ui.live

import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.gartaro.mobileappkit.app.ADeviceSpecificActivity
import com.cysavex.easyremotepro.R
import com.cysavex.easyremotepro.ui.live.events.OnValuesReceivedEvent
import com.cysavex.easyremotepro.utils.SingleEvent
import com.cysavex.graphicsremotesdk.grid.GridManager
import com.cysavex.remotesdk.data.ProjectsManager
import com.cysavex.remotesdk.devices.DeviceListener
import com.cysavex.remotesdk.devices.DeviceManager
import com.cysavex.remotesdk.devices.DeviceManagerImpl
import com.cysavex.remotesdk.files.FilesManager
import com.cysavex.remotesdk.models.Command
import com.cysavex.remotesdk.models.Page

import java.util.Timer
import java.util.TimerTask

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus

class LiveViewModel(private val filesManager: FilesManager,
                    internal val projectsManager: ProjectsManager,
                    private val deviceManager: DeviceManager,
                    private val gridManager: GridManager) : ViewModel(), DeviceListener {

    /**
     * Created lazily and shared by every check. Each scheduled task runs once and then schedules
     * the next, and stopAutoReconnection cancels the timer and sets it to null.
     */
    var reconnectionTimer : Timer? = null

    /**
     * Set by stopAutoReconnection and cleared by loadPages. It is read under the instance lock
     * just before each reschedule.
     */
    private var autoReconnectionStopped = false

    var mutableLivePages = MutableLiveData<List<Page>>()

    /**
     * onPositiveButtonDialogClicked reads this with peekContent, so the last stored Status decides
     * what the confirmation does.
     */
    var mutableLiveStatus = MutableLiveData<SingleEvent<Status>>()

    var mutableLiveIsProjectLock = MutableLiveData<SingleEvent<Boolean>>()

    var mutableLiveIndexPageSelected = MutableLiveData<Int>()

    var mutableLiveGoToEdit = MutableLiveData<Boolean>()

    var mutableLiveCantDeletePage = MutableLiveData<Boolean>()

    var mutableLiveStatusDevice = MutableLiveData<DeviceManagerImpl.StatusDevice>()

    var mutableLiveDataShowPasswordDialog = MutableLiveData<SingleEvent<Boolean>>()

    /**
     * Holds one entry per project page, in the same order as projectPages.
     */
    var mutableLiveStatusDeviceForPage = MutableLiveData<List<DeviceManagerImpl.StatusDevice>>()


    init{
        // This makes the ViewModel the receiver of every DeviceManager callback below; loadPages
        // registers it again.
        deviceManager.setListener(this)
    }

    val isProjectsAreLoaded : Boolean get() {
       return projectsManager.projectsAreLoaded
    }

    override fun onAuthentificationResult(result: Boolean) {
        Log.i("liveView", "onAuthentificationResult")
        // A failed authentication does not change the status; it asks the UI for a password
        // instead.
        if(result)
            mutableLiveStatusDevice.postValue(DeviceManagerImpl.StatusDevice.CONNECTED)
        else  mutableLiveDataShowPasswordDialog.postValue(SingleEvent(true))
    }

    override fun onSuccessReconnection() {
    }

    override fun onDeviceDisconnected() {
        mutableLiveStatusDevice.postValue(DeviceManagerImpl.StatusDevice.DISCONNECTED)
    }

    override fun onEnumerateEnd() {
    }

    override fun onErrorOccured(e: Exception) {
        Log.i("OnErrorOccured", projectsManager.currentPage.device.toString() + " " + e + " " + projectsManager.currentPage.device?.type)
        // Errors reach the UI only when the selected page has a device. Otherwise the callback
        // only logs.
        if(projectsManager.currentPage.device != null) {
            mutableLiveStatusDevice.postValue(DeviceManagerImpl.StatusDevice.ERROR)
        }
    }

    override fun onNetworkErrorOccured() {
        if(projectsManager.currentPage.device != null) {
            mutableLiveStatusDevice.postValue(DeviceManagerImpl.StatusDevice.ERROR)
        }
    }

    override fun updateValue(commands: ArrayList<Command>?) {

        // The commands may be null and are passed on unchanged to EventBus subscribers.
        EventBus.getDefault().post(OnValuesReceivedEvent(commands))
    }

    /**
     * Locks the same monitor as the synchronized(this) blocks and stopAutoReconnection, so timer
     * runs and page selection do not interleave.
     */
    @Synchronized
    private fun connectPageSelectedDevice() {
        // When both serials are null, the comparison is true and this branch posts NO_DEVICE. For
        // example, a page without a device while no device is current.
        if(deviceManager.currentDevice?.serial == projectsManager.currentPage.device?.serial) {

            if (projectsManager.currentPage.device == null) {

                mutableLiveStatusDevice.postValue(DeviceManagerImpl.StatusDevice.NO_DEVICE)
            } else if (deviceManager.currentDevice?.isAuthenticated == true) {
                mutableLiveStatusDevice.postValue(DeviceManagerImpl.StatusDevice.CONNECTED)
            } else {
                // Connection is only started here, and DISCONNECTED stands until
                // onAuthentificationResult reports CONNECTED.
                deviceManager.connectDevice(deviceManager.currentDevice!!)
                mutableLiveStatusDevice.postValue(DeviceManagerImpl.StatusDevice.DISCONNECTED)
            }
        }
        // on vient de changer de page. il return on doit d'abord recuperer le device de la nouvelle page
        else{
            // je recupere le device sur la nouvelle page
            deviceManager.currentDevice = projectsManager.currentPage.device

            // Runs after currentDevice has been swapped to the new page's device, which may be
            // null.
            if (deviceManager.currentDevice == null) {

                mutableLiveStatusDevice.postValue(DeviceManagerImpl.StatusDevice.NO_DEVICE)
            } else if (deviceManager.currentDevice?.isAuthenticated == false) {
                mutableLiveStatusDevice.postValue(DeviceManagerImpl.StatusDevice.DISCONNECTED)
                deviceManager.connectDevice(deviceManager.currentDevice!!)


            } else {
                mutableLiveStatusDevice.postValue(DeviceManagerImpl.StatusDevice.CONNECTED)
            }
        }
    }

    fun hasNavBar(navBarPresent : Boolean){
        gridManager.setNavBarPresent(navBarPresent)
    }

    fun checkDeviceConnected(){

        // postValue is used here because this method also runs on the Timer thread.
        val statusDevice = arrayListOf<DeviceManagerImpl.StatusDevice>()

        Log.i("liveview alldev",deviceManager.devicesList.size.toString())

        projectsManager.projectPages.forEach {
            // The page's device is matched by serial against devicesList, so the status comes from
            // the manager's instance. A page whose device is missing from that list counts as
            // NO_DEVICE.
            val currentDevice = it.device?.let { pageDevice ->
                deviceManager.devicesList.firstOrNull { device ->
                    device.serial == pageDevice.serial
                }
            }
            Log.i("liveView", currentDevice.toString() + " " + currentDevice?.isAuthenticated)
            if (currentDevice == null) {
                statusDevice.add(DeviceManagerImpl.StatusDevice.NO_DEVICE)
            } else if (currentDevice.isAuthenticated) {
                statusDevice.add(DeviceManagerImpl.StatusDevice.CONNECTED)
            } else {
                statusDevice.add(DeviceManagerImpl.StatusDevice.DISCONNECTED)
            }
        }
        mutableLiveStatusDeviceForPage.postValue(statusDevice)


        // After the per-page list, this also refreshes the status of the selected page.
        connectPageSelectedDevice()

        synchronized(this) {
        // If stopAutoReconnection has already run, no new task is scheduled and the chain ends.
        if(autoReconnectionStopped) return
        if(reconnectionTimer == null)
        reconnectionTimer = Timer()

        // Each run schedules the next one 10000 ms later, so while the chain is active, checks
        // repeat about every 10 s.
        reconnectionTimer?.schedule( object : TimerTask(){
            override fun run() {
                checkDeviceConnected()
            }
        },10000)
        }
    }


    /**
     * Load the pages of the current projects.
     */
    fun loadPages() {
        deviceManager.setListener(this)
        // Gives -1 when no project's name equals the current file name. In that case the UI is
        // sent to project browsing, and no device or timer work happens.
        val index = projectsManager.listProject.indexOfFirst { it.name == filesManager.currentFileName }
        if (index == -1) {
            mutableLiveStatus.value = SingleEvent(Status.BROWSE_PROJECTS)
            return
        }
        // On reconnecte tout les devices qui sont dans la liste des projets
        mutableLivePages.value = projectsManager.projectPages
        projectsManager.projectPages.forEach {
            it.device?.let { itDevice ->
                // On ajoute les device de la page
                // On essaie de reconnecter le device
                deviceManager.addDeviceInList(itDevice)
                val currentDevice = it.device?.let { pageDevice ->
                    deviceManager.devicesList.firstOrNull { device ->
                        device.serial == pageDevice.serial
                    }
                }
                if(currentDevice != null)
                    deviceManager.connectDevice(currentDevice)
            }
        }
        synchronized(this) {
        // Clears any earlier stop so that the chain can run again. The first check comes 1000 ms
        // later.
        autoReconnectionStopped = false
        if(reconnectionTimer == null)
        reconnectionTimer = Timer()

        reconnectionTimer?.schedule( object : TimerTask(){
            override fun run() {
                checkDeviceConnected()
            }
        },1000)
        }
    }

    fun getSelectedTab() {
        // setValue, so this must be called on the main thread, like the other .value writes.
        mutableLiveIndexPageSelected.value = projectsManager.pageSelectedIndex
    }

    fun onButtonClicked(id: Int) {
        when (id) {
            R.id.dialog_page_options_tv_browse_projects -> mutableLiveStatus.value = SingleEvent(Status.BROWSE_PROJECTS)
            R.id.dialog_page_options_tv_delete_page -> mutableLiveStatus.value = SingleEvent(Status.DELETE_PAGE, projectsManager.currentPage.pageName)
            R.id.dialog_page_options_tv_duplicate_page -> mutableLiveStatus.value = SingleEvent(Status.DUPLICATE_PAGE)
            R.id.dialog_page_options_tv_edit_page -> mutableLiveStatus.value = SingleEvent(Status.EDIT_PAGE)
            R.id.dialog_page_options_tv_lock_page -> mutableLiveStatus.value = SingleEvent(Status.LOCK_PAGE)
            R.id.dialog_page_options_tv_new_page -> mutableLiveStatus.value = SingleEvent(Status.NEW_PAGE)
        }
    }

    fun onPositiveButtonDialogClicked(pageName: String, isSmartphone : Boolean) {
        // A null or any other status makes the confirmation do nothing.
        when (mutableLiveStatus.value?.peekContent()) {
            Status.NEW_PAGE -> {
                // The current device is dropped before the new page is added, so the new page
                // starts with no device.
                deviceManager.disconnectDevice(deviceManager.currentDevice)
                deviceManager.currentDevice = null
                // The second argument is 1 only when isSmartphone is false and isNATOUCH1() is
                // false; otherwise it is 0.
                projectsManager.addPage(pageName, if(!isSmartphone && !ADeviceSpecificActivity.isNATOUCH1()) 1 else 0)
                // On quitte le menu live
                // on passe en mode edit
                mutableLiveGoToEdit.value = true
            }
            Status.DELETE_PAGE -> {
                // si toute les pages ne sont pas deleted
                if(projectsManager.projectPages.size > 1) {
                    projectsManager.deleteCurrentPage()
                    mutableLivePages.value = projectsManager.projectPages
                } else {
                    // on signale que l'on ne peut pas supprimer toutes les pages
                    mutableLiveCantDeletePage.value = true
                }
            }
            else -> {}
        }
    }

    /**
     * Duplicate the selected page.
     */
    fun duplicatePage() {
        // Duplication runs on the IO dispatcher, while the result is awaited on Main because
        // setValue needs the main thread.
        GlobalScope.launch(Dispatchers.Main) {
            val pageCreated = async(Dispatchers.IO) {
                projectsManager.duplicatePage()
                return@async true
            }
            // On quitte le menu live
            // on passe en mode edit
            mutableLiveGoToEdit.value = pageCreated.await()
        }
    }

    /**
     * When a long click is detected on the tabs
     *
     * @param pageSelectedIndex The index of long clicked tab.
     * @param isLock State of the lock project.
     */
    fun onLongPageClick(pageSelectedIndex: Int, isLock: Boolean) {
        // Locked or not, the pressed page becomes the selected one; the event also carries its
        // index, as a string.
        projectsManager.pageSelectedIndex = pageSelectedIndex
        mutableLiveIsProjectLock.value = SingleEvent(isLock, pageSelectedIndex.toString())
    }

    /**
     * When a page is clicked.
     *
     * @param pageSelectedIndex The index of the tab clicked.
     */
    @Synchronized
    fun setPageSelected(pageSelectedIndex: Int) {
        projectsManager.pageSelectedIndex = pageSelectedIndex
        // On connecte le device de la page s'il y en a un
        deviceManager.currentDevice = projectsManager.currentPage.device
        connectPageSelectedDevice()
    }

    /**
     * Run authentification of the device.
     *
     * @param password The password.
     */
    fun tryAuthDevice(password: String) {
        // The outcome arrives later through onAuthentificationResult.
        deviceManager.authenticateDevice(password)
    }

    /**
     * Disconnect all the devices.
     */
    fun disconnectAllDevices() {
        // This leaves the reconnection timer running; stopAutoReconnection is what ends the
        // periodic checks.
        deviceManager.removeAllDevices()
    }

    /**
     * Stop auto reconnection.
     */
    @Synchronized
    fun stopAutoReconnection() {
        // A task already waiting on the lock will see this flag and will not schedule again.
        autoReconnectionStopped = true
        if(reconnectionTimer != null) {
            reconnectionTimer?.cancel()
            reconnectionTimer = null
        }
    }

    /**
     * The state of the live menu.
     */
    enum class Status {
        EDIT_PAGE,
        LOCK_PAGE,
        DUPLICATE_PAGE,
        NEW_PAGE,
        BROWSE_PROJECTS,
        DELETE_PAGE
    }
}

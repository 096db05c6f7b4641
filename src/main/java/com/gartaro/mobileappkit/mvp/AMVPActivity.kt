package com.gartaro.mobileappkit.mvp

import android.content.pm.PackageManager
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * Forwards each lifecycle callback to the presenter after the framework call. It also tracks
 * whether fragment transactions may still be committed.
 */
abstract class AMVPActivity<PC: APresenterContract<*>> : AppCompatActivity(), IMVPView {
  companion object {
    const val LOG_TAG = "AMVPActivity"

    /**
     * Every request made by requestPermission uses this code. Results carrying any other code are
     * ignored here.
     */
    const val PERMISSION_REQUEST_CODE = 13
  }

  /**
   *  True when the Activity is able to change its state safely.
   *  It is set again by the lifecycle callbacks from onCreate() to onResume()
   *  and cleared once the instance state has been saved.
   */
  protected var canChangeState = true

  /**
   * This is read in onCreate right after super.onCreate, so a subclass must assign it before that
   * point or onCreate throws UninitializedPropertyAccessException.
   */
  protected lateinit var presenterContract: PC

  private var onBackPressedFunction: (() -> Unit)? = null

  /**
   *  onCreate is called when the Activity is first built.
   *  Things called here can be thought of as "constructors", though in reality this is just a
   *  convention for the sake of the user.
   *
   *  Once the presenter is built its onViewCreate method is called
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    this.canChangeState = true
    // The argument is true only on a fresh start. It is false when the activity is recreated from
    // saved state, such as after rotation.
    presenterContract.onViewCreate(savedInstanceState == null)
  }

  /**
   *  onRestart is called when the app has been stopped and will be returned to the user
   */
  override fun onRestart() {
    super.onRestart()
    this.canChangeState = true
    presenterContract.onViewRestart()
  }

  /**
   *  onStart is called before the Activity is visible to the user.
   *  The system invokes it as the activity becomes visible
   *  While here, entities that are on the screen may need to be prepared.
   */
  override fun onStart() {
    super.onStart()
    this.canChangeState = true
    presenterContract.onViewStart()
  }

  /**
   *  onResume is called when the Activity is about to start interacting with the user.
   *  Before the user can make use of the Activity, the presenter must be notified
   */
  override fun onResume() {
    super.onResume()
    this.canChangeState = true
    presenterContract.onViewResume()
  }

  /**
   *  All permission requests are bubbled to this method
   */
  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>,
                                          grantResults: IntArray) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)

    when (requestCode) {
      PERMISSION_REQUEST_CODE -> {
        // grantResults is read at the same index as permissions. An empty result, as when the
        // request is interrupted, runs neither hook.
        permissions.forEachIndexed{ p, permissionName ->
          when (grantResults[p]) {
            PackageManager.PERMISSION_GRANTED -> {
              this.onPermissionGranted(permissionName)
            }
            else -> {
              this.onPermissionDenied(permissionName)
            }
          }
        }
      }
    }
  }

  /**
   *  Runs the one-off back pressed function if one is set, otherwise falls through to
   *  onUncapturedBackPressed()
   */
  @Deprecated("Deprecated in Java")
  override fun onBackPressed() {
    // Copied to a local so the null check holds for the call, since the one-off wrapper clears the
    // field while it runs.
    val actionFunction = this.onBackPressedFunction

    if (actionFunction != null) {
      actionFunction()
    }
    else {
      this.onUncapturedBackPressed()
    }
  }

  /**
   *  onSaveInstanceState stores the current instance of the activity.
   *  Once the activity has been saved, it can no longer change its state safely.
   */
  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    // After this point a fragment transaction commit throws IllegalStateException. Guarded UI
    // changes are skipped until onRestart, onStart or onResume sets the flag again.
    this.canChangeState = false
  }

  /**
   * onPause is called when the Activity is leaving the foreground
   */
  override fun onPause() {
    super.onPause()
    this.presenterContract.onViewPause()
  }

  /**
   * onStop is called when the Activity is no longer visible.
   * The system may call in when the Activity should be destroyed
   */
  override fun onStop() {
    super.onStop()
    this.presenterContract.onViewStop()
  }

  /**
   * onDestroy is final call the activity could receive before it is destroyed.
   * This could happen because the Activity was finishing, or because the system is destroying
   * the Activity to save space.
   * When onDestroy is called the Activity is no longer going to receive user commands.
   * Thus, the presenterContract should free all internal components
   */
  override fun onDestroy() {
    super.onDestroy()
    this.presenterContract.onViewDestroy()
  }

  /**
   *  Calls the Permission checker and then where appropriate either the onPermissionGranted or the
   *  onPermissionDenied hooks
   */
  fun requestPermission(permissionName: String) {
    // An already granted permission calls the hook at once with no system prompt. Otherwise the
    // answer arrives later in onRequestPermissionsResult.
    when (ActivityCompat.checkSelfPermission(this, permissionName)) {
      PackageManager.PERMISSION_GRANTED -> {
        this.onPermissionGranted(permissionName)
      }
      else -> {
        ActivityCompat.requestPermissions(this,
                                          arrayOf(permissionName),
                                          PERMISSION_REQUEST_CODE)
      }
    }
  }

  /**
   *  onPermissionGranted is suggested as a hook into what the Activity should do once provided a
   *  particular Permission.
   *
   *  This should never contain direct logic, rather it should always relay this to the Presenter.
   */
  open fun onPermissionGranted(permissionName: String) {  }

  /**
   *  onPermissionDenied is suggested as a hook into what the Activity should do if a Permission
   *  was denied by the user. A user is able to always reverse their Permissions through the
   *  SystemSettings, so this should not be interpreted as permanent.
   *
   *  onPermissionDenied is implemented as a hook for the Activity so it can notify the user
   *  appropriately, since the Presenter is not necessarily intended to know about the UI.
   */
  open fun onPermissionDenied(permissionName: String) {  }

  /**
   *  Sets a function that handles the next back press only and is cleared afterwards
   *
   *  @param onBackPressedFunction Function to run on the next back press
   */
  protected fun setOneOffBackPressedFunction(onBackPressedFunction: () -> Unit) {
    // Clearing runs after the callback, so a new one-off function set inside the callback is wiped
    // straight away.
    this.onBackPressedFunction = {
      onBackPressedFunction()
      clearBackPressedFunction()
    }
  }

  /**
   *  Provides a specific extension point for subclasses to customize behavior around executing the
   *  Back Pressed function
   */
  open fun onUncapturedBackPressed() { super.onBackPressed() }

  /**
   *  Safely wraps any updates to the UI to ensure that no exceptions occur
   */
  protected fun<T> ifCanChangeState(negativeReturnValue: T, block: () -> T): T {
    // The block never runs once state is saved, and the caller gets negativeReturnValue instead.
    return if (this.canChangeState) {
      block()
    }
    else {
      negativeReturnValue
    }
  }

  /**
   *  Safely wraps any updates to the UI to ensure that no exceptions occur
   */
  protected fun<T> withActiveSupportFragmentManager(negativeReturnValue: T, block: (FragmentManager) -> T): T {
    // A destroyed FragmentManager cannot show or commit anything, so the block is skipped.
    return if (this.supportFragmentManager.isDestroyed) {
      negativeReturnValue
    }
    else {
      block(this.supportFragmentManager)
    }
  }

  /**
   *  Shows the dialogFragment, as long as it is currently able to handle changes safely
   */
  protected fun DialogFragment.showIfAble(tag: String) : Boolean {
    // Returns true only when show was called. False means the dialog was skipped because state was
    // saved or the manager was destroyed.
    return this@AMVPActivity.ifCanChangeState(false) {
      this@AMVPActivity.withActiveSupportFragmentManager(false) {
        this@showIfAble.show(it, tag)
        true
      }
    }
  }

  override fun exitIfActivity() = this.finish()

  protected fun clearBackPressedFunction() {
    this.onBackPressedFunction = null
  }

  /**
   * The activity is its own context, typed so callers keep access to the subclass API.
   */
  override val context: AMVPActivity<PC> get() = this
}

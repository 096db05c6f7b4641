package com.gartaro.mobileappkit.mvp

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * Same lifecycle forwarding as AMVPActivity but without onRestart, so canChangeState is set again
 * only by onCreate, onStart and onResume.
 */
abstract class AMVPFragment<PC: APresenterContract<*>> : Fragment(), IMVPView {
  /**
   *  True when the Fragment is able to change its state safely.
   *  It is set again by the lifecycle callbacks from onCreate() to onResume()
   *  and cleared once the instance state has been saved.
   */
  protected var canChangeState = true

  protected lateinit var presenterContract: PC

  private var onBackPressedFunction: (() -> Unit)? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    this.canChangeState = true
    // presenterContract must be assigned before this runs. True marks a fresh creation rather than
    // a restore from saved state.
    this.presenterContract.onViewCreate(savedInstanceState == null)
  }

  /**
   *  onStart is called before the Fragment is visible to the user.
   *  While here, entities that are on the screen may need to be prepared.
   */
  override fun onStart() {
    super.onStart()
    this.canChangeState = true
    this.presenterContract.onViewStart()
  }

  /**
   *  onResume is called when the Fragment is about to start interacting with the user.
   *  Before the user can make use of the Fragment, the presenter must be notified
   */
  override fun onResume() {
    super.onResume()
    this.canChangeState = true
    this.presenterContract.onViewResume()
  }

  /**
   *  onSaveInstanceState stores the current instance of the fragment.
   *  Once the fragment has been saved, it can no longer change its state safely.
   */
  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    // Commits after this throw IllegalStateException, so ifCanChangeState skips its block until
    // onStart or onResume.
    this.canChangeState = false
  }

  override fun onPause() {
    super.onPause()
    this.presenterContract.onViewPause()
  }

  override fun onStop() {
    super.onStop()
    this.presenterContract.onViewStop()
  }

  /**
   * onDestroy is the final call the fragment could receive before it is destroyed.
   * When onDestroy is called the fragment is no longer going to receive user commands.
   * Thus, the presenterContract should free all internal components
   */
  override fun onDestroy() {
    super.onDestroy()
    this.presenterContract.onViewDestroy()
  }

  /**
   *  Sets a function that handles the next back press only and is cleared afterwards
   *
   *  @param onBackPressedFunction Function to run on the next back press
   */
  protected fun setOneOffBackPressedFunction(onBackPressedFunction: () -> Unit) {
    this.onBackPressedFunction = {
      onBackPressedFunction()
      clearBackPressedFunction()
    }
  }

  /**
   *  Runs the one-off back pressed function if one is set, otherwise falls through to
   *  onUncapturedBackPressed()
   */
  fun onBackPressed() {
    // Fragment has no framework back callback, so this runs only when the host forwards the back
    // press to it.
    val actionFunction = this.onBackPressedFunction

    if (actionFunction != null) {
      actionFunction()
    }
    else {
      // The default does nothing, so without an override an uncaptured back press has no effect
      // here.
      this.onUncapturedBackPressed()
    }
  }

  /**
   *  Provides a specific extension point for subclasses to customize behavior around executing the
   *  Back Pressed function
   */
  open fun onUncapturedBackPressed() {  }

  protected fun clearBackPressedFunction() {
    this.onBackPressedFunction = null
  }

  /**
   *  Safely wraps any updates to the UI to ensure that no exceptions occur
   */
  protected fun<T> ifCanChangeState(negativeReturnValue: T, block: () -> T): T {
    return if (this.canChangeState) {
      block()
    }
    else {
      negativeReturnValue
    }
  }

  /**
   * Null whenever the fragment is not attached to an activity.
   */
  override fun getContext(): FragmentActivity? = this.activity

  companion object {
    const val LOG_TAG = "AMVPFragment"
  }
}

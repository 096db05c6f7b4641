package com.gartaro.mobileappkit.mvp

import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

/**
 * Unlike the activity and fragment bases, this tracks no saved-state flag, so showing or
 * dismissing after onSaveInstanceState is not guarded here.
 */
abstract class AMVPDialogFragment<PC: APresenterContract<*>> : DialogFragment(), IMVPView {
  protected lateinit var presenterContract: PC

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // presenterContract must already be assigned here. True marks a fresh creation rather than a
    // restore.
    presenterContract.onViewCreate(savedInstanceState == null)
  }

  override fun onStart() {
    super.onStart()

    this.presenterContract.onViewStart()
  }

  override fun onResume() {
    super.onResume()

    this.presenterContract.onViewResume()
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
   * onDestroy is the final call the dialog could receive before it is destroyed.
   * When onDestroy is called the dialog is no longer going to receive user commands.
   * Thus, the presenterContract should free all internal components
   */
  override fun onDestroy() {
    super.onDestroy()
    this.presenterContract.onViewDestroy()
  }

  /**
   * As in AMVPFragment: IMVPView.context, null whenever the fragment is not attached to an activity.
   */
  override fun getContext(): FragmentActivity? = this.activity

  companion object {
    const val LOG_TAG = "AMVPDialogFragment"
  }
}

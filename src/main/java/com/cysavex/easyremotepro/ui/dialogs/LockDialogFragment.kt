/*
 * Collects a project password on a numeric keypad and either sets a new password with confirmation
 * or unlocks an existing one. The layout is bound to this fragment and to LockViewModel, so keypad
 * buttons, focus changes and the two action buttons call the public methods here, which edit
 * whichever EditText last gained focus. The positive button passes the typed values to
 * LockViewModel.checkPassword, and its errorMessage LiveData decides the outcome. A string
 * resource id shows a custom toast and keeps the dialog open, while null refreshes the activity
 * menu, opens PageOptionsDialog on a live screen and dismisses. Create the dialog through
 * newInstance so the live-screen flag is in its arguments.
 */
package com.cysavex.easyremotepro.ui.dialogs

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.SwitchCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer

import com.cysavex.easyremotepro.R
import com.cysavex.easyremotepro.databinding.DialogLockFragmentBinding
import com.cysavex.easyremotepro.ui.live.dialogs.PageOptionsDialog
import com.cysavex.easyremotepro.utils.PreferenceHelper
import com.cysavex.easyremotepro.utils.ScreenUtils
import com.cysavex.graphicsremotesdk.utils.Utils

import java.util.Locale

import org.koin.android.viewmodel.ext.android.getViewModel

class LockDialogFragment : DialogFragment() {

	/**
	 * Resolved through Koin on first access, which happens in onCreateView when it is assigned to
	 * the binding.
	 */
	private val lockViewModel: LockViewModel by lazy { getViewModel<LockViewModel>() }

	private lateinit var binding: DialogLockFragmentBinding
	/**
	 * Target of keypad input and deletion; it is set to the password field in onViewCreated and
	 * replaced only when another EditText gains focus.
	 */
	private var editTextFocused: EditText? = null

	// Views
	var dialog_lock_fragment_et_password: EditText? = null
	var dialog_lock_fragment_tv_title: TextView? = null
	var dialog_lock_positive_btn: Button? = null
	var dialog_lock_tv_confirmation: TextView? = null
	var dialog_lock_fragment_et_confirmation: EditText? = null
	var dialog_lock_switch_keep_unlock: SwitchCompat? = null
	var dialog_lock_tv_keep_unlock: TextView? = null
	var dialog_lock_v_divider: View? = null

	/**
	 * True when a password is stored in the default preferences, which switches the layout into
	 * unlock mode.
	 */
	private var isLock = false
	private var isLiveScreen = false

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {

		// DataBinding
		binding = DataBindingUtil.inflate(inflater, R.layout.dialog_lock_fragment, container, false)
		binding.viewModel = lockViewModel
		binding.handler = this

		// Keeps the system keyboard hidden when the dialog opens, since digits are entered through
		// the keypad buttons.
		dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
		dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

		// Null is the success signal from LockViewModel; any other value is a string resource id
		// for the error toast.
		lockViewModel.errorMessage.observe(this, Observer<Int?> { errorMessage ->
			if (errorMessage != null)
				showError(errorMessage)
			else {
				// Lets the activity rebuild its menu after the lock state has changed.
				activity?.invalidateOptionsMenu()

				// show Dialog "PageOptions" only if the current screen is a Live Screen
				if (isLiveScreen) {
					activity?.supportFragmentManager?.let {
						PageOptionsDialog.newInstance()
							.show(it, PageOptionsDialog.TAG)
					}
				}
				dismiss()
			}
		})

		return binding.root
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		dialog_lock_fragment_et_password = view.findViewById(R.id.dialog_lock_fragment_et_password)
		dialog_lock_fragment_tv_title = view.findViewById(R.id.dialog_lock_fragment_tv_title)
		dialog_lock_positive_btn = view.findViewById(R.id.dialog_lock_positive_btn)
		dialog_lock_tv_confirmation = view.findViewById(R.id.dialog_lock_tv_confirmation)
		dialog_lock_fragment_et_confirmation = view.findViewById(R.id.dialog_lock_fragment_et_confirmation)
		dialog_lock_switch_keep_unlock = view.findViewById(R.id.dialog_lock_switch_keep_unlock)
		dialog_lock_tv_keep_unlock = view.findViewById(R.id.dialog_lock_tv_keep_unlock)
		dialog_lock_v_divider = view.findViewById(R.id.dialog_lock_v_divider)

		// Once the dialog shown, put the focus in the passwordEditText
		dialog_lock_fragment_et_password?.requestFocusFromTouch()
		// Set here as well, so keypad input goes to the password field even before any focus
		// callback has reported it.
		editTextFocused = dialog_lock_fragment_et_password

		// get screen type bundled argument: Live Screen or not
		isLiveScreen = arguments?.getBoolean("IS_LIVE_SCREEN_KEY") ?: false

		// Without a context, isLock stays false and the default set-password layout remains.
		context?.let{
			// check shared preference to know if the project is locked
			isLock = PreferenceHelper.defaultPrefs(it)
				.getString("PROJECT_PWD_KEY", null) != null

			// if there is a password, set up UI to unlock
			if (isLock) {
				// In unlock mode the confirmation field is hidden; the keep-unlocked switch
				// appears only on a live screen, and otherwise the divider is hidden.
				dialog_lock_fragment_tv_title?.setText(R.string.lock_dialog_tv_title_unlock)
				dialog_lock_positive_btn?.setText(R.string.lock_dialog_btn_positive_unlock)
				dialog_lock_tv_confirmation?.visibility = View.GONE
				dialog_lock_fragment_et_confirmation?.visibility = View.GONE
				if (isLiveScreen) {
					dialog_lock_switch_keep_unlock?.visibility = View.VISIBLE
					dialog_lock_tv_keep_unlock?.visibility = View.VISIBLE
				}
				else {
					dialog_lock_v_divider?.visibility = View.GONE
				}
			}
		}
	}

	override fun onResume() {
		super.onResume()
		context?.let {
			// Only tablets get a fixed 450dp width with the height wrapping the content; other
			// screen types keep the window's default size.
			if (ScreenUtils.getScreenType(it) == ScreenUtils.ScreenType.TABLET) {
				dialog?.window?.setLayout(
					Utils.convertDpToPX(450f, it),
					WindowManager.LayoutParams.WRAP_CONTENT
				)
			}
		}
	}

	companion object {
		const val TAG = "LockDialogFragment"

		fun newInstance(isLiveScreen : Boolean) : LockDialogFragment {
			val lockDialogFragment = LockDialogFragment()
			val args = Bundle()

			// The Boolean is stored as a Serializable and read back with getBoolean in
			// onViewCreated.
			args.putSerializable(
				"IS_LIVE_SCREEN_KEY",
				isLiveScreen
			)

			lockDialogFragment.arguments = args
			return lockDialogFragment
		}
	}

	/**
	 * When the user clicks on some numeric button to enter the password, the corresponding EditText will
	 * receive that input.
	 *
	 * @param view numeric button that user clicks
	 */
	fun numberButtonOnClick(view: View) {
		if (editTextFocused != null) {
			// Appends the pressed button's label, e.g. "12" plus button "3" gives "123".
			val value = String.format(Locale.getDefault(), "%s", editTextFocused!!.text.toString() + (view as TextView).text)
			editTextFocused!!.setText(value)
		}

		if (editTextFocused != null) {
			// Moves the cursor to the end, here index 3, so the next digit is appended after the
			// existing text.
			editTextFocused!!.setSelection(editTextFocused!!.text?.length ?: 0)
		}
	}

	fun removeLastCharacterEditText() {
		// Empty text is skipped so that substring is never called with an end index of -1.
		if (editTextFocused?.text.toString() != "") {
			var value = editTextFocused?.text.toString()

			if (editTextFocused != null)
				// Drops the final character, e.g. "123" becomes "12", and the cursor is then
				// placed back at the end.
				editTextFocused!!.setText(value.substring(0 , value.length - 1))

			if (editTextFocused != null) {
				editTextFocused!!.setSelection(editTextFocused!!.text?.length ?: 0)
			}
		}
	}

	/**
	 * Keeps track of the EditText that currently has the focus
	 *
	 * @param view that is being tracked
	 * @param hasFocus view is focused or not
	 */
	fun onFocusChangedListener(view: View, hasFocus: Boolean) {

		// Losing focus is ignored, so the last focused EditText stays the target; the cast throws
		// for any view that is not an EditText.
		if (hasFocus) {
			editTextFocused = view as EditText
		}
	}

	/**
	 * Negative btn clicked
	 */
	fun negativeBtnClicked() {
		dismiss()
	}

	/**
	 * Positive btn clicked
	 */
	fun positiveBtnClicked() {
		// Read at click time; the confirmation text only matters when no password is stored yet.
		val pwd = dialog_lock_fragment_et_password?.text.toString()
		val confirmation = dialog_lock_fragment_et_confirmation?.text.toString()

		// The outcome comes back through errorMessage, not as a return value; a missing switch
		// counts as off.
		lockViewModel.checkPassword(
			pwd,
			confirmation,
			isLiveScreen,
			dialog_lock_switch_keep_unlock?.isChecked ?: false
		)
	}

	/**
	 * Method used to show the custom error toast
	 * @param errorMessage error message to be displayed
	 */
	private fun showError(errorMessage: Int) {
		val inflater = layoutInflater
		val layout = inflater.inflate(
			R.layout.custom_error_toast,
			activity?.findViewById<ViewGroup>(R.id.custom_toast_container)
		)

		// The custom layout becomes the toast's view, and its text field gets the resolved
		// message.
		val text = layout.findViewById<TextView>(R.id.text)
		text.text = getString(errorMessage)

		// Set up toast and its position
		val context: Context = binding.root.context
		val toast = Toast(context)
		// Placed at the bottom of the screen, 50 pixels up from the edge.
		toast.setGravity(Gravity.BOTTOM, 0, 50)
		toast.duration = Toast.LENGTH_SHORT
		toast.view = layout
		toast.show()
	}
}

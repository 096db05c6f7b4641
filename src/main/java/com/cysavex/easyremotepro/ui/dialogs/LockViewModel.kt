/*
 * Validates the password typed in the lock dialog, either checking it against the stored project
 * password or storing a new one, and reports each result through errorMessage.
 */
package com.cysavex.easyremotepro.ui.dialogs

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.cysavex.easyremotepro.R
import com.cysavex.remotesdk.files.FilesManager

class LockViewModel(private val filesManager: FilesManager) : ViewModel() {

	/**
	 * Null means success; otherwise the value is the string resource id of the error to show.
	 */
	var errorMessage = MutableLiveData<Int?>()

	fun checkPassword(
		pwd: String,
		confirmation: String,
		isLiveScreen: Boolean,
		isKeepUnLock: Boolean = false
	) {

		// A stored password means unlock mode; null means a new password is being set.
		val passwordProject = filesManager.getPasswordProject("PROJECT_PWD_KEY")

		if (passwordProject != null) {
			// Any entry shorter than four characters is rejected first, e.g. "123" gives the
			// too-short error in both modes.
			if (pwd.length < 4) {
				passwordTooShort()
			} else if (pwd != passwordProject) {
				wrongPassword()
			} else {
				// On a live screen a correct entry clears the stored password only when
				// keep-unlocked is checked; elsewhere it always clears it, and success is posted
				// in both cases.
				if (isLiveScreen) {
					if (isKeepUnLock) {
						filesManager.setPasswordProject(
							"PROJECT_PWD_KEY",
							null
						)
					}
				} else {
					filesManager.setPasswordProject(
						"PROJECT_PWD_KEY",
						null
					)
				}
				errorMessage.value = null
			}
		} else {
			// Setting a password needs at least four characters and an identical confirmation,
			// e.g. "1234" with "1235" fails.
			if (pwd.length < 4) {
				passwordTooShort()
			} else if (pwd != confirmation) {
				passwordsNotIdentical()
			} else {
				errorMessage.value = null
				filesManager.setPasswordProject(
					"PROJECT_PWD_KEY",
					pwd
				)
			}
		}
	}

	/**
	 * the password is too short
	 */
	private fun passwordTooShort() {
		errorMessage.value = R.string.lock_dialog_error_password_too_short
	}

	/**
	 * The passwords written in the dialog are not identical
	 */
	private fun passwordsNotIdentical() {
		errorMessage.value = R.string.lock_dialog_error_password_not_identical
	}

	/**
	 * The password written in the dialog does not correspond to the password memorized for unlock the project
	 */
	private fun wrongPassword() {
		errorMessage.value = R.string.lock_dialog_error_wrong_password
	}
}

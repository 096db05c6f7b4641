/*
 * Base activity that changes its behaviour on one device model, detected by comparing Build.MODEL
 * with a fixed model string. On that model, each user interaction is broadcast with a fixed
 * action. On other models, firmware that is too old is handed to the hardware tools helper; on
 * that model, an alert explains the update instead.
 */
package com.gartaro.mobileappkit.app

import android.content.Intent
import android.os.Build
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.gartaro.mobileappkit.R
import com.gartaro.mobileappkit.utils.FirmwareHelper

/**
 * An AppCompatActivity with NaTouch1-specific hacks (e.g. some NaTouch1-specific broadcasts)
 */
abstract class ADeviceSpecificActivity : AppCompatActivity() {

    override fun onUserInteraction() {
        super.onUserInteraction()
        if (shouldBroadcastUserInteraction()) {
            sendBroadcast(Intent(BROADCAST_ACTION_USER_INTERACTION))
        }
    }

    /**
     * The caller decides when the firmware is too old; applicationId is used only by the helper
     * branch.
     */
    fun onFirmwareTooOld(applicationId: String) {
        if (canUseHardwareTools()) {
            FirmwareHelper.launchHardwareToolsHelper(this, applicationId)
        } else {
            // Joins two string resources with a blank line between them.
            val message = getString(R.string.mobileappkit_firmware_update_message_common) +
                    "\n\n" + getString(R.string.mobileappkit_firmware_update_message_without_hardware_tools)
            AlertDialog.Builder(this)
                    .setTitle(R.string.mobileappkit_firmware_update_title)
                    .setMessage(message)
                    .setPositiveButton(R.string.mobileappkit_OK) { _, _ -> }
                    .show()
        }
    }

    companion object {
        const val BROADCAST_ACTION_USER_INTERACTION = "com.gartaro.broadcast.action.USER_INTERACTION"
        const val LOG_TAG = "ADeviceSpecificActivity"
        const val MODEL_STRING_NATOUCH1 = "Q896H"

        /**
         * A null model counts as not being that device, so interactions are not broadcast and the
         * hardware tools can be used.
         */
        fun isNATOUCH1() = Build.MODEL?.let { it == MODEL_STRING_NATOUCH1 } ?: false

        fun shouldBroadcastUserInteraction() = isNATOUCH1()
        fun canUseHardwareTools() = !isNATOUCH1()
    }
}

/*
 * Guides the user toward the hardware tools app from a firmware update prompt.
 * launchHardwareToolsHelper asks PackageHelper for a launcher intent. When one exists it offers to
 * open the app; otherwise it offers to install it from the Amazon Appstore or Google Play, chosen
 * by install source or by matching Build.MODEL against KindleFireDevice.
 * downloadInstallHardwareTools instead downloads the APK through
 * PackageHelper.downloadAndInstallAPK and shows progress in a dialog that cannot be cancelled.
 * Store and download failures end in displayAlertDialog, a one-button message box.
 */
package com.gartaro.mobileappkit.utils

import android.content.Context
import android.os.Build
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import com.gartaro.mobileappkit.R
import com.gartaro.mobileappkit.os.PackageHelper

/**
 * Shows the firmware update dialogs that either open the com.gartaro.hardwaretools package or
 * send the user to a store to install it.
 */
object FirmwareHelper {
    const val LOG_TAG = "FirmwareHelper"

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Public enums

    // Values are the device models as returned by Build.MODEL
    enum class KindleFireDevice(val model: String) {

        /**
         * Each model string is compared exactly with Build.MODEL, so the WAN and WIFI variants
         * need separate entries.
         */
        KINDLE_FIRE_HDX_8_9_4TH_GEN_WAN("KFSAWA"),
        KINDLE_FIRE_HDX_8_9_4TH_GEN_WIFI("KFSAWI"),

        KINDLE_FIRE_HDX_8_9_3RD_GEN_WAN("KFAPWA"),
        KINDLE_FIRE_HDX_8_9_3RD_GEN_WIFI("KFAPWI"),

        KINDLE_FIRE_HDX_7_3RD_GEN_WAN("KFTHWA"),
        KINDLE_FIRE_HDX_7_3RD_GEN_WIFI("KFTHWI"),

        KINDLE_FIRE_HD_8_10TH_GEN("KFONWI"),

        KINDLE_FIRE_HD_10_9TH_GEN("KFMAWI"),

        KINDLE_FIRE_HD_8_8TH_GEN("KFKAWI"),

        KINDLE_FIRE_HD_10_7TH_GEN("KFSUWI"),

        KINDLE_FIRE_HD_8_7TH_GEN("KFDOWI"),

        KINDLE_FIRE_HD_8_6TH_GEN("KFGIWI"),

        KINDLE_FIRE_HD_10_5TH_GEN("KFTBWI"),

        KINDLE_FIRE_HD_8_5TH_GEN("KFMEWI"),

        KINDLE_FIRE_HD_7_4TH_GEN("KFASWI"),

        KINDLE_FIRE_HD_6_4TH_GEN("KFARWI"),

        KINDLE_FIRE_HD_7_3RD_GEN("KFSOWI"),

        KINDLE_FIRE_HD_8_9_2ND_GEN_WAN("KFJWA"),

        KINDLE_FIRE_HD_8_9_2ND_GEN_WIFI("KFJWI"),

        KINDLE_FIRE_HD_7_2ND_GEN("KFTT"),

        KINDLE_FIRE_7_9TH_GEN("KFMUWI"),

        KINDLE_FIRE_7_7TH_GEN("KFAUWI"),

        KINDLE_FIRE_5TH_GEN("KFFOWI"),

        KINDLE_FIRE_2ND_GEN("KFOT"),

        KINDLE_FIRE_1ST_GEN("Kindle Fire");

        companion object {

            /**
             * Scans the entries in declaration order and returns the first whose model equals the
             * argument exactly, or null if none does; for example, "KFTT" gives
             * KINDLE_FIRE_HD_7_2ND_GEN and "kftt" gives null.
             */
            fun fromModel(soughtModel: String) =
                values().firstOrNull { it.model == soughtModel }

            fun isModel(model: String) = fromModel(model) != null
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Constants

    const val URL_HARDWARE_TOOLS = "https://downloads.example/Release/hardwaretools.apk"

    /**
     * This file name is passed with URL_HARDWARE_TOOLS to PackageHelper.downloadAndInstallAPK.
     */
    const val DOWNLOAD_FILE_HARDWARE_TOOLS = "hardwaretools.apk"

    // Approximate size of the Hardware Tools APK file, in bytes
    private const val APPROXIMATE_HARDWARE_TOOLS_SIZE = 141557760L

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Helper methods

    @JvmStatic
    fun launchHardwareToolsHelper(
        context: Context,
        applicationId: String
    ) {
        // A non-null launcher intent is taken to mean the package is installed, and it decides
        // which of the two dialogs is built.
        val launcherIntent =
            PackageHelper.getLauncherIntent(context, "com.gartaro.hardwaretools")

        if (null != launcherIntent) {
            // Hardware Tools is installed, offer to launch it
            AlertDialog.Builder(context).apply {
                setTitle(R.string.mobileappkit_firmware_update_title)

                setMessage(
                    context.getString(R.string.mobileappkit_firmware_update_message_common) +
                            "\n\n" +
                            context.getString(R.string.mobileappkit_firmware_update_message_with_hardware_tools))

                setPositiveButton(R.string.mobileappkit_Launch) {
                    _, _ -> context.startActivity(launcherIntent)
                }

                setNegativeButton(R.string.mobileappkit_Cancel) {
                        _, _ -> /* Just cancel */
                }

                // Because the dialog cannot be cancelled, pressing back or tapping outside does
                // not close it, so the user has to pick Launch or Cancel.
                setCancelable(false)

                show()
            }
        } else {
            AlertDialog.Builder(context).apply {
                setTitle(R.string.mobileappkit_firmware_update_title)

                setMessage(
                    context.getString(R.string.mobileappkit_firmware_update_message_common) +
                            "\n\n" +
                            context.getString(R.string.mobileappkit_firmware_update_message_without_hardware_tools))

                setPositiveButton(R.string.mobileappkit_Install) {
                        // Closes the prompt first, so the store screen or an error dialog doesn't
                        // open on top of it.
                        di, _ ->
                    di.dismiss()

                    // The install source is looked up for the given applicationId, not for the
                    // hardware tools package.
                    val sourceAppStore = PackageHelper.getSourceAppStore(context, applicationId)
                    val deviceModel = Build.MODEL

                    when {
                        // Installed from the Amazon Appstore or running on a Kindle Fire device
                        (sourceAppStore == PackageHelper.AppStore.AMAZON_APPSTORE) || KindleFireDevice.isModel(deviceModel) -> {
                            try {
                                PackageHelper.AppStore.AMAZON_APPSTORE.launch(context, "com.gartaro.hardwaretools")
                            } catch (e: Throwable) {
                                // Any Throwable from launching the store is caught, and its
                                // message, which may be null, is formatted into the error text.
                                displayAlertDialog(context, R.string.mobileappkit_unable_amazon_appstore_title, context.getString(R.string.mobileappkit_unable_amazon_appstore_message, e.message), R.string.mobileappkit_Cancel)
                            }
                        }
                        else -> {
                            // Otherwise use the Google Play Store
                            try {
                                PackageHelper.AppStore.GOOGLE_PLAY.launch(context, "com.gartaro.hardwaretools")
                            } catch (e: Throwable) {
                                displayAlertDialog(context, R.string.mobileappkit_unable_google_play_title, context.getString(R.string.mobileappkit_unable_google_play_message, e.message), R.string.mobileappkit_Cancel)
                            }
                        }
                    }
                }

                setNegativeButton(R.string.mobileappkit_Cancel) {
                        _, _ -> /* Just cancel */
                }

                setCancelable(false)

                show()
            }
        }
    }

    /**
     * Drives a download and install through three callbacks: progress, completion and failure.
     */
    private fun downloadInstallHardwareTools(
        context: Context,
        applicationId: String
    ) {
        // Show a dialog with a progress bar for the download progress
        val progressDialog =
            AlertDialog.Builder(context).apply {
                setTitle(R.string.mobileappkit_downloading_hardware_tools_title)
                setView(R.layout.dialog_content_progress_bar)
                setCancelable(false)
            }.create()

        // The dialog must be shown before findViewById runs, because an AlertDialog's content view
        // exists only after show().
        progressDialog.show()

        // Get a reference to the progress bar
        val progressBar =
            progressDialog.findViewById<ProgressBar>(R.id.progress_bar)

        PackageHelper.downloadAndInstallAPK(
            context,
            applicationId,
            URL_HARDWARE_TOOLS,
            DOWNLOAD_FILE_HARDWARE_TOOLS,
            APPROXIMATE_HARDWARE_TOOLS_SIZE,
            {
                // Scales the progress value by 100 and truncates it; for example, 0.427 becomes
                // 42. The ?. skips the update when the layout has no progress_bar.
                progressBar?.progress = (it * 100).toInt()
            },
            {
                // All work has been done, closing the progress dialog
                progressDialog.dismiss()
            },
            {
                displayAlertDialog(
                    context,
                    R.string.mobileappkit_unable_install_hardware_tools_title,
                    context.getString(R.string.mobileappkit_unable_install_hardware_tools_message, it.message),
                    R.string.mobileappkit_Cancel)
            }
        )
    }

    /**
     * Shows a one-button message box. The empty listener still closes it because AlertDialog
     * buttons dismiss by default, and this dialog stays cancelable.
     */
    fun displayAlertDialog(
        context: Context,
        titleResourceId: Int,
        message: String,
        buttonLabelResourceId: Int
    ) {
        AlertDialog.Builder(context).apply {
            setTitle(titleResourceId)
            setMessage(message)
            setPositiveButton(buttonLabelResourceId) { _, _ -> }
            show()
        }
    }
}

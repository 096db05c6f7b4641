package com.gartaro.mobileappkit.os

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.core.content.FileProvider
import com.gartaro.mobileappkit.utils.DownloadHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

object PackageHelper {
    const val  LOG_TAG = "PackageHelper"

    const val APPLICATION_ID_EASY_REMOTE = "easyRemote.project"
    const val APPLICATION_ID_ARCOLIS_DESIGNER = "com.gartaro.arcolis"
    const val APPLICATION_ID_ARCOLIS_REMOTE = "com.gartaro.Lightpad"
    const val APPLICATION_ID_ARCOLIS_REMOTE_PRO = "com.cysavex.easyremotepro"
    const val APPLICATION_ID_HARDWARE_TOOLS = "com.gartaro.hardwaretools"

    /**
     * Enum storing data for detection of the source app store and launching the appstore.
     */
    enum class AppStore(
            private val installerPackageName : String,
            val installerSearchString : String,
            val storeURI : String,
            private val packageParameterName : String
    ){
        GOOGLE_PLAY(
            "com.android.vending", "com.android",
            "https://play.google.com/store/apps/details", "id"
        ),
        AMAZON_APPSTORE(
            "com.amazon.venezia", "com.amazon",
            "http://www.amazon.com/gp/mas/dl/android", "p"
        );

        companion object {
            fun identifyFrom(installerPackageName : String) : AppStore? {
                return AppStore.values().find {
                    installerPackageName.contains(it.installerSearchString)
                }
            }
        }

        /**
         * Launches the App Store and navigates it to the Page of the passed in package name.
         *
         * @param context The Context the intent should be started in.
         * @param packageName The package name of the app the appstore should navigate to.
         */
        fun launch(context : Context, packageName : String) {
            context.startActivity(Intent(Intent.ACTION_VIEW).also {
                it.data = Uri.parse(storeURI).buildUpon()
                        .appendQueryParameter(packageParameterName, packageName)
                        .build()
            })
        }
    }

    /**
     * Queries the Android package name and returns launch intent for the respective application. If
     * the application is not installed, NULL is returned.
     *
     * @param context Context to query the PackageManager from.
     * @param packageName Identifier of the application to start.
     * @return The launch intent, if the package is installed on the device, NULL otherwise.
     */
    fun getLauncherIntent(context : Context, packageName : String) : Intent? {
        val packageManager = context.packageManager
        return packageManager?.getLaunchIntentForPackage(packageName)
    }

    /**
     * Queries the Android package name and returns true, if the application is installed.
     *
     * @param context Context to query the PackageManager from.
     * @param packageName ID of the application to check.
     * @return True in case the application with the packageName property is installed, false otherwise.
     */
    fun packageIsInstalled(context: Context, packageName: String) : Boolean {
        return getLauncherIntent(context, packageName) != null
    }

    /**
     * Returns the app stroe enum the application with the ID passed was downloaded from.
     *
     * @param context Context used to query the PackageManager.
     * @param applicationId Identifier of the application to retrieve the install source for.
     *
     * @return The AppStore identified as source for the installation or null, if not applicable.
     */
    fun getSourceAppStore(context: Context, applicationId: String) : AppStore? {
        val installerPackageName = context.packageManager.getInstallerPackageName(applicationId)
        return AppStore.identifyFrom(installerPackageName ?: "")
    }

    /**
     * Downloads an APK and launches the internal package installer to install it.
     *
     * @param context The Context the download should be performed on.
     * @param applicationId Android package identifier used to derive the FileProvider authority.
     * @param remoteURL REST URL of the APK to be downloaded.
     * @param downloadFileName The file used to store the temporary APK file.
     * @param bytesToDownload Expected size of the APK - used to calculate the download progress.
     * @param onDownloadProgressFunction Optional closure, called along the advancing download.
     * @param onDownloadFinishedFunction Optional closure, called when the download has been finished.
     * @param onErrorFunction Optional lambda called, when an error has occurred.
     */
    fun downloadAndInstallAPK(context : Context, applicationId: String,
                              remoteURL : String,
                              downloadFileName : String,
                              bytesToDownload : Long = 0L,
                              onDownloadProgressFunction : ((Float) -> Unit)? = null,
                              onDownloadFinishedFunction: (() ->Unit)? = null,
                              onErrorFunction : ((Throwable) -> Unit)? = null) {
        val file = File(context.externalCacheDir, downloadFileName)

        GlobalScope.launch {
            try {
                DownloadHelper.downloadFile(remoteURL, file.absolutePath, bytesToDownload,
                        onDownloadProgressFunction)

                withContext(Dispatchers.Main) {
                    onDownloadFinishedFunction?.invoke()

                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION

                    intent.setDataAndType(FileProvider.getUriForFile(context, "$applicationId.fileProvider", file), "application/vnd.android.package-archive")


                    //Starting the package installer may fail; the error is reported through onErrorFunction.
                    try {
                        context.startActivity(intent)
                    }
                    catch (t : Throwable) {
                        Log.e(LOG_TAG, "Unable to install " + downloadFileName, t)
                        onErrorFunction?.invoke(t)
                    }
                }
            }
            catch (t : Throwable) {
                withContext(Dispatchers.Main) {
                    onDownloadFinishedFunction?.invoke()

                    Log.e(LOG_TAG, "Unable to download " + downloadFileName, t)
                    onErrorFunction?.invoke(t)
                }
            }
        }
    }
}

/*
 * Hosts the cloud account screen as a standalone activity and sends a login URL back to the caller
 * through the Activity Result API. A caller first registers a callback with
 * registerLoginURLCallback or registerDeleteAccountURLCallback. It then passes the returned
 * launcher to show, which packs the account action, display mode and optional access token into
 * intent extras. onCreate picks a layout from the display mode, binds webView and hands the extras
 * to displayWebView. returnResult stores the URL as the result, and ActivityResultCallback unpacks
 * it into either the login listener or the fail listener.
 */
package com.gartaro.mobileappkit.cloud

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import com.gartaro.mobileappkit.R
import com.gartaro.mobileappkit.app.ADeviceSpecificActivity

/** Activity hosting the cloud account screen */
class CloudAccountActivity :
    ADeviceSpecificActivity(),
    ICloudConnectionScreen {

    companion object {
        private const val LOG_TAG = "CloudAccountActivity"
        /**
         * These private constants reach the screen interface through the overriding properties
         * below.
         */
        private const val DEBUGGING_ENABLED = false

        const val TAG = "CloudAccountActivity"

        /**
         * Must match the key show writes the display mode under, because onCreate reads it back
         * with this constant.
         */
        private const val BUNDLE_KEY_DISPLAY_MODE = "display_mode"

        /** Activate listeners on [activity] for activating an account for use with the Cloud */
        fun registerLoginURLCallback(
            activity: ComponentActivity,
            onFailListener: (() -> Unit)? = null,
            onLoginURLListener: (loginURL: String) -> Unit,
        ): ActivityResultLauncher<Intent> =
            activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ActivityResultCallback(onFailListener, onLoginURLListener))

        /** Activate listeners on [fragment] for activating an account for use with the Cloud */
        fun registerLoginURLCallback(
            fragment: Fragment,
            onFailListener: (() -> Unit)? = null,
            onLoginURLListener: (loginURL: String) -> Unit,
        ): ActivityResultLauncher<Intent> =
            fragment.registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ActivityResultCallback(onFailListener, onLoginURLListener))

        /** Activate listener on [fragment] indicating whether an account has been successfully deleted */
        fun registerDeleteAccountURLCallback(
            fragment: Fragment,
            onDeleteListener: (success: Boolean) -> Unit,
        ): ActivityResultLauncher<Intent> =
            fragment.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                onDeleteListener(result.resultCode == Activity.RESULT_OK)
            }

        /** Create login screen as activity */
        fun show(context: Context, accountAction: ICloudConnectionScreen.AccountAction, displayMode: DisplayMode = DisplayMode.FULL_SCREEN, accessToken: String? = null, activityResultLauncher: ActivityResultLauncher<Intent>) {
            // The launcher already carries the callback chosen at registration, so the outcome
            // goes to those listeners, not to anything passed here.
            val intent = Intent(context, CloudAccountActivity::class.java)
            intent.putExtra("account_action", accountAction)
            intent.putExtra("display_mode", displayMode)
            // With a null token the extra is left out entirely rather than stored as null.
            accessToken?.let {
                intent.putExtra("access_token", it)
            }
            activityResultLauncher.launch(intent)
        }
    }

    override val LOG_TAG = Companion.LOG_TAG
    override val DEBUGGING_ENABLED = Companion.DEBUGGING_ENABLED

    override var webView: WebView? = null

    /** Activity Result wrapper */
    private class ActivityResultCallback(val onFailListener: (() -> Unit)? = null, val onLoginURLListener: (loginURL: String) -> Unit) :
        androidx.activity.result.ActivityResultCallback<ActivityResult> {
        /**
         * Only RESULT_OK with a non-null login_url extra reaches the login listener. For example,
         * a cancelled screen (RESULT_CANCELED) or an OK result without data falls through to the
         * fail listener, which may itself be absent.
         */
        override fun onActivityResult(result: ActivityResult) {
            result.run {
                if (resultCode == Activity.RESULT_OK) {
                    data?.getStringExtra("login_url")?.let { loginURLString ->
                        onLoginURLListener(loginURLString)
                        // run and let are inline, so this returns from onActivityResult and skips
                        // the fail listener.
                        return
                    }
                }

                onFailListener?.invoke()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // as? yields null when the extra is missing or not a DisplayMode, and the else branch
        // below then uses the full screen layout.
        val mode = intent?.extras?.getSerializable(BUNDLE_KEY_DISPLAY_MODE) as? DisplayMode
        setContentView(
            if (mode == DisplayMode.INSET) {
                R.layout.screen_cloud_connection_inset
            } else {
                // Fall back to full screen layout if mode is not explicitly specified
                R.layout.screen_cloud_connection_full
            },
        )
        webView = findViewById(R.id.cloud_login_webview)
        // If the activity was started without extras, displayWebView is not called and only the
        // layout is shown.
        intent?.run {
            extras?.run {
                displayWebView(this@CloudAccountActivity, this)
            }
        }
    }

    /**
     * Sets the result without finishing the activity; login_url is the key ActivityResultCallback
     * reads.
     */
    override fun returnResult(loginURLString: String) {
        setResult(
            RESULT_OK,
            Intent().apply {
                putExtra("login_url", loginURLString)
            },
        )
    }

    /** Possible modes to display the login screen in */
    enum class DisplayMode {
        FULL_SCREEN,
        INSET,
    }
}

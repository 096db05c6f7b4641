/*
 * Hosts the cloud account screen inside a dialog and hands the login URL back through the Fragment
 * Result API. show builds the fragment with the account action and optional access token as
 * arguments, shows it, and registers a listener under the "loginURL" key. returnResult publishes
 * under that same key and bundle field. The web view is bound in onCreateView and filled from the
 * arguments in onStart, while onResume resizes the dialog window.
 */
package com.gartaro.mobileappkit.cloud

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.setFragmentResultListener
import com.gartaro.mobileappkit.R

/** Dialog fragment hosting the cloud account screen */
class CloudAccountDialogFragment :
    DialogFragment(),
    ICloudConnectionScreen {

    companion object {
        private const val LOG_TAG = "CloudAccountDialogFragment"

        const val TAG = "CloudAccountDialogFragment"

        /** Create login screen as dialog/fragment combo */
        fun show(fragmentManager: FragmentManager, accountAction: ICloudConnectionScreen.AccountAction, accessToken: String? = null, loginURLListener: (loginURL: String) -> Unit) {
            val fragment = CloudAccountDialogFragment()
            val bundle = Bundle()
            bundle.putSerializable("account_action", accountAction)
            accessToken?.let {
                bundle.putString("access_token", it)
            }
            fragment.arguments = bundle
            // The listener is registered after show, so the fragment is already tied to the
            // fragment manager that both setFragmentResultListener and setFragmentResult use.
            fragment.show(fragmentManager, TAG)

            fragment.setFragmentResultListener("loginURL") { key, bundle ->
                if (key == "loginURL") {
                    // A result without a login_url string is ignored. Cancelling the dialog sends
                    // no result, so the listener is never called.
                    bundle.getString("login_url")?.let {
                        loginURLListener(it)
                    }
                }
            }
        }
    }

    override val LOG_TAG = Companion.LOG_TAG
    override val DEBUGGING_ENABLED = false

    override var webView: WebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets a back press or an outside touch dismiss the dialog.
        isCancelable = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.screen_cloud_connection_full, container, false)
        webView = view.findViewById(R.id.cloud_login_webview)
        return view
    }

    override fun onStart() {
        super.onStart()
        context?.run {
            // onStart runs again whenever the dialog comes back to the foreground, so
            // displayWebView is called on every start; if there are no arguments, the call is
            // skipped.
            val arguments = this@CloudAccountDialogFragment.arguments ?: return
            displayWebView(this, arguments)
        }
    }

    override fun onResume() {
        super.onResume()
        dialog?.window?.run {
            val width = resources.getDimensionPixelSize(R.dimen.cloud_connection_dialog_width)
            val height = resources.getDimensionPixelSize(R.dimen.cloud_connection_dialog_width)
            // The window's layout parameters are read, edited and assigned back so that the window
            // applies the new size.
            val attributes = this.attributes
            attributes.width = width
            attributes.height = height
            this.attributes = attributes
        }
    }

    override fun returnResult(loginURLString: String) {
        setFragmentResult(
            "loginURL",
            Bundle().apply {
                putString("login_url", loginURLString)
            },
        )
    }

    override fun finish() {
        // The state-loss variant avoids an exception when dismissal happens after the host has
        // saved its state.
        dismissAllowingStateLoss()
    }
}

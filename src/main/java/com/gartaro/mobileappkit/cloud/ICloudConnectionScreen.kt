/*
 * Runs a cloud account login, account deletion or logout inside an embedded web page. An
 * implementing screen supplies the log tag, the debug flag and the WebView. displayWebView reads
 * the requested action from the arguments bundle, builds the matching Cloud URL and loads it.
 * Intercepted navigation that starts with the redirect address goes to returnResult, and then
 * finish closes the screen. Without network, a dialog is shown instead, and its OK button calls
 * finish.
 */
package com.gartaro.mobileappkit.cloud

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AlertDialog

import com.gartaro.mobileappkit.R
import com.gartaro.mobileappkit.network.NetworkUtils
import com.gartaro.mobileappkit.utils.Logger

import java.net.URISyntaxException

interface ICloudConnectionScreen {

    val LOG_TAG: String

    val DEBUGGING_ENABLED: Boolean

    /**
     * When this is null, displayWebView sets up and loads nothing even though the network is
     * available.
     */
    var webView: WebView?

    fun displayWebView(context: Context, arguments: Bundle) {

        // Used as the timestamp argument of the login and logout URL builders; the delete-account
        // URL does not take it.
        val currentTimestamp = System.currentTimeMillis().toString()

        // A missing value, or a value that is not an AccountAction, falls back to LOGOUT.
        val connectionAction: AccountAction = arguments.getSerializable("account_action") as? AccountAction ?: AccountAction.LOGOUT
        // Login sends a blank token; for delete and logout, a missing "access_token" also becomes
        // an empty string.
        val accessToken = when (connectionAction) {
            AccountAction.LOGIN -> ""
            AccountAction.DELETE_ACCOUNT, AccountAction.LOGOUT -> arguments.getString("access_token") ?: ""
        }

        val clientId = Cloud.getClientId(context)
        val redirectURI = Cloud.getRedirectURIString(context)

        if (DEBUGGING_ENABLED) {
            Logger.logD(LOG_TAG, "Redirect URL : $redirectURI")
        }

        val webViewUrl: String = when (connectionAction) {
            AccountAction.LOGIN -> Cloud.getLoginURL(clientId, redirectURI, currentTimestamp, true)
            AccountAction.DELETE_ACCOUNT -> Cloud.getDeleteAccountURL(accessToken, clientId, redirectURI)
            AccountAction.LOGOUT -> Cloud.getLogoutURL(accessToken, clientId, redirectURI, currentTimestamp)
        }

        if (NetworkUtils.isNetworkAvailable(context)) {

            webView?.apply {
                settings.also { webSettings ->
                    webSettings.javaScriptEnabled = true

                    webSettings.domStorageEnabled = true

                    // Pages loaded over HTTPS may not pull in HTTP subresources.
                    webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW

                    val webViewUserAgentString: String = WebSettings.getDefaultUserAgent(context)
                    webSettings.userAgentString = Cloud.modifyUserAgent(originalUserAgent = webViewUserAgentString)
                }

                if (DEBUGGING_ENABLED) {
                    // This is a static call, so it enables content debugging for every WebView in
                    // the process, not just this one.
                    WebView.setWebContentsDebuggingEnabled(true)
                }

                webViewClient = object : WebViewClient() {

                    @Deprecated("Deprecated in Java")
                    override fun shouldOverrideUrlLoading(view: WebView?, urlString: String): Boolean {

                        if (DEBUGGING_ENABLED) {
                            Logger.logD(LOG_TAG, "Should override URL : $urlString")
                        }

                        // Only URLs starting with "intent" are intercepted: they reach
                        // returnResult if they also start with the redirect URI, then the screen
                        // finishes and true stops the WebView loading them. Any other URL returns
                        // false, so the WebView loads it normally.
                        return if (urlString.startsWith("intent")) {
                            try {
                                if (urlString.startsWith(redirectURI)) returnResult(urlString)
                            } catch (e: URISyntaxException) {
                                e.printStackTrace()
                            }

                            finish()
                            true
                        }
                        else{
                            false
                        }

                    }
                }

                loadUrl(webViewUrl)
            }
        } else {
            // With no connection the page is never loaded, and OK is the only way out through
            // finish.
            AlertDialog.Builder(context).also { builder ->
                builder.setTitle(R.string.mobileappkit_cloud_error_title_no_internet)
                builder.setMessage(R.string.mobileappkit_cloud_error_message_no_internet)
                builder.setPositiveButton(R.string.mobileappkit_OK) { _: DialogInterface, _: Int ->
                    finish()
                }
                builder.show()
            }
        }
    }

    /**
     * Receives the whole intercepted URL; a URISyntaxException thrown from here is printed, and
     * finish still runs.
     */
    fun returnResult(loginURLString: String)

    /**
     * Called after an intercepted URL or from the no-internet dialog's OK button.
     */
    fun finish()

    enum class AccountAction {
        LOGIN,
        DELETE_ACCOUNT,
        LOGOUT,
    }
}

package com.gartaro.mobileappkit.lscloud

import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AlertDialog
import com.gartaro.mobileappkit.AGartaroActivity
import com.gartaro.mobileappkit.R
import com.gartaro.mobileappkit.utils.NetworkUtils
import java.net.URISyntaxException
import java.security.SecureRandom

/**
 * A [Activity] that shows a Log In WebView for LS Cloud.
 */
class LSCloudLoginActivity : AGartaroActivity() {

    /**
     * A companion object containing constants and static methods for [LSCloudLoginActivity].
     */
    companion object {

        // Constants

        /**
         * A key used to provide data for the `URL_TYPE (sign in = true, sign out = false)` via [Intent] extra.
         */
        const val URL_TYPE_KEY = "url_type_key"

        /**
         * A key used to provide data for the sign-out `Access Token` via [Intent] extra.
         */
        const val ACCESS_TOKEN_SIGN_OUT_KEY = "access_token_sign_out_key"

        /**
         * A `Log.d` tag.
         */
        const val LOG_TAG = "LSCloudLoginActivity"

        /**
         * A flag for debugging the [WebView].
         */
        const val DEBUGGING_ENABLED = false

        /**
         * A fallback `UserAgentString`.
         */
        const val FALLBACK_USER_AGENT_STRING = "Mozilla/5.0 (Linux; Android ) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/43.0.2357.65 Safari/537.36"

        /**
         * A replacement regular expression for a [WebView]'s `UserAgentString`.
         */
        const val WEB_VIEW_REGEX = ";\\s*wv\\s*\\)"

        /**
         * A replacement string for a [WebView]'s `UserAgentString`.
         */
        const val WEB_VIEW_REPLACEMENT = "; )"

        /**
         * A replacement regular expression for a [WebView]'s `UserAgentString`.
         */
        const val VERSION_REGEX = "\\s+Version/\\S+\\s+"

        /**
         * A replacement string for a [WebView]'s `UserAgentString`.
         */
        const val VERSION_REPLACEMENT = " "
        
        /**
         * A static method that starts the [LSCloudLoginActivity] for the `Sign In`.
         * @param activity - a parent [Activity]
         */
        fun startForSignIn(activity: Activity) = start(activity, true)

        /**
         * A static method that starts the [LSCloudLoginActivity] for the `Sign Out`.
         * @param activity - a parent [Activity]
         * @param accessToken - an access token of the user to sign out
         */
        fun startForSignOut(activity: Activity, accessToken: String?) = start(activity, false, accessToken)

        private fun start(activity: Activity, urlType: Boolean, accessToken: String? = null) = activity.startActivity(Intent(activity, LSCloudLoginActivity::class.java).apply {
            putExtra(URL_TYPE_KEY, urlType)
            accessToken?.run { putExtra(ACCESS_TOKEN_SIGN_OUT_KEY, this) }
        })
    }

    // EO Companion

    // Life Cycle

    @Suppress("DEPRECATION")
    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        /** Get variables */

        val clientId = LSCloud.getClientId(this)
        val redirectURI = LSCloud.getRedirectURI(this)
        val nonce = generateNonce()
        val urlType = intent.getBooleanExtra(URL_TYPE_KEY, true)
        val accessToken = if (urlType) null else intent.getStringExtra(ACCESS_TOKEN_SIGN_OUT_KEY) ?: ""
        val url = if (urlType) {
            /** Construct URL using client ID, redirect URI and nonce */
            ILSCloudAPI.getLoginURL(clientId, redirectURI, nonce, true)
        } else {
            /** Construct URL using access token, client ID, redirect URI and nonce */
            ILSCloudAPI.getSignOutURL(accessToken ?: "", clientId, redirectURI, nonce)
        }

        setContentView(R.layout.activity_ls_cloud_login)

        // Check if network is available
        if (NetworkUtils.isNetworkAvailable(this)) {

            // Get WebView
            findViewById<WebView>(R.id.lscloud_login_webview)?.apply {

                /** Setup WebView */
                settings.run {

                    /** Enable JavaScript */
                    javaScriptEnabled = true

                    /** Enable DOM storage */
                    domStorageEnabled = true

                    /** Disallow HTTP content on HTTPS pages */
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW

                    /** Modify default user agent by removing the WebView tag and the Version tag */
                    val defaultUserAgentString = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) WebSettings.getDefaultUserAgent(context) else FALLBACK_USER_AGENT_STRING
                    userAgentString = modifyUserAgent(defaultUserAgentString)

                    /** Enable WebView debugging if the application is debuggable */
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        if (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) {
                            WebView.setWebContentsDebuggingEnabled(true)
                        }
                    }

                }

                /**
                 * Set a custom [WebViewClient] to override the URL loading.
                 */
                webViewClient = object : WebViewClient() {

                    override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {

                        // Check if the URL is an intent and handle URL depending on URL starting with the redirect URI
                        if (url.startsWith("intent")) {
                            try {
                                if (url.startsWith(redirectURI)) {

                                    // If URL starts with the redirect URI, pass it to URI receiver to obtain the token

                                    /** Send URI to service in order to process the token */
                                    LSCloudService.getInstance(this@LSCloudLoginActivity).onLoginURIReceived(Uri.parse(url))
                                }
                            } catch (e: URISyntaxException) {
                                e.printStackTrace()
                            }

                            /** Finish LoginActivity */
                            finish()

                            /** Indicate that the URL was handled by the client */
                            return true
                        }

                        /** Indicate to [WebView] engine that the URL was not handled by the client */
                        return false
                    }

                }

                // Load URL in WebView
                loadUrl(url)

            }

        } else {
            AlertDialog.Builder(this).apply {
                setTitle(R.string.mobileappkit_lscloud_error_title_no_internet)
                setMessage(R.string.mobileappkit_lscloud_error_message_no_internet)
                setPositiveButton(R.string.mobileappkit_OK) { _: DialogInterface, _: Int ->
                    /** Finish LoginActivity */
                    finish()
                }
            }.show()
        }
    }

    // EO Life Cycle

    // Helper Functions

    /**
     * This function generates a random hexadecimal nonce for the login and sign-out requests.
     *
     * @return `String` - a random nonce
     */
    private fun generateNonce(): String {
        val bytes = ByteArray(16)
        SecureRandom().nextBytes(bytes)
        return bytes.joinToString("") { "%02x".format(it) }
    }

    /**
     * This function removes the `WebView tag` and the `Version tag` from a user agent string.
     *
     * `Mozilla/5.0 (Linux; Android 9; SAMSUNG SM-A715F) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/110.0.0.0 Mobile Safari/537.36`
     *
     * @param originalUserAgent - a user agent string to modify
     * @return `String` - a modified user agent string
     */
    @SuppressLint("WebViewApiAvailability")
    private fun modifyUserAgent(originalUserAgent: String): String {
        var userAgent = originalUserAgent

        // Remove a WebView tag and replace it with a parenthesis
        userAgent = userAgent.replaceFirst(WEB_VIEW_REGEX.toRegex(), WEB_VIEW_REPLACEMENT)

        // Remove a Version tag and a version flag
        userAgent = userAgent.replaceFirst(VERSION_REGEX.toRegex(), VERSION_REPLACEMENT)

        return userAgent
    }

    // EO Helper Functions

}

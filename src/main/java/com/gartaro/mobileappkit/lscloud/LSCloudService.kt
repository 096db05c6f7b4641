/*
 * Keeps an LS Cloud session (access token, refresh token and user, all kept in SharedPreferences)
 * and builds authenticated Retrofit calls for the file API. One shared instance is made by start
 * or getInstance. Its constructor loads the saved session, registers for network changes and
 * starts an async connectivity check that drives checkNotifyUserState. Login runs from
 * onLoginURIReceived: the authorization code is exchanged for tokens, then onAccessTokenReceived
 * fetches the user, stores it and notifies the state listener. TokenErrorInterceptor, given to
 * ILSCloudAPI.create, refreshes the tokens after a 401 and retries, while logOutAsync clears the
 * session and cookies and reports a null user.
 */
package com.gartaro.mobileappkit.lscloud

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.Network
import android.net.Uri
import android.os.Build
import android.util.Log
import android.webkit.CookieManager

import com.google.gson.Gson
import com.gartaro.mobileappkit.lscloud.model.User
import com.gartaro.mobileappkit.lscloud.model.api.APIFileArrayResponse
import com.gartaro.mobileappkit.lscloud.model.api.APIFileResponse
import com.gartaro.mobileappkit.lscloud.model.api.APIPostBody
import com.gartaro.mobileappkit.lscloud.model.api.APIPostFileBody
import com.gartaro.mobileappkit.lscloud.model.api.APIPutFileBody
import com.gartaro.mobileappkit.utils.NetworkUtils

import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody

import org.json.JSONObject

import java.io.IOException

import retrofit2.Call

class LSCloudService {

    companion object {
        private const val PREFERENCE_KEY_APP_VERSION_NAME = "app_version_name"
        private const val DEFAULT_APP_VERSION_NAME = "x.x.xx"
        private const val JSON_NAME_ACCESS_TOKEN = "at"
        private const val JSON_NAME_REFRESH_TOKEN = "rt"
        private const val JSON_NAME_DATA = "data"
        private const val QUERY_PARAMETER_KEY_AUTH_CODE = "code"
        private const val PREFERENCE_KEY_ACCESS_TOKEN = "access_token"
        private const val PREFERENCE_KEY_REFRESH_TOKEN = "refresh_token"
        private const val PREFERENCE_KEY_USER = "user"
        const val LOG_TAG = "LSCloudService"

        /**
         * The shared instance: start replaces it, getInstance creates it when it is missing, and
         * stop clears it.
         */
        private var instance: LSCloudService? = null
        /**
         * When true, the interceptor takes the refresh-and-retry path after every non-login
         * response, not only after a 401.
         */
        private const val FORCE_TOKEN_REFRESH = false

        /**
         * The previous instance is stopped first so that its network callback is unregistered and
         * only the newest instance keeps one. This constructor also saves appVersionName, so a
         * later getInstance can read it back.
         */
        fun start(context: Context, appVersionName: String): LSCloudService {
            instance?.stop()
            val lsCloudService = LSCloudService(context, appVersionName)
            instance = lsCloudService
            return lsCloudService
        }

        /**
         * Returns the existing instance, or builds one whose version name is loaded from
         * preferences, falling back to DEFAULT_APP_VERSION_NAME if start never saved one.
         */
        fun getInstance(context: Context): LSCloudService {

            return when (instance == null) {
                true -> {
                    val lsCloudService = LSCloudService(context)
                    instance = lsCloudService
                    lsCloudService
                }

                else -> {
                    instance!!
                }
            }
        }

        /**
         * Unregisters the current instance's network callback and drops the reference, so the next
         * getInstance builds a fresh service from stored preferences.
         */
        fun stop() {
            instance?.apply {
                this.stop()
                instance = null
            }
        }
    }

    interface IOnSuccessCallback<T> {
        fun onSuccess(result: T)
    }

    interface IOnErrorCallback {
        fun onError(throwable: Throwable)
    }


    interface IOnCompleteCallback {
        fun onComplete()
    }

    /**
     * onUserUpdate receives the user only when both a network connection and a user are present,
     * and null otherwise. onError receives failures from the token exchange and from the user
     * fetch.
     */
    interface IStateListener {

        fun onUserUpdate(user: User?)

        fun onError(throwable: Throwable)
    }


    /**
     * The interceptor is an inner class, so it reads this service's tokens and client values only
     * when a request runs. The lateinit fields it uses are set later in the constructor body by
     * setUpAppParameters.
     */
    private val lsCloudAPI = ILSCloudAPI.create(TokenErrorInterceptor())

    var user: User? = null
        private set


    /**
     * Written by onNetworkStateChanged. It starts false, so the listener sees null until the first
     * async check reports.
     */
    var internetConnectionAvailable: Boolean = false
    private lateinit var preferencesFileName: String
    private val context: Context
    private val appVersionName: String
    private var connectivityBroadcastReceiver: ConnectivityBroadcastReceiver? = null
    private var defaultNetworkCallback: DefaultNetworkCallback? = null
    /**
     * Read only inside checkNotifyUserState and the error paths. A listener assigned after
     * construction hears nothing until the next network event, login step or logout.
     */
    var stateListenerCallback: IStateListener? = null
    private var refreshToken: String? = null
    private var accessToken: String? = null

    private lateinit var clientId: String
    private lateinit var clientSecret: String
    private lateinit var redirectURI: String


    /**
     * Updates the in-memory fields first, then persists both tokens with apply(), which writes
     * asynchronously. A null value passed to putString removes that key.
     */
    private fun setTokens(accessToken: String?, refreshToken: String?) {
        this.accessToken = accessToken
        this.refreshToken = refreshToken
        getSharedPreferences().edit()?.apply {
            putString(PREFERENCE_KEY_ACCESS_TOKEN, this@LSCloudService.accessToken)
            putString(PREFERENCE_KEY_REFRESH_TOKEN, this@LSCloudService.refreshToken)
            apply()
        }
    }


    private fun setAccessToken(accessToken: String?) {

        this.accessToken = accessToken

        getSharedPreferences().edit()?.apply {
            putString(PREFERENCE_KEY_ACCESS_TOKEN, this@LSCloudService.accessToken)
            apply()
        }
    }


    /**
     * The user is stored as Gson JSON under PREFERENCE_KEY_USER, which loadSessionParameters
     * parses back when the next instance is built.
     */
    private fun setUser(uid: String, email: String, displayName: String) {

        user = User(
            email = email,
            uid = uid,
            displayName = displayName
        )

        getSharedPreferences().edit()?.apply {
            putString(PREFERENCE_KEY_USER, Gson().toJson(user))
            apply()
        }
    }


    /**
     * Connectivity receiver used before Android P: every broadcast just re-runs the async check,
     * and the intent content is not read.
     */
    private inner class ConnectivityBroadcastReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            this@LSCloudService.startNetworkCheck()
        }


    }

    /**
     * Both gaining and losing the default network re-run the same check, so the stored state comes
     * from the check's result rather than from which callback fired.
     */
    private inner class DefaultNetworkCallback : ConnectivityManager.NetworkCallback() {

        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            this@LSCloudService.startNetworkCheck()
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            this@LSCloudService.startNetworkCheck()
        }

    }

    inner class TokenErrorInterceptor :
        Interceptor {

        /**
         * Sends the original request first. On a 401, or when forced, and only for paths other
         * than token or refresh, it sends the refresh request through the same chain. If the
         * refresh succeeds it stores the new tokens, and in either case it replays the original
         * request with the Authorization header replaced. Any throwable is rethrown as an
         * IOException, wrapping it if needed, so it reaches the Call's failure path.
         */
        override fun intercept(chain: Interceptor.Chain): Response {
            var request = chain.request()
            var response = chain.proceed(request)
            // On a 401 outside the login flow, refresh the tokens and retry the request once
            if (FORCE_TOKEN_REFRESH || response.code() == 401) {
                if(!isLoginRequest(chain)) {
                    Log.i(LOG_TAG, "Access token expired")
                    // The 401 response must be closed before the chain is used for another
                    // proceed, or OkHttp rejects the next request because the previous response is
                    // still open.
                    response.close()
                    try {
                        Log.i(LOG_TAG, "Refreshing access token")
                        val refreshTokenRequest = buildRefreshTokenRequest()
                        val refreshTokenResponse = chain.proceed(refreshTokenRequest)
                        if(refreshTokenResponse.code() >= 400) {
                            Log.e(LOG_TAG, "Failed to refresh access token: $refreshTokenResponse")
                        } else {
                            Log.e(LOG_TAG, "Successfully refreshed access token")
                            refreshTokenResponse.body()
                                ?.string()
                                ?.let {
                                    // The body string is read once and parsed twice, expecting
                                    // {"data":{"at":...,"rt":...}}. A missing key throws
                                    // JSONException, which the catch below turns into an
                                    // IOException.
                                    this@LSCloudService.setTokens(
                                        JSONObject(it).getJSONObject(
                                            JSON_NAME_DATA
                                        ).getString(JSON_NAME_ACCESS_TOKEN),
                                        JSONObject(it).getJSONObject(
                                            JSON_NAME_DATA
                                        ).getString(JSON_NAME_REFRESH_TOKEN)
                                    )
                                }
                        }
                        refreshTokenResponse
                            .close()

                        // accessToken here is the field: it holds the refreshed token if the
                        // refresh succeeded, otherwise the old token is sent again.
                        request = request.newBuilder()
                            .removeHeader("Authorization")
                            .addHeader(
                                "Authorization",
                                LSCloud.getAuthHeaderValue(accessToken)
                            )
                            .build()
                        // The replayed response is returned as it is, so a second 401 is not
                        // retried.
                        return chain.proceed(request)
                    } catch (expired: Throwable) {
                        expired.printStackTrace()
                        throw expired as? IOException ?: IOException(expired)
                    }
                }
            }
            return response
        }

        /**
         * Uses the second-to-last path segment because these URLs end in a slash: for
         * /oauth2/token/refresh/ the segments are [oauth2, token, refresh, ""], which gives
         * "refresh".
         */
        fun isLoginRequest(chain: Interceptor.Chain): Boolean {
            val request: Request = chain.request()
            val paths: String = request.url().pathSegments()[request.url().pathSegments().size - 2]
            return "token" == paths || "refresh" == paths
        }

        /**
         * The refresh is posted as a form to the fixed refresh endpoint, with the client
         * credentials and the stored refresh token.
         */
        private fun buildRefreshTokenRequest(): Request {
            val formBodyBuilder = FormBody.Builder()
            formBodyBuilder.add("refresh_token", this@LSCloudService.refreshToken)
            formBodyBuilder.add("client_id", clientId)
            formBodyBuilder.add("redirect_uri", redirectURI)
            formBodyBuilder.add("client_secret", clientSecret)
            formBodyBuilder.add("grant_type", "authorization_code")
            val formBody: RequestBody = formBodyBuilder.build()
            return Request.Builder()
                .url("https://auth.service.example/oauth2/token/refresh/")
                .header("x-client-version", appVersionName)
                .post(formBody)
                .build()
        }


    }

    /**
     * Used by getInstance. setUpAppParameters must run before loadParameter, because reading the
     * saved version name needs preferencesFileName.
     */
    constructor(context: Context) {

        this.context = context

        this.setUpAppParameters(context)

        appVersionName = loadParameter(
            key = PREFERENCE_KEY_APP_VERSION_NAME,
            defaultValue = DEFAULT_APP_VERSION_NAME
        )

        initialise()

    }


    /**
     * Saves the version name given by start so that later single-argument construction reuses it
     * instead of the default.
     */
    constructor(context: Context, appVersionName: String) {

        this.context = context
        this.appVersionName = appVersionName
        this.setUpAppParameters(context)

        saveParameter(key = PREFERENCE_KEY_APP_VERSION_NAME, value = appVersionName)

        initialise()
    }


    /**
     * The session is loaded before the first check, so checkNotifyUserState can report the stored
     * user. Unregistering before registering keeps one callback even if this runs twice on an
     * instance.
     */
    private fun initialise() {
        loadSessionParameters()
        apply {
            unregisterNetworkCallback()
            registerNetworkCallback()
        }
        this.startNetworkCheck()
    }

    private fun setUpAppParameters(context: Context) {
        this.preferencesFileName = LSCloud.getPreferencesFileName(context)
        this.clientId = LSCloud.getClientId(context)
        this.clientSecret = LSCloud.getClientSecret(context)
        this.redirectURI = LSCloud.getRedirectURI(context)
    }

    /**
     * Every preference read and write in this class uses this private file, named by LSCloud.
     */
    private fun getSharedPreferences(): SharedPreferences {
        val sharedPreferences = context
            .getSharedPreferences(preferencesFileName, Context.MODE_PRIVATE)
        return sharedPreferences
    }

    /**
     * A null value is stored as an empty string rather than removing the key.
     */
    private fun saveParameter(
        sharedPreferences: SharedPreferences = getSharedPreferences(),
        key: String,
        value: String?,
    ) {
        sharedPreferences.edit()
            .apply {
                putString(key, value ?: "")
                apply()
            }
    }

    /**
     * defaultValue is returned both when the key is absent and when getString yields null.
     */
    private fun loadParameter(
        sharedPreferences: SharedPreferences = getSharedPreferences(),
        key: String,
        defaultValue: String
    ): String {
        val loadedValue = sharedPreferences.getString(key, defaultValue)
        return loadedValue ?: defaultValue
    }


    /**
     * Missing tokens load as empty strings, not null. Gson returns null for an empty JSON string,
     * so with no saved user the service starts with user == null.
     */
    private fun loadSessionParameters() {

        val sharedPreferences = getSharedPreferences()

        accessToken = loadParameter(
            sharedPreferences = sharedPreferences,
            key = PREFERENCE_KEY_ACCESS_TOKEN,
            defaultValue = ""
        )

        refreshToken = loadParameter(
            sharedPreferences = sharedPreferences,
            key = PREFERENCE_KEY_REFRESH_TOKEN,
            defaultValue = ""
        )

        val userStringFromPreference =
            loadParameter(
                sharedPreferences = sharedPreferences,
                key = PREFERENCE_KEY_USER,
                defaultValue = "",
            )

        user = Gson().fromJson(userStringFromPreference, User::class.java)
    }

    /**
     * Clears the tokens and the user from memory and from preferences. The saved app version name
     * and the client settings are kept.
     */
    private fun clearSessionParameters() {
        this.accessToken = null
        this.refreshToken = null
        user = null
        getSharedPreferences().edit()?.apply {
            remove(PREFERENCE_KEY_ACCESS_TOKEN)
            remove(PREFERENCE_KEY_REFRESH_TOKEN)
            remove(PREFERENCE_KEY_USER)
            apply()
        }
    }


    /**
     * From Android P on, a default network callback is registered with ConnectivityManager. Below
     * P, a CONNECTIVITY_ACTION broadcast receiver is registered on the constructor's context.
     */
    private fun registerNetworkCallback() {

        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> {
                (context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.apply {
                    this@LSCloudService.defaultNetworkCallback = DefaultNetworkCallback()
                    this.registerDefaultNetworkCallback(this@LSCloudService.defaultNetworkCallback!!)
                }

            }
            else -> {
                IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION).apply {
                    this@LSCloudService.connectivityBroadcastReceiver =
                        ConnectivityBroadcastReceiver()
                    context.registerReceiver(
                        this@LSCloudService.connectivityBroadcastReceiver,
                        this
                    )
                }

            }
        }
    }


    /**
     * Releases whichever mechanism registerNetworkCallback used and nulls the field, so repeated
     * calls do nothing.
     */
    private fun unregisterNetworkCallback() {
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> {
                (context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.apply {
                    if (defaultNetworkCallback != null) {
                        unregisterNetworkCallback(defaultNetworkCallback!!)
                        defaultNetworkCallback = null
                    }
                }
            }

            else -> {

                if (connectivityBroadcastReceiver != null) {
                    context.unregisterReceiver(connectivityBroadcastReceiver)
                    connectivityBroadcastReceiver = null
                }
            }
        }
    }


    /**
     * The availability result from NetworkUtils feeds onNetworkStateChanged, which updates the
     * flag and re-notifies the listener.
     */
    private fun startNetworkCheck() {

        NetworkUtils.hasInternetConnectionAsync { networkConnectionAvailable ->
            this@LSCloudService.onNetworkStateChanged(networkConnectionAvailable)
        }
    }


    private fun onNetworkStateChanged(networkAvailable: Boolean) {
        this.internetConnectionAvailable = networkAvailable
        checkNotifyUserState()
    }

    /**
     * Example: a user saved but no network gives onUserUpdate(null). When the network returns, the
     * next check sends the user.
     */
    private fun checkNotifyUserState() {

        when (internetConnectionAvailable && user != null) {
            true -> {
                stateListenerCallback?.onUserUpdate(user)
            }

            false -> {
                stateListenerCallback?.onUserUpdate(null)
            }

        }
    }


    /**
     * Takes the "code" query parameter, which is null if absent, and exchanges it for tokens. On
     * success it stores both tokens and then fetches the user. On failure only the listener's
     * onError is called and the stored session is left unchanged.
     */
    fun onLoginURIReceived(uri: Uri) {

        val authorizationCode = uri.getQueryParameter(QUERY_PARAMETER_KEY_AUTH_CODE)

        val body = APIPostBody(
            clientId = clientId,
            client_secret = clientSecret,
            redirectUri = redirectURI,
            grant_type = "authorization_code",
            code = authorizationCode
        )


        executeAsync(
            lsCloudAPI.tokenCall(
                appVersionName = appVersionName,
                body = body
            ),
            { response ->

                setTokens(
                    accessToken = response.data.accessToken,
                    refreshToken = response.data.refreshToken
                )
                // Runs after setTokens so that the user-info call sends the newly received access
                // token.
                this@LSCloudService.onAccessTokenReceived()

            },
            { throwable ->
                stateListenerCallback?.onError(throwable)
            })
    }


    /**
     * Entry point for a redirect delivered as an intent; an intent without data is ignored.
     */
    fun onLoginIntentReceived(intent: Intent) {
        val loginURI = intent.data
        if (loginURI != null) {
            onLoginURIReceived(loginURI)
        }
    }


    /**
     * Fetches the user with the current access token and stores uid, email and display name. The
     * complete callback re-runs checkNotifyUserState so the listener hears the result.
     */
    private fun onAccessTokenReceived() {

        executeAsync(
            call = lsCloudAPI.getAllInfoCall(
                accessToken = LSCloud.getAuthHeaderValue(accessToken),
                appVersionName = appVersionName
            ),
            successCallback = { response ->

                response.data.user.apply {
                    setUser(
                        uid = uid,
                        email = email,
                        displayName = displayName
                    )
                }
            },
            errorCallback = { throwable ->
                stateListenerCallback?.onError(throwable)
            },
            completeCallback = {
                checkNotifyUserState()
            })

    }

    /**
     * The sign-out call's arguments, including the current access token, are built before
     * clearSessionParameters wipes it. The local session is cleared at once, without waiting for
     * the server. Removing WebView cookies means the next login page starts without the previous
     * web session.
     */
    fun logOutAsync(deleteAllCookies: Boolean = true) {
        executeAsync(
            lsCloudAPI
                .signOutCall(
                    appVersionName = appVersionName,
                    accessToken = accessToken,
                    clientId = clientId,
                    redirectUri = redirectURI,
                    responseType = "code",
                    scope = "profile,ssl,files",
                    nonce = System.currentTimeMillis().toString()
                )
        )
        clearSessionParameters()
        if (deleteAllCookies) {
            val cookieManager: CookieManager? = CookieManager.getInstance()
            if (cookieManager != null) {
                when {
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> {
                        cookieManager.removeAllCookies(null)
                    }
                    else -> {
                        cookieManager.removeAllCookie()
                    }
                }
            }
        }
        // The user is now null, so the listener always receives onUserUpdate(null) here.
        checkNotifyUserState()
    }

    /**
     * Builds the header inline as "Bearer " plus the token, while the other calls use
     * LSCloud.getAuthHeaderValue.
     */
    fun getFileCall(url: String): Call<ResponseBody> {
        return lsCloudAPI.getFileCall(
            url = url,
            accessToken = "Bearer $accessToken",
            appVersionName = appVersionName,
            clientId = clientId,
            redirectUri = redirectURI,
            secret = clientSecret
        )
    }

    /**
     * Like the other file methods, this returns an unexecuted Call. The caller runs it, and a 401
     * there goes through TokenErrorInterceptor.
     */
    fun getAllFilesCall(fileTypeName: String): Call<APIFileArrayResponse> {
        return lsCloudAPI.allFilesCall(
            accessToken = LSCloud.getAuthHeaderValue(accessToken),
            clientId = clientId,
            clientSecret = clientSecret,
            redirectUri = redirectURI,
            appVersionName = appVersionName,
            typeDataType = "type.typeName",
            fileType = fileTypeName
        )
    }

    fun deleteFileCall(fileUid: String, permanentlyDelete: Boolean): Call<APIFileResponse> {
        return lsCloudAPI.deleteFileCall(
            authHeader = LSCloud.getAuthHeaderValue(accessToken),
            appVersionName = appVersionName,
            fileUid = fileUid,
            deletePhysically = permanentlyDelete
        )
    }

    fun uploadFileCall(
        name: String,
        encoding: String,
        type: String,
        data: String,
        description: String = "",
    ): Call<APIFileResponse> {
        return lsCloudAPI.uploadFileCall(
            authHeader = LSCloud.getAuthHeaderValue(accessToken),
            appVersionName = appVersionName,
            postBody = APIPostFileBody(
                name = name,
                encoding = encoding,
                description = description,
                type = type,
                data = data,
            )
        )
    }

    fun updateFileCall(
        fileUid: String,
        name: String,
        data: String?,
        type: String,
        encoding: String,
    ): Call<APIFileResponse> {
        return lsCloudAPI.updateFileCall(
            authHeader = LSCloud.getAuthHeaderValue(accessToken),
            appVersionName = appVersionName,
            fileUid = fileUid,
            putBody = APIPutFileBody(
                data = data,
                name = name,
                type = type,
                encoding = encoding
            )
        )
    }

    /**
     * Only stops network monitoring; the tokens and user stay in memory and in preferences.
     */
    fun stop() {
        unregisterNetworkCallback()
    }
}

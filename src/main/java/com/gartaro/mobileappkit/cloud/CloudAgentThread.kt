/*
 * Runs cloud requests one at a time on a dedicated background thread, which the agent starts with
 * startUpSync and stops with shutDownSync. Callers go through the inner Contract. Some methods
 * only put a request on requestQueue and return, while others queue a ProtectedRequest and block
 * in executeAsyncWithWait until its result arrives or a timeout passes. The loop takes requests
 * off the queue in order and sends each ProtectedRequest through executeProtectedRequest. That
 * method builds a Retrofit call from the current access token, runs it through executeCall and
 * retries once after refreshTokens when the server answers 401. Tokens and the user are shared
 * through sharedValues and kept in SharedPreferences, so a session restored in the constructor
 * survives restarts.
 */
package com.gartaro.mobileappkit.cloud

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson
import com.gartaro.mobileappkit.cloud.model.FixtureProfileType
import com.gartaro.mobileappkit.cloud.model.User
import com.gartaro.mobileappkit.cloud.model.api.APIFileData
import com.gartaro.mobileappkit.cloud.model.api.APIFileResponse
import com.gartaro.mobileappkit.cloud.model.api.APIPostBody
import com.gartaro.mobileappkit.cloud.model.api.APIProfileData
import com.gartaro.mobileappkit.extensions.synchronizedNotifyAll
import com.gartaro.mobileappkit.extensions.synchronizedWait
import com.gartaro.mobileappkit.extensions.synchronizedWaitIf
import com.gartaro.mobileappkit.extensions.toAbbreviatedString
import com.gartaro.mobileappkit.utils.Logger

import java.net.SocketTimeoutException
import java.util.LinkedList

import retrofit2.Call
import retrofit2.Response

/**
 * This helper thread contains functions that run on the CloudAgent thread.
 */
internal class CloudAgentThread private constructor (
    internal val sharedValues: CloudAgent.SharedValues,
    internal val agentContract: CloudAgent.AgentContract
) : Thread() {

    companion object {

        // Constants:
        private const val PREFERENCE_KEY_ACCESS_TOKEN                       = "access_token"
        /**
         * The user is stored under this key as Gson JSON and decoded back into a User in init.
         */
        private const val PREFERENCE_KEY_REFRESH_TOKEN                      = "refresh_token"
        private const val PREFERENCE_KEY_USER                               = "user"
        /**
         * Maximum length passed to toAbbreviatedString when URLs and response bodies are logged
         * for debugging.
         */
        private const val URL_DEBUGGING_LENGTH                             = 50
        private const val QUERY_DESCRIPTION_DELETE_FILE                     = "Delete file"
        private const val QUERY_DESCRIPTION_UPDATE_FILE                     = "Update file"

        // Constants - Timeout:
        private const val THREAD_START_WAIT_TIMEOUT_MILLIS                 = 5_000L
        /**
         * Bounds how long shutDownSync waits for postLoop to notify stopLock.
         */
        private const val THREAD_STOP_WAIT_TIMEOUT_MILLIS                  = 5_000L
        private const val THREAD_LOOP_WAIT_TIMEOUT_MILLIS                  = 10_000L

        internal val ALL_FILES_METADATA_FIELDS                              = arrayOf("version", "checksum")
        internal val ALL_PROFILES_METADATA_FIELDS                           = arrayOf("name", "brand", "category", "updatedDate")

        private const val LOG_TAG = "CloudAgentThread"

        /**
         * Factory method which creates a new instance of the helper thread class and starts the
         * thread.  The CloudAgent class also has a contract interface, which the helper thread
         * needs to access.
         *
         * @param sharedValues - A 'SharedValues' object used to provide access to the variables
         * within the CloudAgent class that are intended to be shared.
         * @param agentContract - The contract interface which allows communication between the
         * CloudAgent and CloudAgentThread classes.
         */
        internal fun startUpSync(
            sharedValues: CloudAgent.SharedValues,
            agentContract: CloudAgent.AgentContract
        ): Contract {
            // Constructing the thread already restores the saved session and calls onStateUpdated,
            // on the caller's thread, before the helper thread exists.
            val helperThread = CloudAgentThread(sharedValues, agentContract)

            // start() runs inside the startLock block, and preLoop notifies startLock as the first
            // step of run(). The caller's wait is bounded by THREAD_START_WAIT_TIMEOUT_MILLIS (5
            // s). Requests queued before the loop begins simply wait in requestQueue.
            helperThread.startLock.synchronizedWait(THREAD_START_WAIT_TIMEOUT_MILLIS) {
                helperThread.start()
            }

            // Only the Contract is handed back, so callers never touch the thread object directly.
            return helperThread.contract
        }

    } // Companion Object ---------------------------------------------------------

    /**
     * This variable represents the interface that will allow communication between this class and
     * the CloudAgent class.
     */
    private val contract = Contract()

    /**
     * Notified by preLoop, which ends the wait in startUpSync once run() has begun.
     */
    private var startLock = Any()
    /**
     * Notified by postLoop after the loop exits, which ends the wait in shutDownSync.
     */
    private var stopLock = Any()
    @Volatile internal var keepRunning = true

    /**
     * Each thread instance builds its own API client. The calls executed in this file run
     * synchronously with Call.execute on the helper thread.
     */
    internal val cloudAPI : ICloudAPI = ICloudAPI.create()
    /**
     * These values must stay declared above the init block. Kotlin runs property initialisers and
     * init blocks in source order, so init's call to getSharedPreferences needs
     * preferencesFileName to be set already.
     */
    private val preferencesFileName = Cloud.getPreferencesFileName(sharedValues.context)
    private val apiKey = Cloud.getAPIKey(sharedValues.context)
    internal val clientId = Cloud.getClientId(sharedValues.context)
    internal val clientSecret = Cloud.getClientSecret(sharedValues.context)
    internal val redirectURI = Cloud.getRedirectURIString(sharedValues.context)

    /**
     * Queue of requests to be executed on this helper thread.
     */
    internal val requestQueue : LinkedList<Any> = LinkedList()

    /**
     * Runs on the thread that calls startUpSync, not on the helper thread.
     */
    init {
        // Restore the session stored by a previous run
        val sharedPreferences = getSharedPreferences()
        // A missing preference yields null, so on a first run both tokens are null.
        val accessToken = sharedPreferences.getString(PREFERENCE_KEY_ACCESS_TOKEN, null)
        val refreshToken = sharedPreferences.getString(PREFERENCE_KEY_REFRESH_TOKEN, null)

        // Gson returns null when given a null JSON string, so with no stored user the session is
        // set with a null user. The text "null" written by onTokensUpdated also decodes to a null
        // user.
        sharedValues.setSession(
            accessToken,
            refreshToken,
            Gson().fromJson(sharedPreferences.getString(PREFERENCE_KEY_USER, null), User::class.java)
        )

        if (CloudAgent.QUERY_TOKEN_DEBUGGING_ENABLED) {
            agentContract.displayDebugMessage(
                LOG_TAG,
                "Loaded access token  : '${accessToken.toAbbreviatedString(keepSecure = true)}'"
            )
            agentContract.displayDebugMessage(
                LOG_TAG,
                "Loaded refresh token : '${refreshToken.toAbbreviatedString(keepSecure = true)}'"
            )
        }

        // Called after setSession so that the agent hears about the restored session before any
        // request runs.
        agentContract.onStateUpdated()
    }

    /**
     * Inner class providing the functions that the CloudAgent class uses to have work executed
     * on this helper thread.
     */
    inner class Contract {

        /**
         * ----------------------------------------------------------------------------------------
         * CloudAgent Thread Functions
         * ----------------------------------------------------------------------------------------
         */

        /**
         * onLoginAuthorisationCodeReceived
         */
        internal fun onLoginAuthorisationCodeReceived(authorisationCode: String) {

            if (CloudAgent.FUNCTION_DEBUGGING_ENABLED) {
                agentContract.displayDebugMessage(
                    "CloudAgentThread",
                    "onLoginAuthorisationCodeReceived( authorisationCode = ${authorisationCode.toAbbreviatedString(keepSecure = true)} )"
                )
            }

            // clearPrecedingRequests = true drops every request still waiting in the queue before
            // this one is added. A caller blocked in executeAsyncWithWait whose request was
            // dropped never gets a real result and receives RESPONSE_TIMED_OUT when its wait ends.
            // The loop runs the queued object only if it is a () -> Unit.
            onThreadAsync(clearPrecedingRequests = true, request = CloudAgentThreadContractOnLoginAuthorisationCodeReceived1(this@CloudAgentThread, authorisationCode))
        }

        /**
         * ----------------------------------------------------------------------------------------
         * CloudAgent Thread Functions with Results
         * ----------------------------------------------------------------------------------------
         */

        /**
         * getProfilesSync
         */
        internal fun getProfilesSync(
            fixtureProfileType: FixtureProfileType,
            waitTimeoutMillis: Long,
            onResultListener: (CloudAgent.Result, List<APIProfileData>?) -> Unit
        ) {

            if (CloudAgent.FUNCTION_DEBUGGING_ENABLED) {
                agentContract.displayDebugMessage(
                    "CloudAgentThread",
                    "getProfilesSync( fixtureProfileType = $fixtureProfileType, waitTimeoutMillis = $waitTimeoutMillis, onResultListener )"
                )
            }

            // Blocks the calling thread for up to waitTimeoutMillis. ProfilesConvertResultFunction
            // turns the raw response and body into the list that onResultListener receives on the
            // calling thread.
            this@CloudAgentThread.executeAsyncWithWait(
                getCallFunction = ProfilesCallFunction(this@CloudAgentThread, fixtureProfileType),
                queryDescription = "Get profiles",
                waitTimeoutMillis = waitTimeoutMillis,
                resultConverter = ProfilesConvertResultFunction,
                onResultListener = onResultListener
            )
        }

        /**
         * getProfileSync
         */
        internal fun getProfileSync(
            fixtureProfileType: FixtureProfileType,
            uid: String,
            waitTimeoutMillis: Long,
            onResultListener: (CloudAgent.Result, ByteArray?) -> Unit
        ) {

            if (CloudAgent.FUNCTION_DEBUGGING_ENABLED) {
                agentContract.displayDebugMessage(
                    "CloudAgentThread",
                    "requestProfile( fixtureProfileType = $fixtureProfileType, uid = $uid, waitTimeoutMillis = $waitTimeoutMillis, onResultListener )"
                )
            }

            // Same blocking pattern as getProfilesSync. Here uid selects one profile and the
            // converted result is delivered as a ByteArray.
            this@CloudAgentThread.executeAsyncWithWait(
                getCallFunction = ProfileCallFunction(this@CloudAgentThread, fixtureProfileType, uid),
                queryDescription = "Get profile",
                waitTimeoutMillis = waitTimeoutMillis,
                resultConverter = ProfileConvertResultFunction,
                onResultListener = onResultListener
            )
        }

        /**
         * getFilesSync
         */
        internal fun getFilesSync(
            fileTypeName: String,
            ownedByCurrentUser: Boolean,
            includeDeletedFiles: Boolean,
            fileLimit: Int,
            waitTimeoutMillis: Long,
            onResultListener: (CloudAgent.Result, List<APIFileData>?) -> Unit
        ) {

            if (CloudAgent.FUNCTION_DEBUGGING_ENABLED) {
                agentContract.displayDebugMessage(
                    "CloudAgentThread",
                    "getFilesSync( fileTypeName = $fileTypeName, includeDeletedFiles = $includeDeletedFiles, fileLimit = $fileLimit, waitTimeoutMillis = $waitTimeoutMillis, onResultListener )"
                )
            }

            // All four query options are captured in the call function, which builds the request
            // only when the loop runs it, using the access token current at that moment.
            this@CloudAgentThread.executeAsyncWithWait(
                getCallFunction = FilesCallFunction(
                    this@CloudAgentThread,
                    ownedByCurrentUser, includeDeletedFiles, fileLimit, fileTypeName
                ),
                queryDescription = "Get files",
                waitTimeoutMillis = waitTimeoutMillis,
                resultConverter = FilesConvertResultFunction,
                onResultListener = onResultListener
            )
        }

        /**
         * getFileAsStringSync
         */
        internal fun getFileAsStringSync(
            urlString: String,
            waitTimeoutMillis: Long,
            onResultListener: (CloudAgent.Result, String?) -> Unit
        ) {

            if (CloudAgent.FUNCTION_DEBUGGING_ENABLED) {
                agentContract.displayDebugMessage(
                    "CloudAgentThread",
                    "getFileAsStringSync( urlString = '$urlString', waitTimeoutMillis = $waitTimeoutMillis, onResultListener )"
                )
            }

            // The URL is handed to the call function unchanged. It still goes through
            // executeProtectedRequest, so this query needs a logged-in user and an access token
            // like the others.
            this@CloudAgentThread.executeAsyncWithWait(
                getCallFunction = FileAsStringCallFunction(this@CloudAgentThread, urlString),
                queryDescription = "Get file",
                waitTimeoutMillis = waitTimeoutMillis,
                resultConverter = FileAsStringConvertResultFunction,
                onResultListener = onResultListener
            )
        }

        /**
         * uploadFileSync
         */
        internal fun uploadFileSync(
            name: String,
            encoding: String,
            type: String,
            data: String,
            waitTimeoutMillis: Long,
            onResultListener: (CloudAgent.Result, APIFileResponse?) -> Unit
        ) {

            if (CloudAgent.FUNCTION_DEBUGGING_ENABLED) {
                agentContract.displayDebugMessage(
                    "CloudAgentThread",
                    "uploadFileSync( name = $name, encoding = $encoding, type = $type, data, waitTimeoutMillis = $waitTimeoutMillis, onResultListener )"
                )
            }

            // The whole data string is captured in the queued call function and kept in memory
            // until the loop runs the request. The debug message above leaves it out.
            this@CloudAgentThread.executeAsyncWithWait(
                getCallFunction = CloudAgentThreadContractUploadFileSyncGetCallFunction1(name, encoding, type, data, this@CloudAgentThread),
                queryDescription = "Upload file",
                waitTimeoutMillis = waitTimeoutMillis,
                resultConverter = CloudAgentThreadContractUploadFileSyncConvertResultFunction1,
                onResultListener = onResultListener
            )
        }

        /**
         * updateFileSync
         */
        internal fun updateFileSync(
            fileUID: String,
            name: String,
            encoding: String,
            type: String,
            data: String?,
            waitTimeoutMillis: Long,
            onResultListener: (CloudAgent.Result, APIFileResponse?) -> Unit
        ) {

            if (CloudAgent.FUNCTION_DEBUGGING_ENABLED) {
                agentContract.displayDebugMessage(
                    "CloudAgentThread",
                    "updateFileSync( fileUID = $fileUID, name = $name, encoding = $encoding, type = $type, data, waitTimeoutMillis = $waitTimeoutMillis, onResultListener )"
                )
            }

            // Unlike uploadFileSync, data may be null here, and it is passed on to the call
            // function as is.
            this@CloudAgentThread.executeAsyncWithWait(
                getCallFunction = CloudAgentThreadContractUpdateFileSyncGetCallFunction1(data, name, type, encoding, this@CloudAgentThread, fileUID),
                queryDescription = "Update file",
                waitTimeoutMillis = waitTimeoutMillis,
                resultConverter = CloudAgentThreadContractUpdateFileSyncConvertResultFunction1,
                onResultListener = onResultListener
            )
        }

        /**
         * deleteFileAsync
         */
        internal fun deleteFileAsync(fileUID: String, deletePermanently: Boolean) {

            if (CloudAgent.FUNCTION_DEBUGGING_ENABLED) {
                agentContract.displayDebugMessage(
                    "CloudAgentThread",
                    "deleteFileAsync( fileUID = $fileUID, deletePermanently = $deletePermanently )"
                )
            }

            // Returns as soon as the request is queued, and earlier requests are kept. The outcome
            // goes only to DeleteFileAsyncResultHandler, never back to the caller.
            this@CloudAgentThread.onThreadAsync(
                clearPrecedingRequests = false,
                request = ProtectedRequest(DeleteFileAsyncCallFunction(this@CloudAgentThread, fileUID, deletePermanently), QUERY_DESCRIPTION_DELETE_FILE, DeleteFileAsyncResultHandler)
            )
        }

        /**
         * deleteFileSync
         */
        internal fun deleteFileSync(
            fileUID: String,
            deletePermanently: Boolean,
            waitTimeoutMillis: Long,
            onResultListener: (CloudAgent.Result, Response<APIFileResponse>?) -> Unit
        ) {

            if (CloudAgent.FUNCTION_DEBUGGING_ENABLED) {
                agentContract.displayDebugMessage(
                    "CloudAgentThread",
                    "deleteFileAsync( fileUID = $fileUID, deletePermanently = $deletePermanently )"
                )
            }

            // Unlike deleteFileAsync, the caller waits up to waitTimeoutMillis and receives
            // whatever DeleteFileSyncConvertResultFunction makes of the raw Response.
            this@CloudAgentThread.executeAsyncWithWait(
                getCallFunction = DeleteFileSyncCallFunction(this@CloudAgentThread, fileUID, deletePermanently),
                queryDescription = "Delete file",
                waitTimeoutMillis = waitTimeoutMillis,
                resultConverter = DeleteFileSyncConvertResultFunction,
                onResultListener = onResultListener
            )
        }

        /**
         * getDeviceIsRegisteredAsync
         */
        internal fun getDeviceIsRegisteredAsync(
            deviceSerialNumber: String,
            waitTimeoutMillis: Long,
            onResultListener: (CloudAgent.Result, Boolean?) -> Unit
        ) {

            if (CloudAgent.FUNCTION_DEBUGGING_ENABLED) {
                agentContract.displayDebugMessage(
                    "CloudAgentThread",
                    "getDeviceIsRegisteredSync( deviceSerialNumber = $deviceSerialNumber, waitTimeoutMillis = $waitTimeoutMillis, onResultListener )"
                )
            }

            // Uses the three-argument onThreadAsync, so this returns immediately. The result
            // reaches onResultListener only through DeviceIsRegisteredResultHandler, which
            // executeProtectedRequest invokes on the helper thread.
            this@CloudAgentThread.onThreadAsync(
                getCallFunction = DeviceIsRegisteredCallFunction(this@CloudAgentThread,deviceSerialNumber),
                queryDescription = "Get device is registered",
                onResultListener = DeviceIsRegisteredResultHandler(onResultListener)
            )
        }

        /**
         * moveDeviceRegistrationAsync
         */
        internal fun moveDeviceRegistrationAsync(
            deviceSerialNumber: String,
            waitTimeoutMillis: Long,
            onResultListener: (CloudAgent.Result, Boolean) -> Unit
        ) {

            if (CloudAgent.FUNCTION_DEBUGGING_ENABLED) {
                agentContract.displayDebugMessage(
                    "CloudAgentThread",
                    "moveDeviceRegistrationAsync( deviceSerialNumber = $deviceSerialNumber, waitTimeoutMillis = $waitTimeoutMillis, onResultListener )"
                )
            }

            // Same non-blocking path as getDeviceIsRegisteredAsync.
            // CloudAgentThreadContractMoveDeviceRegistrationAsync2 is what executeProtectedRequest
            // calls on the helper thread.
            this@CloudAgentThread.onThreadAsync(
                getCallFunction = MoveDeviceRegistrationCallFunction(this@CloudAgentThread,deviceSerialNumber),
                queryDescription = "Move device registration",
                onResultListener = CloudAgentThreadContractMoveDeviceRegistrationAsync2(onResultListener)
            )
        }

        /**
         * logOut
         */
        internal fun logOut(executeLogOutQuery: Boolean) {
            // Clears every pending request before queuing LogOutAction, so requests queued before
            // the log-out are dropped rather than run. Blocked sync callers of dropped requests
            // get RESPONSE_TIMED_OUT.
            this@CloudAgentThread.onThreadAsync(clearPrecedingRequests = true, request = LogOutAction(executeLogOutQuery, this@CloudAgentThread))
        }

        /**
         * shutDownSync
         */
        internal fun shutDownSync() {
            // keepRunning is cleared before the queue is woken, so the loop's wait condition sees
            // false and the loop exits. postLoop then notifies stopLock, which ends this wait
            // unless THREAD_STOP_WAIT_TIMEOUT_MILLIS (5 s) passes first. Requests still in the
            // queue are never run.
            stopLock.synchronizedWait(THREAD_STOP_WAIT_TIMEOUT_MILLIS){
                keepRunning = false
                requestQueue.synchronizedNotifyAll()
            }
        }

    } // Contract (Inner Class) -----------------------------------------------

    /**
     * Describes one query that needs the user's access token. getCallFunction receives the token
     * only when the loop runs the request, so a token refreshed in between is used.
     * onResultListener receives the result, the raw Response and its body; the last two are null
     * when no response was received.
     */
    class ProtectedRequest<T>(
        val getCallFunction: (String) -> Call<T>,
        val queryDescription: String = "Perform query",
        val onResultListener: (CloudAgent.Result, Response<T>?, T?) -> Unit
    )

    /**
     * getSharedPreferences
     */
    internal fun getSharedPreferences(): SharedPreferences {
        /**
         * MODE_PRIVATE limits the file holding tokens and user to this app. Every caller gets the
         * preferences for the same file name.
         */
        return sharedValues.context.getSharedPreferences(preferencesFileName, Context.MODE_PRIVATE)
    }

    /**
     * getAuthorisationHeader
     */
    internal fun getAuthorisationHeader(
        fixtureProfileType: FixtureProfileType,
        accessToken: String?
    ): String {
        // PUBLIC profiles are authorised with the app's API key and ignore accessToken, while USER
        // profiles send the token as a bearer value. The when is exhaustive over
        // FixtureProfileType, so adding a type requires a new branch here.
        return when (fixtureProfileType) {
            FixtureProfileType.PUBLIC   -> Cloud.getAuthHeaderKeyValue(apiKey)
            FixtureProfileType.USER     -> Cloud.getAuthHeaderBearerValue(accessToken)
        }
    }

    /**
     * preLoop
     *
     * Wakes the thread waiting for this thread to start.
     */
    private fun preLoop() {
        // Runs on the new thread before the loop starts, releasing startUpSync's wait.
        startLock.synchronizedNotifyAll()
    }

    /**
     * executeCall
     *
     * Executes the call synchronously and passes the outcome to the result listener.
     */
    private fun <T> executeCall(
        call: Call<T>,
        queryType: CloudAgent.QueryType,
        queryDescription: String = "Perform query",
        onResultListener: (CloudAgent.Result, Response<T>?, T?) -> Unit
    ) {

        if (CloudAgent.FUNCTION_DEBUGGING_ENABLED) {
            agentContract.displayDebugMessage(
                LOG_TAG,
                "executeRequest( call, queryType = $queryType, queryDescription = '$queryDescription', onResultListener )"
            )
        }

        // Checked before any network traffic. An offline query fails at once with
        // INTERNET_NOT_AVAILABLE and passes no Response or body.
        if (!sharedValues.internetIsAvailable) {
            Logger.logW(LOG_TAG, "Unable to ${queryDescription.lowercase()} : internet is not available")
            onResultListener(CloudAgent.Result(CloudAgent.ResultType.INTERNET_NOT_AVAILABLE), null, null)
            return
        }

        try {
            if (CloudAgent.QUERY_TOKEN_DEBUGGING_ENABLED) {
                Logger.logD(
                    LOG_TAG,
                    "$queryDescription : --> ${call.request().url.toString().toAbbreviatedString(URL_DEBUGGING_LENGTH, keepSecure = false)}"
                )
            }

            // Blocks the helper thread until the server answers or the client fails, so queued
            // requests always run strictly one after another.
            val response = call.execute()
            val code = response.code()
            val body = response.body()

            if (CloudAgent.QUERY_TOKEN_DEBUGGING_ENABLED) {
                // The body's toString is only built when query token debugging is enabled.
                val bodyString = body?.toString()?.toAbbreviatedString(URL_DEBUGGING_LENGTH, keepSecure = false)
                Logger.logD(LOG_TAG, "$queryDescription : <-- $code  '$bodyString'")
            }

            // Only HTTP_STATUS_CODE_OK with a non-null body counts as success; an OK with a null
            // body falls to the last branch as RESPONSE_ERROR. HTTP_STATUS_CODE_UNAUTHORIZED gives
            // RESPONSE_NOT_AUTHORISED without calling onError here, leaving
            // executeProtectedRequest to decide whether to refresh and retry. Any other code, such
            // as 404 or 500, calls onError and gives RESPONSE_ERROR.
            val result = if (code == Cloud.HTTP_STATUS_CODE_OK && body != null) {
                CloudAgent.Result(CloudAgent.ResultType.RESPONSE_SUCCESS, code)
            } else if (code == Cloud.HTTP_STATUS_CODE_UNAUTHORIZED) {
                CloudAgent.Result(CloudAgent.ResultType.RESPONSE_NOT_AUTHORISED, code)
            } else {
                agentContract.onError(queryType, queryDescription, notifyListener = true)
                CloudAgent.Result(CloudAgent.ResultType.RESPONSE_ERROR, code)
            }

            // The full Response is passed even for error codes, so listeners can still read its
            // code or error body.
            onResultListener(result, response, body)
        } catch (e: SocketTimeoutException) {
            // This clause must stay before the Throwable catch. The first matching clause wins, so
            // a socket timeout is reported as RESPONSE_TIMED_OUT rather than RESPONSE_ERROR.
            // Neither exception path passes a Response or body.
            onResultListener(CloudAgent.Result(CloudAgent.ResultType.RESPONSE_TIMED_OUT), null, null)
        } catch (e: Throwable) {
            Logger.logE(LOG_TAG, "Unable to execute call", e)
            onResultListener(CloudAgent.Result(CloudAgent.ResultType.RESPONSE_ERROR), null, null)
        }
    }

    /**
     * onTokensUpdated
     *
     * Stores the new tokens (and optionally the user details fetched with them) in the shared
     * values and the shared preferences.
     */
    internal fun onTokensUpdated(accessToken: String?, refreshToken: String?, getUserDetails: Boolean) {

        if (CloudAgent.FUNCTION_DEBUGGING_ENABLED) {
            agentContract.displayDebugMessage(
                LOG_TAG,
                "onTokensReceived( accessToken: ${accessToken.toAbbreviatedString(keepSecure = true)}, refreshToken: ${refreshToken.toAbbreviatedString(keepSecure = true)} )"
            )
        }

        // Stays null unless the user details query succeeds.
        var user: User? = null

        if (getUserDetails) {
            // Executed directly rather than through executeCall. There is no internet check here,
            // and an exception from execute() propagates to the caller of onTokensUpdated before
            // any token is stored.
            val response = cloudAPI.getAllInfoCall(
                Cloud.getAuthHeaderBearerValue(accessToken),
                sharedValues.appVersionName
            ).execute()
            val code = response.code()
            val allInfoResponse = response.body()

            if (code == Cloud.HTTP_STATUS_CODE_OK && allInfoResponse != null) {
                val uid = allInfoResponse.data.user.uid
                val email = allInfoResponse.data.user.email
                val displayName = allInfoResponse.data.user.displayName

                if (CloudAgent.QUERY_TOKEN_DEBUGGING_ENABLED) {
                    agentContract.displayDebugMessage(LOG_TAG, "  User UID          : '$uid'")
                    agentContract.displayDebugMessage(LOG_TAG, "  User email        : '$email'")
                    agentContract.displayDebugMessage(LOG_TAG, "  User display name : '$displayName'")
                }

                user = User(uid, displayName = displayName, email = email)
            } else {
                // On failure the tokens below are still saved, and the session is set with a null
                // user.
                agentContract.onError(
                    CloudAgent.QueryType.OTHER,
                    "Unable to get user info : response code = $code, API all info response = $allInfoResponse"
                )
            }
        }

        // Passing a null token to putString removes that key, so a null token reads back as null
        // in init.
        val editor = getSharedPreferences().edit()
        editor.putString(PREFERENCE_KEY_ACCESS_TOKEN, accessToken)
        editor.putString(PREFERENCE_KEY_REFRESH_TOKEN, refreshToken)

        // With getUserDetails, the stored user is replaced even when the lookup failed. Gson
        // writes a null user as the JSON text null, which init decodes back to a null user.
        if (getUserDetails) {
            sharedValues.setSession(accessToken, refreshToken, user)
            editor.putString(PREFERENCE_KEY_USER, Gson().toJson(user))
        } else {
            // Without getUserDetails no user is passed and the user preference is not rewritten,
            // so the user saved earlier is still restored on the next start.
            sharedValues.setSession(accessToken, refreshToken)
        }

        // apply() updates the in-memory preferences at once and writes the file in the background,
        // so this method does not wait for the disk write.
        editor.apply()
        agentContract.onStateUpdated()
    }

    /**
     * refreshTokens
     *
     * Returns true if new tokens were received.
     */
    internal fun refreshTokens(): Boolean {

        if (CloudAgent.FUNCTION_DEBUGGING_ENABLED) {
            agentContract.displayDebugMessage(LOG_TAG, "refreshTokens()")
        }

        // Set inside the executeCall listener. This works because executeCall invokes its listener
        // synchronously on this thread before returning.
        var completedSuccessfully = false

        // A missing refresh token is sent as an empty string rather than stopping here. The
        // server's answer then decides the result.
        val body = APIPostBody(
            clientId,
            clientSecret,
            redirectURI,
            "authorization_code",
            refreshToken = sharedValues.refreshToken ?: ""
        )
        val call = cloudAPI.refreshTokenCall(sharedValues.appVersionName, body)

        if (CloudAgent.QUERY_TOKEN_DEBUGGING_ENABLED) {
            Logger.logD(
                LOG_TAG,
                "'${call.request().url.toString().toAbbreviatedString(URL_DEBUGGING_LENGTH, keepSecure = false)}' : refresh token = '${sharedValues.refreshToken.toAbbreviatedString(keepSecure = true)}"
            )
        }

        executeCall(call, CloudAgent.QueryType.REFRESH_TOKENS, "Refresh tokens") { result, response, apiResponse ->
            if (result.type == CloudAgent.ResultType.RESPONSE_SUCCESS && apiResponse != null) {
                val accessToken = apiResponse.data.accessToken
                val refreshToken = apiResponse.data.refreshToken
                // getUserDetails = false keeps the stored user; only the two tokens change.
                onTokensUpdated(accessToken, refreshToken, false)
                completedSuccessfully = true
            } else {
                agentContract.onError(
                    CloudAgent.QueryType.REFRESH_TOKENS,
                    "Refresh tokens",
                    response = response,
                    responseBody = apiResponse,
                    notifyListener = true
                )
            }
        }

        // False for every failure, including no internet and a timeout, and
        // executeProtectedRequest treats these the same as a rejected refresh.
        return completedSuccessfully
    }

    /**
     * executeProtectedRequest
     *
     * Executes a request that needs the user's access token, refreshing the tokens once if the
     * request is not authorised.
     */
    internal fun <T> executeProtectedRequest(protectedRequest: ProtectedRequest<T>, allowTokenRefresh: Boolean) {

        if (CloudAgent.FUNCTION_DEBUGGING_ENABLED) {
            agentContract.displayDebugMessage(
                LOG_TAG,
                "wrapCall( call, allowTokenRefresh = $allowTokenRefresh, withResponse )"
            )
        }

        val queryType = CloudAgent.QueryType.PROTECTED

        // Checked before the token is read. With no user logged in, onError is called with
        // notifyListener = false, and the request's own listener still receives
        // USER_NOT_LOGGED_IN.
        if (!sharedValues.userIsLoggedIn) {
            agentContract.onError(
                CloudAgent.QueryType.PROTECTED,
                protectedRequest.queryDescription,
                cause = "User is not logged in",
                notifyListener = false
            )
            protectedRequest.onResultListener(CloudAgent.Result(CloudAgent.ResultType.USER_NOT_LOGGED_IN), null, null)
            return
        }

        // If accessToken is null while userIsLoggedIn is true, this block is skipped and the
        // listener is not called, so a caller in executeAsyncWithWait only gets
        // RESPONSE_TIMED_OUT.
        sharedValues.accessToken?.let { accessToken ->
            val call = protectedRequest.getCallFunction(accessToken)

            if (CloudAgent.QUERY_TOKEN_DEBUGGING_ENABLED) {
                Logger.logD(
                    LOG_TAG,
                    "'${call.request().url.toString().toAbbreviatedString(URL_DEBUGGING_LENGTH, keepSecure = false)}' : access token = '${accessToken.toAbbreviatedString(keepSecure = true)}"
                )
            }

            // getCallFunction is called on every attempt with the token read just above, so a
            // retry builds a fresh Call with the refreshed token. A Retrofit Call cannot be
            // executed twice.
            executeCall(call, CloudAgent.QueryType.PROTECTED, protectedRequest.queryDescription) { result, response, body ->
                if (result.type == CloudAgent.ResultType.RESPONSE_NOT_AUTHORISED) {
                    // Only one refresh is attempted, because the retry passes allowTokenRefresh =
                    // false and && then skips refreshTokens. Example: the loop runs a request with
                    // true and the server answers 401. refreshTokens stores new tokens and returns
                    // true, and the retry runs with the new token. If the retry also gets 401, it
                    // falls through to onError and the listener gets RESPONSE_NOT_AUTHORISED.
                    if (allowTokenRefresh && refreshTokens()) {
                        executeProtectedRequest(protectedRequest, false)
                        // Returning here stops the first attempt from also calling the listener,
                        // so the listener is called exactly once, by the retry.
                        return@executeCall
                    }
                    agentContract.onError(
                        queryType,
                        protectedRequest.queryDescription,
                        response = response,
                        responseBody = body,
                        notifyListener = true
                    )
                }
                // Every other outcome reaches the listener unchanged: success, other errors,
                // timeouts and no internet.
                protectedRequest.onResultListener(result, response, body)
            }
        }
    }

    /**
     * onThreadAsync
     *
     * Adds a request to the queue and wakes the thread.
     */
    private fun onThreadAsync(clearPrecedingRequests: Boolean, request: Any) {
        // Every queue access uses this lock, as do loop's poll and its wait, so adding a request
        // and waking the loop are atomic with the loop's empty check.
        synchronized(requestQueue) {
            if (clearPrecedingRequests) {
                // Dropped requests are discarded without their listeners being called.
                requestQueue.clear()
            }
            // Requests run first in, first out. notifyAll goes through java.lang.Object because
            // Kotlin's Any has no wait or notify.
            requestQueue.addLast(request)
            (requestQueue as java.lang.Object).notifyAll()
        }
    }

    /**
     * onThreadAsync
     *
     * Queues a protected request.
     */
    private fun <T> onThreadAsync(
        getCallFunction: (String) -> Call<T>,
        queryDescription: String,
        onResultListener: (CloudAgent.Result, Response<T>?, T?) -> Unit
    ) {
        // Never clears preceding requests. Wrapping in ProtectedRequest makes the loop run this
        // through executeProtectedRequest with token refresh allowed.
        onThreadAsync(false, ProtectedRequest(getCallFunction, queryDescription, onResultListener))
    }

    /**
     * executeAsyncWithWait
     *
     * Queues a protected request and waits up to the given time for its result, which is then
     * converted and passed to the result listener on the calling thread.
     */
    private fun <C, T> executeAsyncWithWait(
        getCallFunction: (String) -> Call<C>,
        queryDescription: String,
        waitTimeoutMillis: Long,
        resultConverter: (Response<C>?, C?) -> T?,
        onResultListener: (CloudAgent.Result, T?) -> Unit
    ) {

        if (CloudAgent.FUNCTION_DEBUGGING_ENABLED) {
            agentContract.displayDebugMessage(LOG_TAG, "executeSync( getCallFunction )")
        }

        // Used if no result arrives before the timeout
        var onResultDispatcher: () -> Unit = {
            onResultListener(CloudAgent.Result(CloudAgent.ResultType.RESPONSE_TIMED_OUT), null)
        }
        // A lock private to this call, so concurrent sync calls each wait only for their own
        // result.
        val waitLock = Any()

        // The caller holds waitLock from before queuing until wait() releases it, and the helper
        // must take the same lock before notifying. This means the notifyAll cannot happen before
        // this thread is waiting, even if the request finishes at once. This must not be called on
        // the helper thread, because the loop cannot run the request while its own thread waits.
        // Object.wait(0) waits without a limit, so a zero timeout blocks until the result arrives.
        synchronized(waitLock) {
            // This listener runs on the helper thread. The conversion happens there, outside
            // waitLock, and only the finished dispatcher is swapped in under the lock.
            onThreadAsync(getCallFunction, queryDescription) { result, response, body ->
                val convertedResult = resultConverter(response, body)
                synchronized(waitLock) {
                    onResultDispatcher = { onResultListener(result, convertedResult) }
                    (waitLock as java.lang.Object).notifyAll()
                }
            }
            (waitLock as java.lang.Object).wait(waitTimeoutMillis)
        }

        // Runs on the calling thread after waitLock is released. If the timeout passed first, the
        // timed-out dispatcher runs, and a later result only replaces a variable that is not read
        // again, so the listener is called once.
        onResultDispatcher()
    }

    /**
     * loop
     *
     * Executes queued requests until the thread is asked to stop.
     */
    private fun loop() {
        // Checked once per pass. After shutDownSync clears it, the current request finishes and
        // the queued ones are left unrun.
        while (keepRunning) {
            // pollFirst returns null for an empty queue instead of throwing, which covers a
            // wake-up with nothing to do.
            val request = synchronized(requestQueue) { requestQueue.pollFirst() }

            if (request != null) {
                if (request is ProtectedRequest<*>) {
                    // The first attempt of a queued protected request may refresh tokens and retry
                    // once.
                    executeProtectedRequest(request, true)
                } else {
                    // Any other queued object is run only if it is a no-argument function. The
                    // cast checks only that at runtime, and an object of any other kind is skipped
                    // without notice.
                    @Suppress("UNCHECKED_CAST")
                    (request as? () -> Unit)?.invoke()
                }
            }

            // The timed wait also wakes the loop at least every 10 s to re-check keepRunning. The
            // queue and keepRunning are checked under the queue lock, so a notify cannot be lost.
            requestQueue.synchronizedWaitIf(THREAD_LOOP_WAIT_TIMEOUT_MILLIS) { requestQueue.isEmpty() && keepRunning }
        }
    }

    /**
     * postLoop
     *
     * Notifies the agent that the thread is exiting and wakes the thread waiting for it to stop.
     */
    private fun postLoop() {
        // onThreadExit runs before stopLock is notified, so when shutDownSync's wait ends by
        // notification the agent has already been told.
        agentContract.onThreadExit()
        stopLock.synchronizedNotifyAll()
    }

    /**
     * preLoop, loop and postLoop run in this order on the helper thread. Nothing here catches
     * exceptions, so one thrown by a queued function would end run without postLoop.
     */
    override fun run() {
        preLoop()
        loop()
        postLoop()
    }

}

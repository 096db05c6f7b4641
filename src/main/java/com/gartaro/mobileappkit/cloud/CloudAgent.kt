/*
 * Fronts a background cloud worker: CloudAgent owns a SharedValues instance holding tokens, user
 * and connectivity, starts CloudAgentThread with it and an AgentContract, and forwards every
 * profile, file, device and logout query to the thread's Contract. Results come back through
 * caller-supplied callbacks, while errors, state changes and logout completion are posted from the
 * thread through AgentContract onto the main looper. Login runs either through
 * CloudAccountActivity with a launcher registered in prepareForLogIn, or through an AppAuth
 * authorization intent whose result must be fed back through onActivityResult; either way the
 * authorization code ends up at the thread. start must be called before any query, otherwise
 * queries only log a warning and return a fallback.
 */
package com.gartaro.mobileappkit.cloud

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.webkit.CookieManager
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import com.gartaro.mobileappkit.cloud.model.FixtureProfileType
import com.gartaro.mobileappkit.cloud.model.User
import com.gartaro.mobileappkit.cloud.model.api.APIFileData
import com.gartaro.mobileappkit.cloud.model.api.APIFileResponse
import com.gartaro.mobileappkit.cloud.model.api.APIProfileData
import com.gartaro.mobileappkit.utils.Logger
import java.security.SecureRandom
import kotlin.jvm.internal.Ref
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationService
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.EndSessionRequest
import retrofit2.Response

class CloudAgent(
    private val context: Context,
    private val appVersionName: String,
    private val useWebViews: Boolean
) {
	companion object {
		/**
		 * Compile-time switches; while they are false, the guarded debug logging calls below never
		 * run.
		 */
		internal val FUNCTION_DEBUGGING_ENABLED: Boolean = false
		internal val QUERY_TOKEN_DEBUGGING_ENABLED: Boolean = false

		private const val LOG_TAG = "CloudAgent"

		/**
		 * Logging sink used only by the FUNCTION_DEBUGGING_ENABLED traces.
		 */
		private val debugLoggingFunction: (String, String) -> Unit = Logger::logD
		/**
		 * AppAuth endpoints for authorization, token exchange and end of session; the null
		 * argument is the registration endpoint, which is not configured.
		 */
		val authorisationServiceConfiguration: AuthorizationServiceConfiguration = AuthorizationServiceConfiguration(
			Uri.parse("https://connect.cloud-service.example/oauth2/authorize"),
			Uri.parse("https://connect.cloud-service.example/oauth2/token"),
			null,
			Uri.parse("https://connect.cloud-service.example/oauth2/token/signout")
		)

		private const val QUERY_PARAMETER_KEY_AUTH_CODE = "code"

		/**
		 * Request codes that let onActivityResult tell an authorization result apart from an
		 * end-session result.
		 */
		private const val REQUEST_CODE_AUTHORISATION = 23
		private const val REQUEST_CODE_END_SESSION = 33

		/**
		 * 20 * 1000 = 20000 ms, the default wait passed to each blocking query.
		 */
		private const val DEFAULT_CLIENT_WAIT_TIMEOUT_MILLIS: Long = (20 * 1000)

		const val FORCE_TOKEN_REFRESH = false

		private val stateRandom = SecureRandom()

		/**
		 * Produces the OAuth state value: 16 random bytes encode to 24 Base64 characters, and
		 * dropping the two padding characters leaves a 22-character URL-safe string with no line
		 * breaks.
		 */
		private fun generateRandomState(): String {
			val bytes = ByteArray(16)
			stateRandom.nextBytes(bytes)
			return Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
		}
	}

	/**
	 * Shared with the background thread, which reads and writes the same tokens, user and flags.
	 */
	private val sharedValues = SharedValues(context, appVersionName, useWebViews)
	/**
	 * Volatile because onThreadExit clears it from the worker thread while the main thread reads
	 * it; null means no thread is running.
	 */
	@Volatile private var threadContract: CloudAgentThread.Contract? = null
	private val contract = AgentContract()

	/**
	 * Bound to the main looper, so AgentContract callbacks and listeners run on the main thread.
	 */
	private val mainHandler: Handler = Handler(Looper.getMainLooper())

	val userIsLoggingIn: Boolean
		get() = sharedValues.userIsLoggingIn

	val userIsLoggedIn: Boolean
		get() = sharedValues.userIsLoggedIn

	val user: User?
		get() = sharedValues.user

	/**
	 * Returns null when the URI has no code query parameter.
	 */
	private fun Uri.authCodeOrNull(): String? = getQueryParameter(QUERY_PARAMETER_KEY_AUTH_CODE)

	/// LIFECYCLE ///

	private fun startThreadSync(): Boolean {
		// Only the first call starts a thread; while a contract is held, further calls return
		// false and leave the running thread alone.
		if (threadContract == null) {
			threadContract = CloudAgentThread.startUpSync(sharedValues, contract)
			return true
		}

		return false
	}

	fun start() {
		startThreadSync()
	}

	/// THREAD ///

	// Returns the block's result, or the fallback value when the thread is missing or the block yields null
	private fun <T> withThreadContract(noThreadReturnValue: T, block: CloudAgentThread.Contract.() -> T?): T {
		// A Unit block never yields null, so for those callers the warning and fallback only
		// happen when threadContract is null; stopThreadSync's block returns true, so its false
		// means there was no thread.
		threadContract?.let { threadContract ->
			val returnValue = threadContract.block()
			if (returnValue != null) return returnValue
		}

		Logger.logW(LOG_TAG, "Cloud Agent Thread is not available. Have you started it?")
		return noThreadReturnValue
	}

	private fun withThreadContract(block: CloudAgentThread.Contract.() -> Unit) {
		withThreadContract(Unit, block)
	}

	internal fun onMainThread(block: () -> Unit) {
		// Posting defers the block to the main looper even when the caller is already on the main
		// thread.
		mainHandler.post { block() }
	}

	/// USER LISTENERS ///

	public enum class QueryType {
		OTHER,
		PROTECTED,
		REFRESH_TOKENS
	}

	/**
	 * Invoked on whichever thread runs onError; errors reported through AgentContract are posted
	 * to the main thread first.
	 */
	var onErrorListener: ((CloudAgent.QueryType, Throwable) -> Unit)? = null

	public enum class ResultType {
		AGENT_NOT_STARTED,
		INTERNET_NOT_AVAILABLE,
		USER_NOT_LOGGED_IN,
		RESPONSE_TIMED_OUT,
		RESPONSE_NOT_AUTHORISED,
		RESPONSE_ERROR,
		RESPONSE_SUCCESS
	}

	/**
	 * Outcome handed to query callbacks; responseCode stays null unless a code is supplied.
	 */
	public class Result(
		val type: CloudAgent.ResultType,
		val responseCode: Int? = null
	)

	private fun onError(queryType: CloudAgent.QueryType, throwable: Throwable) {
		Logger.logE(LOG_TAG, "onError : queryType = $queryType, throwable = $throwable")
		onErrorListener?.invoke(queryType, throwable)
	}

	private fun onError(queryType: CloudAgent.QueryType, errorMessage: String) {
		onError(queryType, RuntimeException(errorMessage))
	}

	/**
	 * The state listener is notified synchronously on the caller's thread with the recomputed
	 * availability.
	 */
	fun setInternetConnectivity(isAvailable: Boolean) {
		sharedValues.internetIsAvailable = isAvailable
		notifyState()
	}

	/// USER LOGIN PROCESS ///

	internal var authorisationResultListener: CloudAgent.IAuthorisationResultListener? = null

	fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		// In WebView mode results arrive through the launcher registered in prepareForLogIn, so
		// this method ignores them entirely.
		if (useWebViews) return
		when (requestCode) {
			REQUEST_CODE_AUTHORISATION -> when (resultCode) {
				Activity.RESULT_OK -> {
					data?.let {
						val authorisationResponse = AuthorizationResponse.fromIntent(it)
						val authorisationException = AuthorizationException.fromIntent(it)

						// Only a response with a code and no exception counts as success; every
						// other path falls through to the failure handling at the end.
						val authorisationCode = authorisationResponse?.authorizationCode
						if (authorisationCode != null && authorisationException == null) {
							withThreadContract {
								onLoginAuthorisationCodeReceived(
									authorisationCode
								)
							}
							return
						}
					}
				}
			}
			// An end-session redirect that carries a code is handed to the thread as a login code;
			// a RESULT_OK with data returns here whether or not a code was present, so it is not
			// reported as a failure.
			REQUEST_CODE_END_SESSION -> when (resultCode) {
				Activity.RESULT_OK -> {
					data?.let {
						val authorisationCode = it.data?.authCodeOrNull()
						if (authorisationCode != null) {
							withThreadContract { onLoginAuthorisationCodeReceived(authorisationCode) }
						}
						return
					}
				}
			}
		}

		// Reached for unknown request codes, cancelled results, missing data or a failed
		// authorization; clearing userIsLoggingIn lets state readers see that the attempt has
		// ended.
		Logger.logW(LOG_TAG, "Request code = $requestCode, result code = $resultCode : assuming failure")
		sharedValues.userIsLoggingIn = false
		authorisationResultListener?.onCloudLoginFail()
	}

	private var activityResultLauncher: ActivityResultLauncher<Intent>? = null

	/**
	 * Must run before logIn: it stores the listener and, in WebView mode, registers the launcher
	 * logIn needs; the failure callback clears the logging-in flag and the URL callback routes the
	 * redirect into onLoginURLReceived.
	 */
	fun prepareForLogIn(activity: ComponentActivity, authorisationResultListener: IAuthorisationResultListener) {
		this.authorisationResultListener = authorisationResultListener

		if (useWebViews) {
			activityResultLauncher = CloudAccountActivity.registerLoginURLCallback(
				activity,
				{
					sharedValues.userIsLoggingIn = false
					authorisationResultListener.onCloudLoginFail()
				},
				{ urlString -> onLoginURLReceived(urlString) }
			)
		}
	}

	/**
	 * Same as the activity overload, for a Fragment host.
	 */
	fun prepareForLogIn(fragment: Fragment, authorisationResultListener: IAuthorisationResultListener) {
		this.authorisationResultListener = authorisationResultListener

		if (useWebViews) {
			activityResultLauncher = CloudAccountActivity.registerLoginURLCallback(
				fragment,
				{
					sharedValues.userIsLoggingIn = false
					authorisationResultListener.onCloudLoginFail()
				},
				{ urlString -> onLoginURLReceived(urlString) }
			)
		}
	}

	fun logIn(activity: ComponentActivity) {
		// Set before launching so state readers see a login in progress; onActivityResult or the
		// launcher's failure callback clears it.
		sharedValues.userIsLoggingIn = true

		if (useWebViews) {
			// Without a launcher from prepareForLogIn nothing is shown.
			activityResultLauncher?.let {
				CloudAccountActivity.show(
					activity,
					ICloudConnectionScreen.AccountAction.LOGIN,
					CloudAccountActivity.DisplayMode.INSET,
					activityResultLauncher = it
				)
			}
		} else {
			val authorisationService = AuthorizationService(activity)
			// The result comes back under REQUEST_CODE_AUTHORISATION, so the host activity has to
			// pass it on to onActivityResult.
			activity.startActivityForResult(
				authorisationService.getAuthorizationRequestIntent(
					AuthorizationRequest.Builder(
						authorisationServiceConfiguration,
						Cloud.getClientId(activity),
						"code",
						Cloud.getRedirectURI(activity)
					)
						.setScope(Cloud.AUTH_VALUE_SCOPE)
						.setState(generateRandomState())
						.setPromptValues(*Cloud.AUTH_PROMPT_VALUES)
						.setAdditionalParameters(
							mapOf(
								"max_age" to "0",
								"max_auth_age" to "0",
								"bpc" to "true"
							)
						)
						.build()
				), REQUEST_CODE_AUTHORISATION
			)
			// The service is only needed to build the intent, so it is disposed once the activity
			// has been launched.
			authorisationService.dispose()
		}
	}

	private fun onLoginURIReceived(uri: Uri) {
		if (FUNCTION_DEBUGGING_ENABLED) debugLoggingFunction(
			LOG_TAG,
			"onLoginURIReceived( uri = $uri )"
		)
		// The listener hears about the redirect before the code is checked, so it is told even
		// when the code turns out to be missing.
		authorisationResultListener?.onCloudLoginAuthorisationCodeReceived()
		val authCode = uri.authCodeOrNull()
		if (authCode != null) {
			// Uses the contract directly, so without a running thread the code is dropped without
			// the usual warning.
			threadContract?.onLoginAuthorisationCodeReceived(authCode)
		} else {
			onError(QueryType.OTHER, "Authorisation code not found")
		}
	}

	fun onLoginURLReceived(urlString: String) {
		onLoginURIReceived(Uri.parse(urlString))
	}

	fun onLoginIntentReceived(intent: Intent) {
		// Intents without data are ignored.
		intent.data?.let { onLoginURIReceived(it) }
	}

	/// USER STATE ///

	var onStateListener: ((User?, Boolean) -> Unit)? = null
		set(value) {
			// Assigning a listener immediately pushes the current state to it.
			field = value
			requestState()
		}

	fun notifyState() {
		// state is read through one synchronized getter, so the user and the availability flag
		// come from the same moment.
		val (user, available) = sharedValues.state
		onStateListener?.invoke(user, available)
	}

	fun requestState() {
		notifyState()
	}

	/// QUERIES - MAIN ///

	interface IAuthorisationResultListener {
		fun onCloudLoginAuthorisationCodeReceived()
		fun onCloudLoginFail(throwable: Throwable? = null)
		fun onCloudLogoutFinished()
	}

	private fun <T> returnResultOrThrow(result: Result, item: T?, onItemListener: (T) -> Unit) {
		// Example: RESPONSE_SUCCESS with a null item still throws, so the listener is only ever
		// given a non-null item; the exception is raised inside the result callback, on whatever
		// thread invokes it.
		if (result.type != ResultType.RESPONSE_SUCCESS || item == null) {
			throw RuntimeException(
				"Invalid result : type = ${result.type}, " +
					"response code = ${result.responseCode}, item = $item"
			)
		}

		onItemListener(item)
	}

	/// ---- PROFILE ---- ///

	fun getProfilesSync(
		fixtureProfileType: FixtureProfileType,
		waitTimeoutMillis: Long = DEFAULT_CLIENT_WAIT_TIMEOUT_MILLIS,
		onResultListener: (result: Result, profilesData: List<APIProfileData>?) -> Unit
	) {
		// Forwards to the thread; with no thread the callback is never invoked and only a warning
		// is logged.
		withThreadContract {
			getProfilesSync(
				fixtureProfileType,
				waitTimeoutMillis,
				onResultListener
			)
		}
	}

	fun getProfilesOrThrowSync(
		fixtureProfileType: FixtureProfileType,
		waitTimeoutMillis: Long = DEFAULT_CLIENT_WAIT_TIMEOUT_MILLIS,
		onProfilesListener: (List<APIProfileData>?) -> Unit
	) {
		if (FUNCTION_DEBUGGING_ENABLED) debugLoggingFunction(
			LOG_TAG,
			"getProfilesSync( fixtureProfileType = $fixtureProfileType, " +
				"waitTimeoutMillis = $waitTimeoutMillis, onProfilesListener )"
		)
		// Turns a non-success result or a null list into a RuntimeException instead of a callback.
		getProfilesSync(fixtureProfileType, waitTimeoutMillis) { result, profiles ->
			returnResultOrThrow(
				result = result,
				item = profiles,
				onItemListener = onProfilesListener
			)
		}
	}

	fun getProfileSync(
		fixtureProfileType: FixtureProfileType,
		uid: String,
		waitTimeoutMillis: Long = DEFAULT_CLIENT_WAIT_TIMEOUT_MILLIS,
		onResultListener: (result: Result, profileBytes: ByteArray?) -> Unit
	) {
		withThreadContract {
			getProfileSync(
				fixtureProfileType,
				uid,
				waitTimeoutMillis,
				onResultListener
			)
		}
	}

	fun getProfileOrThrowSync(
		fixtureProfileType: FixtureProfileType,
		uid: String,
		waitTimeoutMillis: Long = DEFAULT_CLIENT_WAIT_TIMEOUT_MILLIS,
		onProfileBytesListener: (ByteArray?) -> Unit
	) {
		if (FUNCTION_DEBUGGING_ENABLED) debugLoggingFunction(
			LOG_TAG,
			"getProfileSync( fixtureProfileType = $fixtureProfileType, " +
				"uid = $uid, waitTimeoutMillis = $waitTimeoutMillis, " +
				"onProfileBytesListener )"
		)
		getProfileSync(
			fixtureProfileType,
			uid,
			waitTimeoutMillis
		) { result, profileBytes ->
			returnResultOrThrow(result, profileBytes, onProfileBytesListener)
		}
	}

	/// ---- FILES ---- ///

	fun getFilesSync(
		fileTypeName: String,
		ownedByCurrentUser: Boolean = false,
		includeDeletedFiles: Boolean = false,
		fileLimit: Int = -1,
		waitTimeoutMillis: Long = DEFAULT_CLIENT_WAIT_TIMEOUT_MILLIS,
		onResultListener: (result: Result, filesData: List<APIFileData>?) -> Unit
	) {
		withThreadContract {
			getFilesSync(
				fileTypeName,
				ownedByCurrentUser,
				includeDeletedFiles,
				fileLimit,
				waitTimeoutMillis,
				onResultListener
			)
		}
	}

	fun getFilesSync(
		fileTypeName: String,
		ownedByCurrentUser: Boolean = false,
		includeDeletedFiles: Boolean = false,
		fileLimit: Int = -1,
		waitTimeoutMillis: Long = DEFAULT_CLIENT_WAIT_TIMEOUT_MILLIS
	): List<APIFileData>? {
		// Captures the callback's value in a Ref that is read after getFilesSync returns, so the
		// list is only seen if the callback ran before then; otherwise null is returned.
		var returnValue: Ref.ObjectRef<List<APIFileData>> = Ref.ObjectRef<List<APIFileData>>()
			.also {
				getFilesSync(
					fileTypeName,
					ownedByCurrentUser,
					includeDeletedFiles,
					fileLimit,
					waitTimeoutMillis
				) { result, filesData ->
					it.element = null

					// Anything but a successful, non-null list leaves the null written just above.
					if (result.type == ResultType.RESPONSE_SUCCESS && filesData != null) {
						it.element = filesData
					}
				}
			}
		return returnValue.element
	}

	fun getFilesOrThrowSync(
		fileTypeName: String,
		ownedByCurrentUser: Boolean = false,
		includeDeletedFiles: Boolean = false,
		fileLimit: Int = -1,
		waitTimeoutMillis: Long = DEFAULT_CLIENT_WAIT_TIMEOUT_MILLIS,
		onFilesListener: (List<APIFileData>?) -> Unit
	) {
		if (FUNCTION_DEBUGGING_ENABLED) debugLoggingFunction(
			LOG_TAG,
			"getFilesOrThrowSync( fileTypeName = $fileTypeName, " +
				"includeDeletedFiles = $includeDeletedFiles, fileLimit = $fileLimit, " +
				"waitTimeoutMillis = $waitTimeoutMillis, onFilesListener )"
		)
		getFilesSync(
			fileTypeName,
			ownedByCurrentUser,
			includeDeletedFiles,
			fileLimit,
			waitTimeoutMillis
		) { result, filesData ->
			returnResultOrThrow(result, filesData, onFilesListener)
		}
	}

	fun getFileAsStringSync(
		urlString: String,
		waitTimeoutMillis: Long = DEFAULT_CLIENT_WAIT_TIMEOUT_MILLIS,
		onResultListener: (result: Result, fileString: String?) -> Unit
	) {
		withThreadContract {
			getFileAsStringSync(
				urlString,
				waitTimeoutMillis,
				onResultListener
			)
		}
	}

	fun getFileAsStringSync(
		urlString: String,
		waitTimeoutMillis: Long = DEFAULT_CLIENT_WAIT_TIMEOUT_MILLIS
	): String? {
		// Unlike the file-list variant, a successful result stores fileContents even when it is
		// null.
		val returnValue = Ref.ObjectRef<String>()
			.also {
				getFileAsStringSync(
					urlString,
					waitTimeoutMillis
				) { result, fileContents ->
					it.element = null

					if (result.type == ResultType.RESPONSE_SUCCESS) {
						it.element = fileContents
					}
				}
			}
		return returnValue.element
	}

	fun getFileAsStringOrThrowSync(
		urlString: String,
		waitTimeoutMillis: Long = DEFAULT_CLIENT_WAIT_TIMEOUT_MILLIS,
		onFileStringListener: (String?) -> Unit
	) {
		if (FUNCTION_DEBUGGING_ENABLED) debugLoggingFunction(
			LOG_TAG,
			"getFileAsStringOrThrowSync( urlString = '$urlString', " +
				"waitTimeoutMillis = $waitTimeoutMillis, onFileStringListener )"
		)
		getFileAsStringSync(urlString, waitTimeoutMillis) { result, fileString ->
			returnResultOrThrow(result, fileString, onFileStringListener)
		}
	}

	fun uploadFileSync(
		name: String,
		encoding: String,
		type: String,
		data: String,
		waitTimeoutMillis: Long = DEFAULT_CLIENT_WAIT_TIMEOUT_MILLIS,
		onResultListener: (result: Result, response: APIFileResponse?) -> Unit
	) {
		withThreadContract {
			uploadFileSync(
				name,
				encoding,
				type,
				data,
				waitTimeoutMillis,
				onResultListener
			)
		}
	}

	fun uploadFileSync(
		name: String,
		encoding: String,
		type: String,
		data: String,
		waitTimeoutMillis: Long = DEFAULT_CLIENT_WAIT_TIMEOUT_MILLIS
	): APIFileResponse? {
		// Same capture pattern as getFilesSync: null unless a successful, non-null response was
		// delivered before the call returns.
		val returnValue = Ref.ObjectRef<APIFileResponse>()
			.also {
				uploadFileSync(
					name,
					encoding,
					type,
					data,
					waitTimeoutMillis
				) { result, response ->
					it.element = null

					if (result.type == ResultType.RESPONSE_SUCCESS && response != null) {
						it.element = response
					}
				}
			}
		return returnValue.element
	}

	fun uploadFileOrThrowSync(
		name: String,
		encoding: String,
		type: String,
		data: String,
		waitTimeoutMillis: Long = DEFAULT_CLIENT_WAIT_TIMEOUT_MILLIS,
		onResponseListener: (APIFileResponse?) -> Unit
	) {
		if (FUNCTION_DEBUGGING_ENABLED) debugLoggingFunction(
			LOG_TAG,
			"uploadFileOrThrowSync( name = $name, encoding = $encoding, " +
				"type = $type, data, " +
				"waitTimeoutMillis = $waitTimeoutMillis, onResponseListener )"
		)
		uploadFileSync(
			name,
			encoding,
			type,
			data,
			waitTimeoutMillis
		) { result, response ->
			returnResultOrThrow(result, response, onResponseListener)
		}
	}

	/**
	 * data is nullable here, unlike in the upload methods and in updateFileOrThrowSync.
	 */
	fun updateFileSync(
		fileUID: String,
		name: String,
		encoding: String,
		type: String,
		data: String?,
		waitTimeoutMillis: Long = DEFAULT_CLIENT_WAIT_TIMEOUT_MILLIS,
		onResultListener: (result: Result, response: APIFileResponse?) -> Unit
	) {
		withThreadContract {
			updateFileSync(
				fileUID,
				name,
				encoding,
				type,
				data,
				waitTimeoutMillis,
				onResultListener
			)
		}
	}

	fun updateFileSync(
		fileUID: String,
		name: String,
		encoding: String,
		type: String,
		data: String?,
		waitTimeoutMillis: Long = DEFAULT_CLIENT_WAIT_TIMEOUT_MILLIS
	): APIFileResponse? {
		val returnValue = Ref.ObjectRef<APIFileResponse>()
			.also {
				updateFileSync(
					fileUID,
					name,
					encoding,
					type,
					data,
					waitTimeoutMillis
				) { result, response ->
					it.element = null

					if (result.type == ResultType.RESPONSE_SUCCESS && response != null) {
						it.element = response
					}
				}
			}
		return returnValue.element
	}

	fun updateFileOrThrowSync(
		fileUID: String,
		name: String,
		encoding: String,
		type: String,
		data: String,
		waitTimeoutMillis: Long = DEFAULT_CLIENT_WAIT_TIMEOUT_MILLIS,
		onResponseListener: (APIFileResponse?) -> Unit
	) {
		if (FUNCTION_DEBUGGING_ENABLED) debugLoggingFunction(
			LOG_TAG,
			"updateFileOrThrowSync( fileUID = $fileUID, name = $name, " +
				"encoding = $encoding, type = $type, data, " +
				"waitTimeoutMillis = $waitTimeoutMillis, onResponseListener )"
		)
		updateFileSync(
			fileUID,
			name,
			encoding,
			type,
			data,
			waitTimeoutMillis
		) { result, response ->
			returnResultOrThrow(result, response, onResponseListener)
		}
	}

	fun deleteFileSync(
		fileUID: String,
		deletePermanently: Boolean,
		waitTimeoutMillis: Long = DEFAULT_CLIENT_WAIT_TIMEOUT_MILLIS,
		onResultListener: (result: Result, response: Response<APIFileResponse>?) -> Unit
	) {
		withThreadContract { deleteFileSync(fileUID, deletePermanently, waitTimeoutMillis, onResultListener) }
	}

	fun deleteFileAsync(
		fileUID: String,
		deletePermanently: Boolean
	) {
		// No callback, so the caller learns nothing about the outcome.
		withThreadContract { deleteFileAsync(fileUID, deletePermanently) }
	}

	fun deleteFileOrThrowSync(
		fileUID: String,
		deletePermanently: Boolean,
		waitTimeoutMillis: Long = DEFAULT_CLIENT_WAIT_TIMEOUT_MILLIS,
		onResponseListener: (Response<APIFileResponse>?) -> Unit
	) {
		if (FUNCTION_DEBUGGING_ENABLED) debugLoggingFunction(
			LOG_TAG,
			"deleteFileOrThrowSync( fileUID = $fileUID, deletePermanently = $deletePermanently, " +
				"waitTimeoutMillis = $waitTimeoutMillis, onResponseListener )"
		)
		// The whole Retrofit Response is passed through, so the listener can inspect its code and
		// headers itself.
		deleteFileSync(fileUID, deletePermanently, waitTimeoutMillis) { result, response ->
			returnResultOrThrow(result, response, onResponseListener)
		}
	}

	/// ---- USER ---- ///

	fun getDeviceIsRegisteredAsync(
		deviceSerialNumber: String,
		waitTimeoutMillis: Long = DEFAULT_CLIENT_WAIT_TIMEOUT_MILLIS,
		onResultListener: (Result, Boolean?) -> Unit
	) {
		// Forwards to the thread, which reports through onResultListener; with no thread the
		// callback is not invoked.
		withThreadContract {
			getDeviceIsRegisteredAsync(
				deviceSerialNumber,
				waitTimeoutMillis,
				onResultListener
			)
		}
	}

	fun moveDeviceRegistrationAsync(
		deviceSerialNumber: String,
		waitTimeoutMillis: Long = DEFAULT_CLIENT_WAIT_TIMEOUT_MILLIS,
		onResultListener: (Result, Boolean?) -> Unit
	) {
		withThreadContract {
			moveDeviceRegistrationAsync(
				deviceSerialNumber,
				waitTimeoutMillis,
				onResultListener
			)
		}
	}

	/**
	 * executeLogOutQuery decides whether the thread sends the logout query; removing all cookies
	 * also wipes any session kept in WebViews.
	 */
	private fun logOut(executeLogOutQuery: Boolean, deleteAllWebViewCookies: Boolean) {
		if (FUNCTION_DEBUGGING_ENABLED) debugLoggingFunction(
			LOG_TAG,
			"logOut( executeLogOutQuery = $executeLogOutQuery, deleteAllCookied = $deleteAllWebViewCookies )"
		)
		withThreadContract { logOut(executeLogOutQuery) }
		if (deleteAllWebViewCookies) {
			// Passing null skips the completion callback; CookieManager removes the cookies
			// asynchronously.
			CookieManager.getInstance()?.removeAllCookies(null)
		}
	}

	fun logOut() {
		// Cookies are cleared only in WebView mode, where login ran inside WebViews.
		logOut(true, useWebViews)
	}

	fun logOut(activity: ComponentActivity) {
		if (useWebViews) {
			logOut(true, true)
		} else {
			// Marks a browser round trip in progress; onActivityResult clears it on failure.
			sharedValues.userIsLoggingIn = true

			val authorisationService = AuthorizationService(activity)
			activity.startActivityForResult(
				authorisationService.getEndSessionRequestIntent(
					with(
						EndSessionRequest.Builder(authorisationServiceConfiguration)
					) {
						setState(generateRandomState())
						setPostLogoutRedirectUri(Cloud.getRedirectURI(activity))
						// Extra parameters are only attached when an access token is present; the
						// token is read here, before the thread is asked to log out at the end of
						// this method.
						sharedValues.accessToken?.let { token ->
							setAdditionalParameters(
								mapOf(
									"token" to token,
									"client_id" to Cloud.getClientId(activity),
									"redirect_uri" to Cloud.getRedirectURIString(activity),
									"response_type" to "code",
									"scope" to Cloud.AUTH_VALUE_SCOPE,
									"max_age" to "0",
									"max_auth_age" to "0",
									"bpc" to "true"
								)
							)
						}
						build()
					}
				), REQUEST_CODE_END_SESSION
			)
			authorisationService.dispose()

			// Local logout is requested right after launching the end-session page, without
			// waiting for its result and without the logout query.
			logOut(false, false)
		}
	}

	fun onAccountDeleted() {
		// The account is gone, so the thread is asked to log out without sending the logout query;
		// cookies are cleared in WebView mode.
		logOut(false, useWebViews)
	}

	/// LIFECYCLE ///

	private fun stopThreadSync(): Boolean {
		// Returns true once shutDownSync has been called, false when there was no thread.
		return withThreadContract(false) { shutDownSync(); true }
	}

	fun stop() {
		stopThreadSync()
		// Cleared after shutdown so an interrupted login does not leave the flag set.
		sharedValues.userIsLoggingIn = false
	}

	/// SHARED VALUES ///

	class SharedValues(
		internal val context: Context,
		internal val appVersionName: String,
		internal val useWebViews: Boolean
	) {
		/**
		 * Volatile fields with synchronized accessors, because both the main thread and the worker
		 * thread read and write them.
		 */
		@Volatile @get:Synchronized @set:Synchronized
		internal var accessToken: String? = null
		@Volatile @get:Synchronized @set:Synchronized
		internal var refreshToken: String? = null
		@Volatile @get:Synchronized @set:Synchronized
		internal var user: User? = null

		/**
		 * Synchronized so both tokens change together with respect to other synchronized readers
		 * such as userIsLoggedIn.
		 */
		@Synchronized internal fun setSession(accessToken: String?, refreshToken: String?) {
			this.accessToken = accessToken
			this.refreshToken = refreshToken
		}

		@Synchronized internal fun setSession(accessToken: String?, refreshToken: String?, user: User?) {
			this.accessToken = accessToken
			this.refreshToken = refreshToken
			this.user = user
		}

		@Volatile
		internal var userIsLoggingIn: Boolean = false
			@Synchronized get
			@Synchronized set(value) {
				// Logs each transition when QUERY_TOKEN_DEBUGGING_ENABLED is set.
				if (QUERY_TOKEN_DEBUGGING_ENABLED) Logger.logD(LOG_TAG, "Changing isLoggingIn : $field -> $value")
				field = value
			}

		@Volatile @get:Synchronized @set:Synchronized internal var internetIsAvailable: Boolean = false

		/**
		 * Needs all three: an access token and a refresh token without a user still count as
		 * logged out.
		 */
		internal val userIsLoggedIn: Boolean @Synchronized get() = accessToken != null && refreshToken != null && user != null

		private val cloudIsAvailable: Boolean @Synchronized get() = userIsLoggedIn && internetIsAvailable
		/**
		 * Example: logged in with internetIsAvailable false gives (user, false); logged out always
		 * gives false, whatever user holds.
		 */
		internal val state: Pair<User?, Boolean> @Synchronized get() = user to cloudIsAvailable
	}

	/// THREAD -> MAIN THREAD ///

	inner class AgentContract {
		/**
		 * Called from the worker thread; these methods hop to the main looper before touching
		 * listeners, except onThreadExit, which only clears a field.
		 */
		internal fun displayDebugMessage(tag: String, message: String) {
			this@CloudAgent.onMainThread { Logger.logD(tag, message) }
		}

		internal fun onError(queryType: QueryType, throwable: Throwable) {
			this@CloudAgent.onMainThread { this@CloudAgent.onError(queryType, throwable) }
		}

		internal fun onError(queryType: QueryType, message: String) {
			this@CloudAgent.onMainThread { this@CloudAgent.onError(queryType, message) }
		}

		internal fun onError(
			queryType: QueryType,
			queryDescription: String,
			cause: String? = null,
			response: Response<*>? = null,
			responseBody: Any? = null,
			notifyListener: Boolean
		) {
			// Example: queryDescription "Get Files" with a 404 and no cause or body gives "Unable
			// to get files : cause = null, response code = 404, response body = null"; the log
			// line is written on the calling thread, and listeners see it only when notifyListener
			// is true.
			val message = "Unable to ${queryDescription.lowercase()} : " +
				"cause = $cause, response code = ${response?.code()}, response body = $responseBody"

			Logger.logE(LOG_TAG, message)

			if (notifyListener) {
				onError(queryType, message)
			}
		}

		internal fun onStateUpdated() {
			this@CloudAgent.onMainThread { this@CloudAgent.notifyState() }
		}

		internal fun onLogOutFinished() {
			this@CloudAgent.onMainThread { this@CloudAgent.authorisationResultListener?.onCloudLogoutFinished() }
		}

		internal fun onThreadExit() {
			// Cleared directly rather than posted, so a later start can create a new thread.
			this@CloudAgent.threadContract = null
		}
	}
}

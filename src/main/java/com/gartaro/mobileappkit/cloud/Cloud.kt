/*
 * Collects the Art-Net-free cloud side of the kit: endpoint and query constants, builders that
 * join them into login, logout and delete-account URLs, authorization header values, a user-agent
 * rewrite, date parsing and lookups of required app configuration. Configuration comes from string
 * resources through getParameterValueOrThrow, so every getter throws when the app leaves a
 * resource at the library's placeholder value. Getters for the redirect URI build on one another:
 * getRedirectURI parses the string from getRedirectURIString, which reads two checked resources.
 * Nothing here holds state; every member is a constant or a function of its arguments.
 */
package com.gartaro.mobileappkit.cloud

import android.content.Context
import android.net.Uri
import com.gartaro.mobileappkit.R
import com.gartaro.mobileappkit.extensions.toCommaSeparatedString
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.regex.Pattern

object Cloud {

    const val LOG_TAG = "Cloud"

    /**
     * The PARAMETER_NAME_* and PREFERENCES_FILE_NAME values match the string resource names the
     * getters below read, and appear only in the exception text when that resource is unset.
     */
    const val PARAMETER_NAME_CLIENT_ID = "mobileappkit_cloud_client_id"

    const val PARAMETER_NAME_CLIENT_SECRET = "mobileappkit_cloud_client_secret"

    const val PARAMETER_NAME_API_KEY = "mobileappkit_cloud_api_key"

    const val PARAMETER_NAME_REDIRECT_SCHEME = "mobileappkit_cloud_redirect_scheme"

    const val PARAMETER_NAME_REDIRECT_HOST = "mobileappkit_cloud_redirect_host"

    const val PREFERENCES_FILE_NAME = "mobileappkit_cloud_preferences_file_name"

    const val PREFERENCES_PREFIX = "mobileappkit_cloud_"

    const val URL_TOKEN = "https://connect.vendor.example/oauth2/token"

    const val URL_AUTHORISE = "https://connect.vendor.example/oauth2/authorize"

    const val URL_INTROSPECT = "https://connect.vendor.example/oauth2/token/introspect"

    const val URL_REFRESH_TOKEN = "https://connect.vendor.example/oauth2/token/refresh"

    const val URL_SIGN_OUT = "https://connect.vendor.example/oauth2/token/signout"

    const val URL_DELETE_ACCOUNT = "https://links.vendor.example/delete-account/"

    const val URL_GET_ALL_INFO = "https://core.vendor.example/V2/"

    const val USER_UID_PATH = "userUid"

    /**
     * Inside a string template "{$USER_UID_PATH}" keeps the braces and inserts the constant,
     * giving a path ending in /Users/{userUid}; the file URL below works the same way with
     * {fileUid}.
     */
    const val URL_GET_USER_INFO =
        "https://core.vendor.example/V2/Users/{$USER_UID_PATH}"

    const val URL_GET_PROFILES =
        "https://core.vendor.example/V2/ProfileLibraries"

    const val FILE_UID_PATH = "fileUid"

    const val URL_SINGLE_FILE =
        "https://core.vendor.example/V2/CFS/Files/{$FILE_UID_PATH}"

    const val URL_GET_SSL2_PROFILE_SUFFIX = "/Download/ssl2"

    const val URL_FILES = "https://core.vendor.example/V2/CFS/Files/"

    /**
     * These two URLs spell the {serialNumber} placeholder literally instead of through a constant.
     */
    const val URL_MOVE_DEVICE_REGISTRATION =
        "https://core.vendor.example/V2/ThirdParty/Partner/Card/{serialNumber}/Move"

    const val URL_DEVICE_IS_REGISTERED =
        "https://core.vendor.example/V2/ThirdParty/Partner" +
                "/Card/{serialNumber}"

    const val REQUEST_KEY_LOGIN_URL = "loginURL"

    const val GRANT_TYPE_AUTHORISATION_CODE = "authorization_code"

    const val RESPONSE_TYPE_CODE = "code"

    const val TOKEN_TYPE = "access_token"

    const val SCOPE_OPENID = "openid"

    const val SCOPE_PROFILE = "profile"

    const val SCOPE_SSL = "ssl"

    const val SCOPE_FILES = "files"

    /**
     * Built once from three scopes through toCommaSeparatedString; SCOPE_OPENID is not among them.
     */
    val AUTH_VALUE_SCOPE = arrayOf(
        SCOPE_PROFILE,
        SCOPE_SSL,
        SCOPE_FILES,
    ).toCommaSeparatedString()

    const val AUTH_VALUE_RESPONSE_TYPE = RESPONSE_TYPE_CODE

    const val PROMPT_VALUE_NONE = "none"

    const val PROMPT_VALUE_LOGIN = "login"

    const val PROMPT_VALUE_CONSENT = "consent"

    const val PROMPT_VALUE_SELECT_ACCOUNT = "select_account"

    /**
     * Holds only the login and select_account prompts; none and consent are defined but left out.
     */
    val AUTH_PROMPT_VALUES = arrayOf(
        PROMPT_VALUE_LOGIN,
        PROMPT_VALUE_SELECT_ACCOUNT
    )

    const val QUERY_PARAMETER_CLIENT_ID = "client_id"

    const val QUERY_PARAMETER_RESPONSE_TYPE = "response_type"

    const val QUERY_PARAMETER_CLIENT_SECRET = "client_secret"

    const val QUERY_PARAMETER_REDIRECT_URI = "redirect_uri"

    const val QUERY_PARAMETER_SCOPE = "scope"

    const val QUERY_PARAMETER_GRANT_TYPE = "grant_type"

    const val QUERY_PARAMETER_STATE = "state"
    const val QUERY_PARAMETER_LIMIT_NUMBER = "nLimit"

    const val QUERY_PARAMETER_FIELDS = "fields"

    const val QUERY_PARAMETER_REPLACE_FIELDS = "replaceFields"

    const val QUERY_PARAMETER_TOKEN = "token"

    const val QUERY_PARAMETER_GOTO = "goto"

    const val QUERY_PARAMETER_MAX_AGE = "max_age"

    const val QUERY_PARAMETER_MAX_AUTH_AGE = "max_auth_age"

    const val QUERY_PARAMETER_ALWAYS_PROMPT_FOR_ACCOUNT = "bpc"

    const val QUERY_PARAMETER_OWNER_UID = "ownerUid"

    const val QUERY_PARAMETER_PERMANENTLY_DELETE = "permanentlyDelete"

    const val QUERY_PARAMETER_IS_REMOVE = "isRemove"

    const val QUERY_PARAMETER_REFRESH_TOKEN = "refresh_token"

    const val QUERY_PARAMETER_IS_CERTIFICATED = "isCertificated"

    const val AUTHORIZATION_HEADER = "Authorization"
    const val CLIENT_VERSION_HEADER = "x-client-version"


    private const val AUTHORIZATION_HEADER_BASIC = "Basic "

    private const val AUTHORIZATION_HEADER_BEARER = "Bearer "

    private const val AUTHORIZATION_HEADER_KEY = "Key "

    /**
     * A desktop-style Android Chrome string with an empty Android version.
     */
    const val FALLBACK_USER_AGENT_STRING =
        "Mozilla/5.0 (Linux; Android ) AppleWebKit/537.36 (KHTML, like Gecko)" +
                " Chrome/43.0.2357.65 Safari/537.36"

    /**
     * Matches a semicolon, optional spaces, wv, optional spaces and a closing parenthesis, so
     * "Linux; Android 10; wv)" becomes "Linux; Android 10; )".
     */
    const val WEB_VIEW_REGEX = ";\\s*wv\\s*\\)"

    const val WEB_VIEW_REPLACEMENT = "; )"

    /**
     * Needs whitespace on both sides, so " Version/4.0 Chrome" collapses to " Chrome" with one
     * space kept.
     */
    const val VERSION_REGEX = "\\s+Version/\\S+\\s+"

    const val VERSION_REPLACEMENT = " "

    const val DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss Z"

    const val HTTP_STATUS_CODE_OK = 200

    const val HTTP_STATUS_CODE_UNAUTHORIZED = 401

    const val HTTP_STATUS_CODE_FORBIDDEN = 403

    const val HTTP_STATUS_CODE_RESOURCE_NOT_FOUND = 404

    const val HTTP_STATUS_CODE_BAD_REQUEST = 400

    /**
     * Equal to the 400 code, the lowest of the error statuses listed here.
     */
    const val HTTP_STATUS_CODE_FIRST_ERROR = HTTP_STATUS_CODE_BAD_REQUEST

    const val BUNDLE_KEY_ACCESS_TOKEN = "access_token"

    const val BUNDLE_KEY_LOGIN_URL = "login_url"

    const val BUNDLE_KEY_ACCOUNT_ACTION = "account_action"

    const val QUERY_VALUE_ALL = "all"

    const val QUERY_VALUE_ZERO = "0"

    const val QUERY_VALUE_TRUE = "true"

    const val DEEP_FIELD_KEY = "deepField"

    const val DEEP_VALUE_KEY = "deepValue"
    const val DEEP_FIELD_VALUE_TYPE_NAME = "type.typeName"

    const val URI_SCHEME_INTENT = "intent"

    fun getLoginURL(
        clientId: String,
        redirectUri: String,
        state: String,
        alwaysPromptForAccount: Boolean
    ): String {

        // Every argument is inserted as given with no URL encoding, so any encoding of redirectUri
        // or state has to happen before the call; the Boolean is written as true or false.
        return "$URL_AUTHORISE?" +
                "$QUERY_PARAMETER_CLIENT_ID=$clientId" +
                "&$QUERY_PARAMETER_REDIRECT_URI=$redirectUri" +
                "&$QUERY_PARAMETER_RESPONSE_TYPE=$AUTH_VALUE_RESPONSE_TYPE" +
                "&$QUERY_PARAMETER_SCOPE=$AUTH_VALUE_SCOPE" +
                "&$QUERY_PARAMETER_STATE=$state" +
                "&$QUERY_PARAMETER_ALWAYS_PROMPT_FOR_ACCOUNT=" +
                alwaysPromptForAccount

    }

    /**
     * URL_DELETE_ACCOUNT already ends with a slash, so the query follows "/?".
     */
    fun getDeleteAccountURL(accessToken: String, clientId: String, redirectUri: String) =
        "$URL_DELETE_ACCOUNT?" +
                "$QUERY_PARAMETER_TOKEN=$accessToken" +
                "&$QUERY_PARAMETER_CLIENT_ID=$clientId" +
                "&$QUERY_PARAMETER_REDIRECT_URI=$redirectUri"

    /**
     * Repeats the login query fields after the token and ends with the bare goto parameter, which
     * carries no value.
     */
    fun getLogoutURL(
        accessToken: String,
        clientId: String,
        redirectUri: String,
        state: String
    ) = "$URL_SIGN_OUT?" +
            "$QUERY_PARAMETER_TOKEN=$accessToken" +
            "&$QUERY_PARAMETER_CLIENT_ID=$clientId" +
            "&$QUERY_PARAMETER_REDIRECT_URI=$redirectUri" +
            "&$QUERY_PARAMETER_RESPONSE_TYPE=$AUTH_VALUE_RESPONSE_TYPE" +
            "&$QUERY_PARAMETER_SCOPE=$AUTH_VALUE_SCOPE" +
            "&$QUERY_PARAMETER_STATE=$state" +
            "&$QUERY_PARAMETER_GOTO"

    /**
     * Prepends the bearer prefix, whose trailing space separates it from the token.
     */
    fun getAuthHeaderBearerValue(accessToken: String?) =
        AUTHORIZATION_HEADER_BEARER + accessToken

    fun getAuthHeaderKeyValue(apiKey: String) =
        AUTHORIZATION_HEADER_KEY + apiKey

    /**
     * Runs two rewrites in order, each through replaceFirst, so only the first WebView marker and
     * the first Version token are removed.
     */
    fun modifyUserAgent(
        originalUserAgent: String
    ): String = originalUserAgent
        .run {

            Pattern.compile(WEB_VIEW_REGEX).matcher(this)
                .replaceFirst(WEB_VIEW_REPLACEMENT)
        }
        .run {

            Pattern.compile(VERSION_REGEX).matcher(this)
                .replaceFirst(VERSION_REPLACEMENT)
        }

    /**
     * Reads the placeholder resource first and compares the requested resource with it by string
     * equality; a match means the app never overrode the value and leads to the throw, while any
     * other text is returned unchanged.
     */
    fun getParameterValueOrThrow(
        context: Context,
        stringResourceName: String,
        stringResourceId: Int
    ): String = context.getString(R.string.mobileappkit_parameter_empty)
        .let { emptyString ->

            context.getString(stringResourceId)
                .let { value ->

                    when (value) {

                        emptyString -> {

                            // stringResourceName is used only to name the missing resource in this
                            // message.
                            throw Exception(
                                "$stringResourceName must be defined " +
                                        "as a string resource in your app"
                            )

                        }

                        else -> value
                    }
                }
        }

    /**
     * Shares the placeholder check, so a missing preferences file name throws instead of yielding
     * a default file.
     */
    fun getPreferencesFileName(context: Context) =
        getParameterValueOrThrow(
            context,
            PREFERENCES_FILE_NAME,
            R.string.mobileappkit_cloud_preferences_file_name
        )

    fun getAPIKey(context: Context) = getParameterValueOrThrow(
        context,
        PARAMETER_NAME_API_KEY,
        R.string.mobileappkit_cloud_api_key
    )


    fun getClientSecret(context: Context) = getParameterValueOrThrow(
        context,
        PARAMETER_NAME_CLIENT_SECRET,
        R.string.mobileappkit_cloud_client_secret
    )


    fun getClientId(context: Context) = getParameterValueOrThrow(
        context,
        PARAMETER_NAME_CLIENT_ID,
        R.string.mobileappkit_cloud_client_id
    )

    /**
     * The scheme is read and checked before the host, so when both are unset the error names the
     * scheme resource.
     */
    fun getRedirectURIString(context: Context): String {

        val scheme = getParameterValueOrThrow(
            context,
            PARAMETER_NAME_REDIRECT_SCHEME,
            R.string.mobileappkit_cloud_redirect_scheme
        )

        val host = getParameterValueOrThrow(
            context,
            PARAMETER_NAME_REDIRECT_HOST,
            R.string.mobileappkit_cloud_redirect_host
        )

        return "$scheme://$host"

    }

    fun getRedirectURI(context: Context): Uri = Uri.parse(
        getRedirectURIString(context)
    )

    /**
     * Returns null when the text does not fit DATE_TIME_FORMAT or parsing throws, since every
     * Exception is caught below.
     */
    fun calendarFromDateTime(dateTimeString: String): Calendar? {

        var calendar: Calendar? = null

        try {

            // Uses the device default locale, and the Z field expects a numeric offset such as
            // +0100 after the seconds.
            val dateFormat: DateFormat = SimpleDateFormat(DATE_TIME_FORMAT)

            // On success the inner return exits the function directly with the new Calendar; the
            // null result from parse falls through to the final return.
            calendar = dateFormat.parse(dateTimeString)?.run {

                return Calendar.getInstance().apply {

                    // The parsed Date already accounts for the offset in the string, so the
                    // Calendar holds that instant in the device's default time zone.
                    time = this@run

                }

            }

        } catch (exception: Exception) {

            // Do nothing.

        }

        return calendar

    }

}

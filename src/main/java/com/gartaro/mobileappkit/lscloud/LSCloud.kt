package com.gartaro.mobileappkit.lscloud

import android.content.Context

import com.gartaro.mobileappkit.R

import java.text.SimpleDateFormat
import java.util.Calendar

object LSCloud {

    const val URI_SCHEME_INTENT = "intent"

    // Authorization
    const val AUTHORIZATION_HEADER = "Authorization"
    /**
     * The trailing space separates the scheme from the token that getAuthHeaderValue appends.
     */
    const val AUTHORIZATION_HEADER_BEARER = "Bearer "

    // Additional HTTP headers
    const val CLIENT_VERSION_HEADER = "x-client-version"

    // Http Status Code
    const val HTTP_STATUS_CODE_FIRST_ERROR = 400
    const val HTTP_STATUS_CODE_BAD_REQUEST = 400
    const val HTTP_STATUS_CODE_UNAUTHORIZED = 401
    const val HTTP_STATUS_CODE_FORBIDDEN = 403
    const val HTTP_STATUS_CODE_RESOURCE_NOT_FOUND = 404

    // Credentials: Name of the strings in the strings.xml resource that define the parameters for the authorization.
    const val PARAMETER_NAME_CLIENT_ID = "mobileappkit_lscloud_client_id"
    const val PARAMETER_NAME_CLIENT_SECRET = "mobileappkit_lscloud_client_secret"
    const val PARAMETER_NAME_REDIRECT_URI = "mobileappkit_lscloud_redirect_uri"

    // SharedPreferences file name: Name of the strings in the strings.xml resource that define the share preference file name.
    const val PREFERENCES_PREFIX = "mobileappkit_lscloud_"
    /**
     * Resolves to "mobileappkit_lscloud_preferences_file_name", which is the same name as the
     * string resource it reports.
     */
    const val PREFERENCES_FILE_NAME = PREFERENCES_PREFIX + "preferences_file_name"


    // OAUTH and authoring APIs.
    const val GRANT_TYPE_AUTHORISATION_CODE = "authorization_code"

    // Api Url.
    const val URL_GET_USER_INFO = "https://api.cloudhost.example/V2/Users/{userUid}"
    const val URL_GET_ALL_INFO = "https://api.cloudhost.example/V2/"
    const val URL_AUTHORISE = "https://auth.cloudhost.example/oauth2/authorize/"
    const val URL_TOKEN = "https://auth.cloudhost.example/oauth2/token/"
    const val URL_INTROSPECT = "https://auth.cloudhost.example/oauth2/token/introspect/"
    const val URL_REFRESH_TOKEN = "https://auth.cloudhost.example/oauth2/token/refresh/"
    const val URL_SIGN_OUT = "https://auth.cloudhost.example/oauth2/token/signout/"

    const val URL_FILES = "https://api.cloudhost.example/V2/CFS/Files/"
    /**
     * The {fileUid} placeholder must match FILE_UID_PATH for Retrofit's path substitution.
     */
    const val URL_SINGLE_FILE = URL_FILES + "{fileUid}"

    // Log tag
    const val LOG_TAG = "CloudHostCloud"

    /**
     * DATE TIME FORMAT
     * <p>
     * Format of the date and time strings parsed by calendarFromDateTime.
     */
    const val DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss Z"

    /** getStringOrThrow
     *
     * @return the string resource, or throws if it still has the empty placeholder value.
     */
    private fun getStringOrThrow(context: Context, stringResourceName: String, stringResourceId: Int): String {
        // The library ships a placeholder string. A parameter still equal to it means the app has
        // not overridden the resource.
        val parameterIsEmpty = context.getString(R.string.mobileappkit_parameter_empty)
        val parameter = context.getString(stringResourceId)

        // Compares content, so an app value that happens to equal the placeholder is also
        // rejected.
        if (parameter == parameterIsEmpty) {
            throw Exception("$stringResourceName must be defined as a string resource in your app")
        }

        return parameter
    }

    /** getPreferencesFileName
     *
     * @return LSCloud.PREFERENCES_FILE_NAME string resource.
     *
     * @throw if the string is not defined by your app.
     */
    fun getPreferencesFileName(context: Context): String = getStringOrThrow(context, PREFERENCES_FILE_NAME, R.string.mobileappkit_lscloud_preferences_file_name)


    /** getClientId
     *
     * @return the client identifier.
     *
     * @throw if the string is not defined by your app.
     */
    fun getClientId(context: Context): String = getStringOrThrow(context, PARAMETER_NAME_CLIENT_ID, R.string.mobileappkit_lscloud_client_id)


    /** getClientSecret
     *
     * @return the client secret.
     *
     * @throw if the string is not defined by your app.
     */
    fun getClientSecret(context: Context): String = getStringOrThrow(context, PARAMETER_NAME_CLIENT_SECRET, R.string.mobileappkit_lscloud_client_secret)


    /** getRedirectURI
     *
     * @return the redirect URI.
     *
     * @throw if the string is not defined by your app.
     */
    fun getRedirectURI(context: Context): String = getStringOrThrow(context, PARAMETER_NAME_REDIRECT_URI, R.string.mobileappkit_lscloud_redirect_uri)


    /** getAuthHeaderValue
     *
     * @return the value of the Authorization header for the access token.
     */
    fun getAuthHeaderValue(accessToken: String?): String = AUTHORIZATION_HEADER_BEARER + accessToken


    /** calendarFromDateTime
     *
     * @return the calendar from the date and time string.
     *
     * Note: dateTimeString must be formatted this way : yyyy-MM-dd HH:mm:ss Z
     */
    fun calendarFromDateTime(dateTimeString: String): Calendar? {

        return try {
            // A new SimpleDateFormat is made per call because instances are not thread-safe. It
            // uses the default locale and lenient parsing. Z expects an offset such as +0200.
            SimpleDateFormat(DATE_TIME_FORMAT).parse(dateTimeString)?.let{ parsedDate ->
                Calendar.getInstance().apply{
                    time = parsedDate
                }
            }
        }
        catch(e: Exception) {
            // A string that does not match the format, or parses to null, yields null rather than
            // an exception.
            null
        }
    }
}

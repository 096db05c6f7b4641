/*
 * Declares the Retrofit service for the cloud host's OAuth endpoints (token, introspection,
 * refresh, sign-out) and its user and file API, plus helpers that build browser URLs for login and
 * sign-out. Every annotated endpoint carries an absolute URL, so Retrofit ignores the base URL
 * given in create for these calls, while getFileCall takes its full address at call time. Every
 * call sends the client version header, and the user and file calls also take a prebuilt
 * Authorization header value. The service object comes from create, which wires the supplied
 * interceptor into an OkHttp client with fixed timeouts and Gson conversion.
 */
package com.gartaro.mobileappkit.lscloud

import com.gartaro.mobileappkit.lscloud.model.api.APIAllInfoResponse
import com.gartaro.mobileappkit.lscloud.model.api.APIFileArrayResponse
import com.gartaro.mobileappkit.lscloud.model.api.APIFileResponse
import com.gartaro.mobileappkit.lscloud.model.api.APIPostBody
import com.gartaro.mobileappkit.lscloud.model.api.APIPostFileBody
import com.gartaro.mobileappkit.lscloud.model.api.APIPutFileBody
import com.gartaro.mobileappkit.lscloud.model.api.APIResponse

import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * Methods return Retrofit Call objects, so nothing is sent until the caller executes or enqueues
 * them.
 */
interface ILSCloudAPI {

    /**
     * Requests a token.
     *
     * @param postLoginUser: the body of the token request.
     *
     * @header x-client-version: Name of the client. Used to detect which versions of client are used to request the API.
     *
     * @request POST https://auth.cloudhost.example/oauth2/token/
     */
    @POST("https://auth.cloudhost.example/oauth2/token/")
    fun tokenCall(
        @retrofit2.http.Header("x-client-version") clientVersion: String,
        @retrofit2.http.Body postLoginUser: APIPostBody
    ): Call<APIResponse>


    /**
     * Requests the introspection of a token.
     *
     * @param postIntrospection: the body holding the token to verify.
     *
     * @header x-client-version: Name of the client. Used to detect which versions of client are used to request the API.
     *
     * @request POST https://auth.cloudhost.example/oauth2/token/introspect/
     */
    @POST("https://auth.cloudhost.example/oauth2/token/introspect/")
    fun introspectCall(
        @retrofit2.http.Header("x-client-version") clientVersion: String,
        @retrofit2.http.Body postIntrospection: APIPostBody
    ): Call<APIResponse>


    /**
     * Same shape as tokenCall: the body is written as JSON by the Gson converter and the reply
     * parsed into APIResponse.
     */
    @POST("https://auth.cloudhost.example/oauth2/token/refresh/")
    fun refreshTokenCall(
        @retrofit2.http.Header("x-client-version") clientVersion: String,
        @retrofit2.http.Body postRefreshToken: APIPostBody
    ): Call<APIResponse>

    /**
     * A GET whose parameters all travel in the query string; none has a default, so the caller
     * supplies token, client id, redirect URI, response type, scope and state.
     */
    @GET("https://auth.cloudhost.example/oauth2/token/signout/")
    fun signOutCall(
        @retrofit2.http.Header("x-client-version") clientVersion: String,
        @retrofit2.http.Query("token") accessToken: String,
        @retrofit2.http.Query("client_id") clientId: String,
        @retrofit2.http.Query("redirect_uri") redirectUri: String,
        @retrofit2.http.Query("response_type") responseType: String,
        @retrofit2.http.Query("scope") scope: String,
        @retrofit2.http.Query("state") state: String
    ): Call<APIResponse>

    /** getUserInfoCall
     *
     * @param userUid: the user identifier.
     *
     * @header x-client-version: Name of the client. Used to detect which versions of client are used to request the API.
     *
     * @request GET https://api.cloudhost.example/V2/Users/{userUid}
     */
    @GET("https://api.cloudhost.example/V2/Users/{userUid}")
    fun getUserInfoCall(
        @retrofit2.http.Header("x-client-version") clientVersion: String,
        @retrofit2.http.Path(USER_UID_PATH) userUid: String
    ): Call<APIResponse>

    /**
     * Takes the Authorization value ready-made, such as the bearer string
     * LSCloud.getAuthHeaderValue builds from an access token.
     */
    @GET("https://api.cloudhost.example/V2/")
    fun getAllInfoCall(
        @retrofit2.http.Header("Authorization") header: String,
        @retrofit2.http.Header("x-client-version") clientVersion: String
    ): Call<APIAllInfoResponse>


    /**
     * Client credentials go as query parameters; deepField and deepValue are passed through
     * unchanged under their own keys.
     */
    @GET("https://api.cloudhost.example/V2/CFS/Files/")
    fun allFilesCall(
        @retrofit2.http.Header("Authorization") authHeaderValue: String,
        @retrofit2.http.Header("x-client-version") clientVersion: String,
        @retrofit2.http.Query(QUERY_PARAMETER_CLIENT_ID) clientId: String,
        @retrofit2.http.Query(QUERY_PARAMETER_CLIENT_SECRET) clientSecret: String,
        @retrofit2.http.Query(QUERY_PARAMETER_REDIRECT_URI) redirectUri: String,
        @retrofit2.http.Query(DEEP_FIELD_KEY) deepField: String,
        @retrofit2.http.Query(DEEP_VALUE_KEY) deepValue: String
    ): Call<APIFileArrayResponse>

    /**
     * FILE_UID_PATH must match the {fileUid} placeholder exactly, or Retrofit rejects the method
     * when it is first used.
     */
    @PUT("https://api.cloudhost.example/V2/CFS/Files/{fileUid}")
    fun updateFileCall(
        @retrofit2.http.Header("Authorization") authHeaderValue: String,
        @retrofit2.http.Header("x-client-version") clientVersion: String,
        @retrofit2.http.Path(FILE_UID_PATH) fileUid: String,
        @retrofit2.http.Body putFileBody: APIPutFileBody
    ): Call<APIFileResponse>

    /**
     * The Boolean is sent as the query text true or false.
     */
    @DELETE("https://api.cloudhost.example/V2/CFS/Files/{fileUid}")
    fun deleteFileCall(
        @retrofit2.http.Header("Authorization") authHeaderValue: String,
        @retrofit2.http.Header("x-client-version") clientVersion: String,
        @retrofit2.http.Path(FILE_UID_PATH) fileUid: String,
        @retrofit2.http.Query(QUERY_PARAMETER_PERMANENTLY_DELETE) permanentlyDelete: Boolean,
    ): Call<APIFileResponse>

    /**
     * POSTs the JSON form of APIPostFileBody to the file collection; the reply is parsed as a
     * single APIFileResponse.
     */
    @POST("https://api.cloudhost.example/V2/CFS/Files/")
    fun uploadFileCall(
        @retrofit2.http.Header("Authorization") authHeaderValue: String,
        @retrofit2.http.Header("x-client-version") clientVersion: String,
        @retrofit2.http.Body postFileBody: APIPostFileBody,
    ): Call<APIFileResponse>

    @GET
    fun getFileCall(
        @Url url: String,
        @Header("Authorization") authHeaderValue: String?,
        @Header("x-client-version") clientVersion: String,
        @Query("client_id") clientId: String,
        @Query("client_secret") clientSecret: String,
        @Query("redirect_uri") redirectUri: String
    ): Call<ResponseBody>

    companion object {

        const val TOKEN_TYPE = "access_token"
        // Comma-separated scope list inserted verbatim into the login and sign-out URLs.
        const val OAUTH_SCOPE = "profile,ssl,files"

        const val RESPONSE_TYPE_QUERY_VALUE = "code"

        // These names must equal the {fileUid} and {userUid} placeholders in the endpoint paths.
        const val FILE_UID_PATH = "fileUid"
        const val USER_UID_PATH = "userUid"

        const val DEEP_FIELD_KEY = "deepField"
        const val DEEP_FIELD_VALUE_TYPE_NAME = "type.typeName"
        const val DEEP_VALUE_KEY = "deepValue"

        // Query keys shared by the Retrofit annotations and the hand-built URLs below, so both use
        // the same names.
        const val QUERY_PARAMETER_CLIENT_ID = "client_id"
        const val QUERY_PARAMETER_CLIENT_SECRET = "client_secret"
        const val QUERY_PARAMETER_REDIRECT_URI = "redirect_uri"
        const val QUERY_PARAMETER_RESPONSE_TYPE = "response_type"
        const val QUERY_PARAMETER_GRANT_TYPE = "grant_type"
        const val QUERY_PARAMETER_REFRESH_TOKEN = "refresh_token"
        const val QUERY_PARAMETER_TOKEN = "token"
        const val QUERY_PARAMETER_SCOPE = "scope"
        const val QUERY_PARAMETER_STATE = "state"
        const val QUERY_PARAMETER_PERMANENTLY_DELETE = "permanentlyDelete"


        /** create
         *
         * Builds the API client; the given interceptor is added to the HTTP client.
         */
        fun create(tokenErrorInterceptor: Interceptor): ILSCloudAPI = getRetrofitClient("https://auth.cloudhost.example", tokenErrorInterceptor).create(
            ILSCloudAPI::class.java)

        // Appends the query to LSCloud.URL_AUTHORISE in a fixed order, inserting arguments as
        // given with no encoding. For clientId abc, redirectUri cb, state s1 and
        // alwaysPromptForAccount false the added text is
        // ?client_id=abc&redirect_uri=cb&response_type=code&scope=profile,ssl,files&state=s1&bpc=false.
        fun getLoginURL(clientId: String, redirectUri: String, state: String, alwaysPromptForAccount: Boolean): String {

            return LSCloud.URL_AUTHORISE
                .plus("?")
                .plus(QUERY_PARAMETER_CLIENT_ID)
                .plus("=")
                .plus(clientId)
                .plus("&")
                .plus(QUERY_PARAMETER_REDIRECT_URI)
                .plus("=")
                .plus(redirectUri)
                .plus("&")
                .plus(QUERY_PARAMETER_RESPONSE_TYPE)
                .plus("=")
                .plus(RESPONSE_TYPE_QUERY_VALUE)
                .plus("&")
                .plus(QUERY_PARAMETER_SCOPE)
                .plus("=")
                .plus(OAUTH_SCOPE)
                .plus("&")
                .plus(QUERY_PARAMETER_STATE)
                .plus("=")
                .plus(state)
                .plus("&")
                .plus("bpc")
                .plus("=")
                .plus(if (alwaysPromptForAccount) "true" else "false")

        }


        // Same pattern on LSCloud.URL_SIGN_OUT, with the access token first under token= and the
        // string ending in the bare &goto segment.
        fun getSignOutURL(accessToken: String, clientId: String, redirectUri: String, state: String): String {

            return LSCloud.URL_SIGN_OUT
                .plus("?")
                .plus(QUERY_PARAMETER_TOKEN)
                .plus("=")
                .plus(accessToken)
                .plus("&")
                .plus(QUERY_PARAMETER_CLIENT_ID)
                .plus("=")
                .plus(clientId)
                .plus("&")
                .plus(QUERY_PARAMETER_REDIRECT_URI)
                .plus("=")
                .plus(redirectUri)
                .plus("&")
                .plus(QUERY_PARAMETER_RESPONSE_TYPE)
                .plus("=")
                .plus(RESPONSE_TYPE_QUERY_VALUE)
                .plus("&")
                .plus(QUERY_PARAMETER_SCOPE)
                .plus("=")
                .plus(OAUTH_SCOPE)
                .plus("&")
                .plus(QUERY_PARAMETER_STATE)
                .plus("=")
                .plus(state)
                .plus("&")
                .plus("goto")
        }


        // The interceptor is added as an application interceptor, so it sees each call's request
        // and final response; timeouts are 5 s to connect, 10 s per write and 15 s per read.
        private fun getRetrofitClient(baseUrl: String, tokenErrorInterceptor: Interceptor): Retrofit {

            val httpClient = OkHttpClient.Builder()
                .addInterceptor(tokenErrorInterceptor)
                .connectTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)

            // Retrofit.Builder requires a base URL even though every annotated endpoint here
            // overrides it with an absolute one.
            val retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create()) //Here we are using the GsonConverterFactory to directly convert json data to object
                .client(httpClient.build())
                .build()

            return retrofit
        }
    }
}

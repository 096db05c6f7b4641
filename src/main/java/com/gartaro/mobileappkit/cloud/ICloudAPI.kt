/*
 * Declares the Retrofit HTTP endpoints the cloud agent uses for OAuth2 token handling, file
 * storage, user, profile and device registration data, and builds a client for them. Each method
 * returns an unexecuted Call, which the caller runs with execute() or enqueue(). Retrofit leaves
 * null query values, such as a null ownerUid in getFilesCall, out of the URL, and it sends one
 * repeated parameter for each array element. An OkHttp interceptor can send every request to a
 * different scheme, host and port at run time.
 */
package com.gartaro.mobileappkit.cloud

import com.gartaro.mobileappkit.cloud.model.api.APIAllInfoResponse
import com.gartaro.mobileappkit.cloud.model.api.APIDeviceIsRegisteredResponse
import com.gartaro.mobileappkit.cloud.model.api.APIFileArrayResponse
import com.gartaro.mobileappkit.cloud.model.api.APIFileResponse
import com.gartaro.mobileappkit.cloud.model.api.APIPostBody
import com.gartaro.mobileappkit.cloud.model.api.APIPostFileBody
import com.gartaro.mobileappkit.cloud.model.api.APIProfileArrayResponse
import com.gartaro.mobileappkit.cloud.model.api.APIPutFileBody
import com.gartaro.mobileappkit.cloud.model.api.APIResponse

import java.util.concurrent.TimeUnit

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface ICloudAPI {

    /**
     * Is the end point to start the login operation
     */
    @POST("https://connect.cloud-vendor.example/oauth2/token")
    fun tokenCall(
        @Header("x-client-version") clientVersion: String,
        @Body postLoginUser: APIPostBody
    ): Call<APIResponse>

    /**
     * Takes the same APIPostBody and returns the same APIResponse type as tokenCall, so new tokens
     * are read from the same data fields.
     */
    @POST("https://connect.cloud-vendor.example/oauth2/token/refresh")
    fun refreshTokenCall(
        @Header("x-client-version") clientVersion: String,
        @Body postRefreshToken: APIPostBody
    ): Call<APIResponse>

    /**
     * Like the other token endpoints, this call sends no Authorization header; only the client
     * version header and the body go out.
     */
    @POST("https://connect.cloud-vendor.example/oauth2/token/introspect")
    fun introspectCall(
        @Header("x-client-version") clientVersion: String,
        @Body postIntrospection: APIPostBody
    ): Call<APIResponse>

    // Get files

    @GET("https://core.cloud-vendor.example/V2/CFS/Files/")
    fun getFilesCall(
        @Header("Authorization") authHeaderValue: String,
        @Header("x-client-version") clientVersion: String,
        @Query("client_id") clientId: String,
        @Query("client_secret") clientSecret: String,
        @Query("redirect_uri") redirectUri: String,
        @Query("ownerUid") ownerUID: String?,
        @Query("isRemove") includeDeletedFiles: Boolean,
        @Query("nLimit") fileLimit: Int,
        @Query("fields") fields: Array<String>?,
        @Query("deepField") deepField: String?,
        @Query("deepValue") deepValue: String?
    ): Call<APIFileArrayResponse>

    // Get file

    @GET
    fun getFileCall(
        @Url url: String,
        @Header("Authorization") authHeaderValue: String,
        @Header("x-client-version") clientVersion: String,
        @Query("client_id") clientId: String,
        @Query("client_secret") clientSecret: String,
        @Query("redirect_uri") redirectUri: String
    ): Call<ResponseBody>

    // Upload new file

    @POST("https://core.cloud-vendor.example/V2/CFS/Files/")
    fun uploadFileCall(
        @Header("Authorization") authHeaderValue: String,
        @Header("x-client-version") clientVersion: String,
        @Body postFileBody: APIPostFileBody
    ): Call<APIFileResponse>

    // Update file

    @PUT("https://core.cloud-vendor.example/V2/CFS/Files/{fileUid}")
    fun updateFileCall(
        @Header("Authorization") authHeaderValue: String,
        @Header("x-client-version") clientVersion: String,
        @Path("fileUid") fileUid: String,
        @Body putFileBody: APIPutFileBody
    ): Call<APIFileResponse>

    // Delete file

    @DELETE("https://core.cloud-vendor.example/V2/CFS/Files/{fileUid}")
    fun deleteFileCall(
        @Header("Authorization") authHeaderValue: String,
        @Header("x-client-version") clientVersion: String,
        @Path("fileUid") fileUid: String,
        @Query("permanentlyDelete") permanentlyDelete: Boolean
    ): Call<APIFileResponse>

    // Get user information

    @GET("https://core.cloud-vendor.example/V2/Users/{userUid}")
    fun getUserInfoCall(
        @Header("x-client-version") clientVersion: String,
        @Path("userUid") userUid: String
    ): Call<APIResponse>

    // User logout from API

    @GET("https://connect.cloud-vendor.example/oauth2/token/signout")
    fun signOutCall(
        @Header("x-client-version") clientVersion: String,
        @Query("token") accessToken: String?,
        @Query("client_id") clientId: String,
        @Query("redirect_uri") redirectUri: String,
        @Query("response_type") responseType: String?,
        @Query("scope") scope: String?,
        @Query("state") state: String?
    ): Call<ResponseBody>

    // Connected devices

    @GET("https://core.cloud-vendor.example/V2/ThirdParty/Partner/Card/{serialNumber}")
    fun deviceIsRegisteredCall(
        @Header("Authorization") authHeaderValue: String,
        @Path("serialNumber") serialNumber: String
    ): Call<APIDeviceIsRegisteredResponse>

    /**
     * Sends only the Authorization header and no client version header. The async wrapper reduces
     * its result to a success flag.
     */
    @PUT("https://core.cloud-vendor.example/V2/ThirdParty/Partner/Card/{serialNumber}/Move")
    fun moveDeviceRegistrationCall(
        @Header("Authorization") authHeaderValue: String,
        @Path("serialNumber") serialNumber: String
    ): Call<APIResponse>

    // All user information

    @GET("https://core.cloud-vendor.example/V2/")
    fun getAllInfoCall(
        @Header("Authorization") header: String,
        @Header("x-client-version") clientVersion: String
    ): Call<APIAllInfoResponse>

    // Download profile from API

    @GET
    fun getProfileCall(
        @Url url: String,
        @Header("Authorization") authHeaderValue: String,
        @Header("x-client-version") clientVersion: String
    ): Call<ResponseBody>

    /**
     * Kotlin callers fill in the defaults, so nLimit -1 and replaceFields "true" are sent unless
     * overridden. A null replaceFields is omitted. Each vararg element becomes its own fields
     * parameter, so passing "a" and "b" yields fields=a&fields=b.
     */
    @GET("https://core.cloud-vendor.example/V2/ProfileLibraries")
    fun profilesCall(
        @Header("x-client-version") clientVersion: String,
        @Header("Authorization") authorisationHeader: String,
        @Query("isCertificated") isCertificated: Boolean,
        @Query("nLimit") nLimit: Int = -1,
        @Query("replaceFields") replaceFields: String? = "true",
        @Query("fields") vararg fields: String?
    ): Call<APIProfileArrayResponse>

    companion object {
        /**
         * Scheme, host and port that every call is sent to in place of the absolute hosts above,
         * e.g. "http://127.0.0.1:8090" (system property cloud.api.url); null keeps the hosts.
         * Runs and tests on this machine point it at loopback.
         */
        @Volatile var hostOverride: String? = System.getProperty("cloud.api.url")

        // Each call builds a new OkHttp client and a new Retrofit instance.
        fun create(): ICloudAPI {
            // These timeouts bound how long a blocking execute() can stall: 5 s to connect, 10 s
            // for each write step and 15 s for each read step.
            val client = OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .addInterceptor { chain ->
                    val request = chain.request()
                    // An override that is null, or that does not parse as an HTTP or HTTPS URL,
                    // gives null here, and the request then goes out unchanged.
                    val base = hostOverride?.toHttpUrlOrNull()
                    // Only the scheme, host and port are replaced, while the path, query and
                    // headers are kept, so a file update still targets /V2/CFS/Files/{fileUid}. An
                    // override without an explicit port takes its scheme's default, 80 for http.
                    chain.proceed(if (base == null) request else request.newBuilder()
                        .url(request.url.newBuilder().scheme(base.scheme).host(base.host).port(base.port).build())
                        .build())
                }
                .build()
            // Retrofit requires a valid base URL here even though the absolute paths never resolve
            // against it. Gson maps the JSON bodies to the API model classes, while the
            // Call<ResponseBody> methods return the raw body.
            return Retrofit.Builder()
                .baseUrl("https://connect.cloud-vendor.example")
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build()
                .create(ICloudAPI::class.java)
        }
    }
}

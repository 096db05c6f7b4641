/*
 * Retrofit Call helpers: two blocking runs, and an async run that routes the outcome to the
 * LSCloudService callback interfaces. The lambda form and the no-argument form both pass into the
 * interface form, so all three share one dispatch.
 */
package com.gartaro.mobileappkit.lscloud

import com.gartaro.mobileappkit.lscloud.LSCloudService.IOnCompleteCallback
import com.gartaro.mobileappkit.lscloud.LSCloudService.IOnErrorCallback
import com.gartaro.mobileappkit.lscloud.LSCloudService.IOnSuccessCallback
import java.io.IOException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

@Throws(IOException::class)
fun <T> Call<T>.executeSyncResponse() : Response<T> = execute() // Synchronous execution. Returns response body and headers
fun <T> Call<T>.executeSyncBody(): T? = execute().body()  // Synchronous execution. Returns response body

fun <T> Call<T>.executeAsync(onSuccessCallback: IOnSuccessCallback<T>? = null, onErrorCallback: IOnErrorCallback? = null, onCompleteCallback: IOnCompleteCallback? = null) = enqueue(object: Callback<T> { // Asynchronous execution
    override fun onResponse(call: Call<T>, response: Response<T>) {
        // A successful reply with a null body calls no callback except onComplete. A non-2xx reply
        // reaches onError as an IOException such as "HTTP 404 Not Found".
        if (response.isSuccessful) response.body()?.let { onSuccessCallback?.onSuccess(it) }
        else onErrorCallback?.onError(IOException("HTTP ${response.code()} ${response.message()}"))
        // Runs after either outcome, once the success or error callback has returned.
        onCompleteCallback?.onComplete()
    }
    override fun onFailure(call: Call<T>, throwable: Throwable) {
        onErrorCallback?.onError(throwable)
        onCompleteCallback?.onComplete()
    }
})
/**
 * Each lambda is wrapped in a callback object, so a null lambda just makes that callback do
 * nothing.
 */
fun <T> Call<T>.executeAsync(onSuccessFunction: ((T) -> Unit)? = null, onErrorFunction: ((Throwable) -> Unit)? = null, onCompleteFunction: (() -> Unit)? = null) =
    executeAsync(object: IOnSuccessCallback<T> {
        override fun onSuccess(result: T) {
            onSuccessFunction?.invoke(result)
        }
    }, object: IOnErrorCallback {
        override fun onError(throwable: Throwable) {
            onErrorFunction?.invoke(throwable)
        }
    }, object: IOnCompleteCallback {
        override fun onComplete() {
            onCompleteFunction?.invoke()
        }
    })
/**
 * The casts pick the interface overload, since bare nulls would match both overloads.
 */
fun <T> Call<T>.executeAsync() = executeAsync(null as IOnSuccessCallback<T>?, null as IOnErrorCallback?, null as IOnCompleteCallback?) // Asynchronous execution without callbacks

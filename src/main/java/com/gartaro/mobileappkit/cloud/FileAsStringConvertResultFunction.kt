/*
 * Reads the whole response body as a string, and a missing body yields null.
 */
package com.gartaro.mobileappkit.cloud

import okhttp3.ResponseBody

import retrofit2.Response

internal object FileAsStringConvertResultFunction:(Response<ResponseBody>?, ResponseBody?)->String? {

    override fun invoke(response: Response<ResponseBody>?, body: ResponseBody?) = body?.string()
}

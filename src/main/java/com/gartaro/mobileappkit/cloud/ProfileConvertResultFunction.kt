package com.gartaro.mobileappkit.cloud

import okhttp3.ResponseBody

import retrofit2.Response

internal object ProfileConvertResultFunction: (Response<ResponseBody>?, ResponseBody?)->ByteArray? {

    /**
     * Reads the whole profile download into memory; null without a body.
     */
    override fun invoke(response: Response<ResponseBody>?, body: ResponseBody?) = body?.bytes()
}

package com.gartaro.mobileappkit.utils

import android.os.SystemClock

/**
 * General purpose timing utils
 */
object TimingUtils {
    /**
     * Rate is repeatCount * 1000 / elapsed ms, truncated. For example, 500 calls in 250 ms give
     * 2000 per second.
     */
    const val LOG_TAG = "TimingUtils"

    /**
     * Determine the rate of repetition for a given function
     * @param repeatCount Number of times to run the supplied function
     * @param function The function to be run and timed
     * @return Rate of repetition (# times per second)
     */
    fun rateOfRepeatedCall(repeatCount:Int, function:() -> Unit):Long {
        val timeStart = SystemClock.elapsedRealtime()

        for (i in 0 until repeatCount) {
            function()
        }

        val elapsedTimeMillis = (SystemClock.elapsedRealtime() - timeStart).coerceAtLeast(1L)

        return repeatCount.toLong() * 1000 / elapsedTimeMillis
    }
}

/*
 * Builds InputFilters, each created on first use, that block a text-field edit unless the
 * resulting text is a valid start of an IP address, a network mask, or a mask or prefix length, as
 * judged by NetworkUtils.
 */
package com.gartaro.mobileappkit.utils

import android.text.InputFilter
import com.gartaro.mobileappkit.network.NetworkUtils

object StringTests {

    const val LOG_TAG = "StringTests"

    val ipAddressInputFilter : InputFilter by lazy {
        InputFilter { source, start, end, dest, dstart,dend ->
            if (end > start) {
                val destTxt = dest.toString()
                // Splices the inserted span into the current text; for example, dest "192.16" with
                // dstart=dend=6 and source "8" gives "192.168".
                val resultingTxt = destTxt.substring(0,dstart) +
                        source.subSequence(start,end) +
                        destTxt.substring(dend)
                if (!NetworkUtils.isValidIPAddressStart(resultingTxt)) {
                    // An empty string discards the whole insertion, leaving the field unchanged.
                    return@InputFilter ""
                }
            }
            // Null keeps the source text as typed.
            null
        }
    }

    val networkMaskInputFilter : InputFilter by lazy {
        InputFilter { source, start, end, dest, dstart,dend ->
            if (end > start) {
                val destTxt = dest.toString()
                val resultingTxt = destTxt.substring(0,dstart) +
                        source.subSequence(start,end) +
                        destTxt.substring(dend)
                if (!NetworkUtils.isValidNetworkMaskStart(resultingTxt)) {
                    return@InputFilter ""
                }
            }
            null
        }
    }

    val networkMaskOrPrefixLengthInputFilter : InputFilter by lazy {
        InputFilter { source, start, end, dest, dstart,dend ->
            if (end > start) {
                val destTxt = dest.toString()
                val resultingTxt = destTxt.substring(0,dstart) +
                        source.subSequence(start,end) +
                        destTxt.substring(dend)
                // The edit passes if either form could still be completed.
                if (!NetworkUtils.isValidNetworkMaskStart(resultingTxt) &&
                    !NetworkUtils.isValidNetworkMaskPrefixLengthStart(resultingTxt)) {
                    return@InputFilter ""
                }
            }
            null
        }
    }

}

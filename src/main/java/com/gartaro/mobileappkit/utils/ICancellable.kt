package com.gartaro.mobileappkit.utils

interface ICancellable {

    /**
     * Implementors supply only isCancelled; this is always its negation.
     */
    val isNotCancelled: Boolean
        get() = !isCancelled

    /** `true` if the corresponding operation was cancelled, `false` otherwise. */
    var isCancelled: Boolean

    /** Cancel the corresponding operation. */
    fun cancel()

}

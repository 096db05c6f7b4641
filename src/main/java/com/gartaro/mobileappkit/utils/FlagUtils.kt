/*
 * Sets, clears and tests bits in an Int bitmask, either by flag value or by bit index.
 */
package com.gartaro.mobileappkit.utils

object FlagUtils {
    const val LOG_TAG = "FlagUtils"

    //////////////////
    // Single flags //
    //////////////////

    fun flagIsSetAtPosition(value: Int, index: Int): Boolean =
        flagIsSet(value, 1 shl index)

    /**
     * Index 3 becomes mask 8; clearing it in 13 (1101) gives 5 (0101).
     */
    fun changeFlagStateAtPosition(value: Int, index: Int, isSet: Boolean): Int =
        changeFlagState(value, 1 shl index, isSet)

    /////////////////
    // Other flags //
    /////////////////

    fun changeFlagState(value: Int, flag: Int, isSet: Boolean) =
        if (isSet) {
            value or flag
        } else {
            value and flag.inv()
        }

    fun flagIsSet(value: Int, flag: Int) =
        (value and flag) != 0
}

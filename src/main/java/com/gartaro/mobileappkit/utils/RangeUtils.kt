package com.gartaro.mobileappkit.utils

/**
 * getSafeRange accepts its limits in either order, so (5, 2) gives 2..5.
 */
object RangeUtils {

    const val LOG_TAG = "RangeUtils"

    /**
     * Returns a range that is made of any two input values,
     * reordered such that the lower value comes first.
     */
    fun getSafeRange(limit1: Int, limit2: Int) : IntRange = IntRange(Math.min(limit1, limit2), Math.max(limit1, limit2))

}

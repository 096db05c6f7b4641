/*
 * Tests whether an Int lies inclusively between two limits, in either order.
 */
@file:JvmName("RangeUtilsKt")

package com.gartaro.mobileappkit.utils

fun Int.inSafeRange(limit1: Int, limit2: Int): Boolean = this >= Math.min(limit1, limit2) && this <= Math.max(limit1, limit2)

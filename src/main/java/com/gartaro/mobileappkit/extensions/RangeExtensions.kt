package com.gartaro.mobileappkit.extensions

import kotlin.ranges.ClosedRange

const val RANGE_EXTENSIONS_LOG_TAG = "RangeExtensions"

/**
 * Count how many integers are inside the range.
 * (i.e. where endInclusive > start)
 */
fun ClosedRange<Int>.count() = endInclusive - start + 1

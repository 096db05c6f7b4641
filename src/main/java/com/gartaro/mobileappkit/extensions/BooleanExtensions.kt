/*
 * Converts a Boolean to 1 or 0, as a Byte or Int.
 */
package com.gartaro.mobileappkit.extensions

internal const val BOOLEAN_EXTENSIONS_LOG_TAG = "BooleanExtensions"

fun Boolean.asByte(): Byte = if (this) 0x1 else 0x0

fun Boolean.asInt(): Int = if (this) 1 else 0
